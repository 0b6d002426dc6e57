/*
 * Holds one privacy group's data as a mutable bean: owner id, group id, group type, privacy type,
 * name, last-used time and friend count. Each setter stores its argument as given, with no checks,
 * so zero, negative and null values pass through. The Date is kept by reference, not copied.
 * PrivacyGroupAdapter fills these objects from the logic adapter's records.
 */
package com.evvotec.xce.buddyadapter.privacygroup;

import java.util.Date;

public class GroupInfo {
	/**
	 * 群主ID
	 */
	private int owner;
	/**
	 * 群ID
	 */
	private long groupId;
	/**
	 * 群类型
	 */
	private int groupType;
	/**
	 * 隐私类型
	 */
	private int privacyType;
	/**
	 * 群名称
	 */
	private String groupName;
	/**
	 * 最后使用时间
	 */
	private Date lastUsedTime;
	/**
	 * 好友数量
	 */
	private int friendCount;

	public int getOwner() {
		return owner;
	}

	public void setOwner(int ower) {
		this.owner = ower;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * PrivacyGroupAdapter uses 0 for a black list and 1 for a white list when it counts groups by
	 * this value.
	 */
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Date getLastUsedTime() {
		return lastUsedTime;
	}

	public void setLastUsedTime(Date lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

}
