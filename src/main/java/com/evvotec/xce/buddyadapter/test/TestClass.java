/*
 * Looks up the cached relation between two fixed ids, prints whether they are friends, and exits.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.buddyrelationcache.BuddyRelationCacheAdapter;

public class TestClass {

	public static void main(String[] args){
		boolean isFriend = BuddyRelationCacheAdapter.getInstance().getRelation(67913, 342549288).isFriend();
		System.out.println(isFriend);
		System.exit(0);
	}
}
