/*
 * Prints the ascending friend list of the user ID given as the first argument, passing 0 and 9000
 * to the cache, with one friend per line after the user ID.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.buddybyidcache.BuddyByIdCacheAdapter;

import java.util.List;

public class GetFriendList {
	public static void main(String[] args) {
		String usageStr = "Usage: GetFriendList userId";
		if(args.length<1)
		{
			System.out.println(usageStr);
			System.exit(1);
		}
		int uid = Integer.parseInt(args[0]);
		List<Integer> friendList = BuddyByIdCacheAdapter.getInstance().getFriendListAsc(uid, 0, 9000);
		System.out.println(uid);
		for(int i:friendList)
			System.out.println("--"+i);
		System.exit(0);
	}
}
