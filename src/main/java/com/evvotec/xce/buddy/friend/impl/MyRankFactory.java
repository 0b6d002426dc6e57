/*
 * Supplies a fresh MyRank for each create call made through the RankFactory interface.
 */
package com.evvotec.xce.buddy.friend.impl;

import com.evvotec.xce.friendrank.Rank;
import com.evvotec.xce.friendrank.RankFactory;

class MyRankFactory implements RankFactory {

    @Override
    public Rank create() {
        return new MyRank();
    }

}
