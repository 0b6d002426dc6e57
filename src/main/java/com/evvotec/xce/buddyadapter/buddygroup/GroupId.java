/*
 * Pairs an owner id with a group id and packs them into one long, with the owner from bit 48 up
 * and the group in the low 48 bits. GroupFeedCountAdapter uses getGlobalId as the counter key and
 * the long constructor to turn returned keys back into objects. equals compares both fields but
 * hashCode uses only the owner, so all groups of one owner share a hash bucket.
 */
package com.evvotec.xce.buddyadapter.buddygroup;

import java.util.HashMap;
import java.util.Map;

public class GroupId {
    private static final int OWNERID_BIT_SIZE = 15;
    private static final int GROUPID_BIT_SIZE = 48;
    
    /**
     * Holds 32768 and serves as a modulus in the int constructor, not as a bit mask.
     */
    private static final int OWNERID_MASK = (1 << OWNERID_BIT_SIZE);
    private static final long GROUPID_MASK = (((long)1) << GROUPID_BIT_SIZE);

	private static final long serialVersionUID = 1L;
	private int ownerId;
    private long groupId;

    public int getOwnerid() {
        return ownerId;
    }

    public void setOwnerid(int ownerid) {
        this.ownerId = ownerid;
    }

    public long getGroupid() {
        return groupId;
    }

    public void setGroupid(long groupid) {
        this.groupId = groupid;
    }
    
    @Override
    public String toString() {
        return ownerId + ":" + groupId;
    }
    
    /**
     * Owner 123 with group 11 gives 123 * 2^48 + 11 = 34621422135410699.
     */
    public long getGlobalId() {
        long prefix = this.ownerId;
        prefix = prefix << GROUPID_BIT_SIZE;
        return prefix + groupId;
    }

    public GroupId(int ownerId, long groupId) {
        // Java's remainder keeps the sign, so 32770 becomes 2 and -5 stays -5; getOwnerid returns
        // the reduced value.
        this.ownerId = ownerId % OWNERID_MASK;
        this.groupId = groupId;
    }
    
    public GroupId(long globalId) {
        // The arithmetic shift recovers the owner from bit 48 up: 34621422135410699 gives owner
        // 123 and group 11.
        this.ownerId = (int) (globalId >> GROUPID_BIT_SIZE);
        // keep the low 48 bits, sign-extended
        this.groupId = (globalId << 16) >> 16;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof GroupId)) return false;
        GroupId gid = (GroupId) obj;
        if (ownerId != gid.ownerId) return false;
        if (groupId != gid.groupId) return false;
        return true;
    }

    /**
     * Consistent with equals, since equal objects share an owner id.
     */
    public int hashCode() {
        return ownerId;
    }
    
    /**
     * (123, 11) and (123, 789) share a bucket but equals keeps them apart, so the lookup for (123,
     * 789) prints 1 and (123, 456) prints null; the first line prints 34621422135410699 back after
     * the round trip.
     */
    public static void main(String[] args) {
        Map<GroupId, Integer> map = new HashMap<GroupId, Integer>();
        map.put(new GroupId(123, 11), 0);
        map.put(new GroupId(123, 789), 1);
        map.put(new GroupId(124, 789), 2);
        
        System.out.println(new GroupId(34621422135410699L).getGlobalId());
        
        System.out.println(map.get(new GroupId(123, 456)));
        System.out.println(map.get(new GroupId(123, 789)));
        System.out.println(map.get(new GroupId(123, 457)));
        System.out.println(map.get(new GroupId(124, 789)));
        System.out.println(map.get(new GroupId(125, 456)));
    }
}
