/*
 * Integer codes from 1 to 5 for friend-application and hot-friend changes, usable as buddy count
 * types.
 */
package com.evvotec.xce.buddyadapter.buddycount;

public interface BuddyCountType {
	public static final int ADD_FRIEND_APPLY = 1;
	public static final int REMOVE_FRIEND_APPLY = 2;
	public static final int ACCEPT_FRIEND_APPLY = 3;
	public static final int ADD_HOT_FRIEND = 4;
	public static final int REMOVE_HOT_FRIEND = 5;
}
