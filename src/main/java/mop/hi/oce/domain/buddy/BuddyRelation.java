package mop.hi.oce.domain.buddy;

import xce.buddy.BuddyDesc;

/**
 * What toId is to fromId: friend, applied to by fromId, applied to fromId, or nothing.
 */
public class BuddyRelation {
	public int fromId;
	public int toId;
	private BuddyDesc desc;

	public BuddyRelation(int fromId, int toId, BuddyDesc desc) {
		this.fromId = fromId;
		this.toId = toId;
		this.desc = desc;
	}

	public BuddyDesc getDesc() {
		return desc;
	}

	public boolean isFriend() {
		return desc == BuddyDesc.Friend;
	}
}
