/*
 * Answers whether one user has applied to another by reading a counter from the shared counter
 * service under BUDDYAPPLYHISTORY. The ordered pair is packed into one long key and looked up with
 * 15768000 as the expire argument, and any count above zero counts as an application.
 */
package com.evvotec.xce.buddyadapter.buddycore;

import com.evvotec.xce.common.CommonCounterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xce.clusterstate.ReplicatedClusterAdapter;
import xce.common.BusinessId;

/**
 * 好友申请历史
 *
 */
public class BuddyApplyHistoryAdapter extends ReplicatedClusterAdapter {
	private static final BusinessId BIZ = BusinessId.BUDDYAPPLYHISTORY;
	
	private static BuddyApplyHistoryAdapter _adapter = new BuddyApplyHistoryAdapter();
	
	public static BuddyApplyHistoryAdapter getInstance() {
		return _adapter;
	}
	
	/**
	 * @param from
	 * @param to
	 * @return <code>true</code> if <code>from</code> applied <code>to</code>
	 */
	public boolean hasApplied(int from, int to) {
		
	    List<Long> ids = new ArrayList<Long>();
		long _id = this.getId(from, to);
		ids.add(_id);
		Map<Long, Integer> result = CommonCounterAdapter.getInstance().getCountWithExpire(ids, 15768000, BIZ);
		// If the returned map lacks the key, unboxing the null throws NullPointerException.
		int count = result.get(_id);
		return count > 0;		
	}
	
	/**
	 * from fills the upper 32 bits and to is added, so from 1 and to 2 give 4294967298; swapping
	 * the two gives a different key, which keeps the direction of the application. A negative to
	 * is added rather than masked, so it borrows from the upper half.
	 */
	private long getId(int from, int to) {
	    long result = from;
	    result = result << 32;
	    result += to;
	    return result;
	}
	
	public static void main(String[] args) {
        System.out.println(BuddyApplyHistoryAdapter.getInstance().hasApplied(349440824, 452980169));
        System.exit(0);
    }

}
