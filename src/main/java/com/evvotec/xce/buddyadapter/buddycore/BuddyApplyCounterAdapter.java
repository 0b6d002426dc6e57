/*
 * Reads a user's buddy-application count from the shared counter service under the
 * BUDDYAPPLYCOUNTER business. getCount packs the category field and user id into one long key,
 * asks CommonCounterAdapter for that single key with -2 as the expire argument, and unboxes the
 * count it returns.
 */
package com.evvotec.xce.buddyadapter.buddycore;

import com.evvotec.xce.common.CommonCounterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xce.clusterstate.ReplicatedClusterAdapter;
import xce.common.BusinessId;

/**
 * 好友申请计数器
 *
 */
public class BuddyApplyCounterAdapter extends ReplicatedClusterAdapter {
	private static final BusinessId BIZ = BusinessId.BUDDYAPPLYCOUNTER;
	
	public static final int COMMON_FRIEND_COUNT_All = -1;
	public static final int COMMON_FRIEND_COUNT_GT_2 = 2; 
	
	private static BuddyApplyCounterAdapter _adapter = new BuddyApplyCounterAdapter();
	
	public static BuddyApplyCounterAdapter getInstance() {
		return _adapter;
	}
	
	/**
	 * @param id
	 * @param field: -1 to count all, 2 to count those with more than 2 common friends
	 */
	public int getCount(int id, int field) {
		
        List<Long> ids = new ArrayList<Long>();
        long _id = this.getId(id, field);
        ids.add(_id);
		Map<Long, Integer> result = CommonCounterAdapter.getInstance().getCountWithExpire(ids, -2, BIZ);
		// If the returned map has no entry for the key, get yields null and unboxing throws
		// NullPointerException.
		int count = result.get(_id);
		return count;
	}
	
	/**
	 * The field goes into the upper 32 bits and the id is added: field 2 with id 5 gives
	 * 8589934597. For field -1 the shift gives 0xFFFFFFFF00000000 and the mask clears the sign
	 * bit, leaving 0x7FFFFFFF00000000 plus the id.
	 */
	private long getId(int id, int field) {
	    long result = field;
        result = result << 32 & 0x7fffffffffffffffL;
        result += id;
        return result;
	}
	
	public static void main(String[] args) {
        int id = 490081573;

       System.out.println(BuddyApplyCounterAdapter.getInstance().getCount(id, BuddyApplyCounterAdapter.COMMON_FRIEND_COUNT_GT_2));
       System.exit(0);
    }

}
