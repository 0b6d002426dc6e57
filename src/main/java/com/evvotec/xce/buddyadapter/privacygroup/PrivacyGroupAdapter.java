/*
 * Exposes privacy group operations through a single shared instance that forwards each call to the
 * logic adapter's singleton. Most results come back unchanged. Group records and group details
 * arrive as the logic adapter's own types and are copied field by field into this package's
 * GroupInfo and GroupDetails, with lists rebuilt in the reply's order. The only state is the
 * single instance, so the methods can be called in any order.
 */
package com.evvotec.xce.buddyadapter.privacygroup;

import com.evvotec.xce.buddyadapter.buddygroup.PrivacyGroupLogicAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrivacyGroupAdapter {

	private static final int PRIVACY_TYPE_UNDEFINED = -1; // 未定义公开类型
	/**
	 * These constants are passed to getNormalGroupCountByPrivacyType: getNormalBlackGroupCount
	 * sends 0 and getNormalWhiteGroupCount sends 1.
	 */
	private static final int PRIVACY_TYPE_BLACK = 0; // 黑名单
	private static final int PRIVACY_TYPE_WHITE = 1; // 白名单

	private static PrivacyGroupAdapter instance;

	static {
		// The instance is built eagerly when the class is initialized, so getInstance returns the
		// same non-null object on every call without locking.
		instance = new PrivacyGroupAdapter();
	}

	public static PrivacyGroupAdapter getInstance() {
		return instance;
	}

	public long addTempGroup(List<Integer> friendList, int owner, String name,
			int groupPrivacyType) {
		return PrivacyGroupLogicAdapter.getInstance().addTempGroup(friendList,
				owner, name, groupPrivacyType);
	}

	public int isInGroup(int visitor, long privacyGroupId) {
		return PrivacyGroupLogicAdapter.getInstance().isInGroup(visitor,
				privacyGroupId);
	}

	public Map<Long, Integer> isInGroupBatch(int visitor,
			List<Long> privacyGroupIds) {
		return PrivacyGroupLogicAdapter.getInstance().isInGroupBatch(visitor,
				privacyGroupIds);
	}

	public Map<Integer, Integer> isMultiUsersInGroup(List<Integer> visitors,
			long privacyGroupId) {
		return PrivacyGroupLogicAdapter.getInstance().isMultiUsersInGroup(
				visitors, privacyGroupId);
	}

	/**
	 * Fetches the details and then converts them, so a null reply yields an empty GroupDetails
	 * rather than null.
	 */
	public GroupDetails getUsersByGroupId(int owner, long groupId) {
		com.renren.privacygroup.GroupDetails iceDetails = PrivacyGroupLogicAdapter
				.getInstance().getUsersByGroupId(owner, groupId);
		return parseGroupDetails(iceDetails);
	}

	/**
	 * Copies the privacy type and boxes each friend id into a new ArrayList, keeping the reply's
	 * order. For null input no setter runs, so the caller gets a GroupDetails with nothing set.
	 */
	private GroupDetails parseGroupDetails(
			com.renren.privacygroup.GroupDetails iceDetails) {
		GroupDetails details = new GroupDetails();
		if (iceDetails != null) {
			details.setPrivacyType(iceDetails.privacyType);
			List<Integer> friendList = new ArrayList<Integer>();
			for (int id : iceDetails.friendIds) {
				friendList.add(id);
			}
			details.setFriendIds(friendList);
		}
		return details;
	}

	/**
	 * Forwards to changeTempGroupToNormal with owner, groupId and groupName unchanged, and returns
	 * that call's long reply as is.
	 */
	public long updateGroupTypeFromTempToNormal(int owner, long groupId,
			String groupName) {
		return PrivacyGroupLogicAdapter.getInstance()
				.changeTempGroupToNormal(owner, groupId, groupName);
	}

	/**
	 * Returns the logic adapter's create count for the owner. Nothing here filters by date, so any
	 * "today" limit comes from that call.
	 */
	public int getTodayTempGroupsCount(int owner) {
		return PrivacyGroupLogicAdapter.getInstance().getCreateCount(owner);
	}

	public void insertOrUpdateGroupHistory(int owner, long groupId) {
		PrivacyGroupLogicAdapter.getInstance().updateRecentUsedGroups(owner,
				groupId);
	}

	/**
	 * Always returns a new list, which is empty for an empty reply. A null reply would throw
	 * NullPointerException in the loop.
	 */
	public List<GroupInfo> getRecentUsedGroups(int owner) {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		List<com.renren.privacygroup.GroupInfo> iceResult = PrivacyGroupLogicAdapter
				.getInstance().getRecentUsedGroups(owner);
		for (com.renren.privacygroup.GroupInfo iceGroupInfo : iceResult) {
			result.add(parseGroupInfo(iceGroupInfo));
		}
		return result;
	}

	/**
	 * Copies five fields. Owner and lastUsedTime are never set, so they stay 0 and null on the
	 * result. A null argument throws NullPointerException on the first field read.
	 */
	private GroupInfo parseGroupInfo(
			com.renren.privacygroup.GroupInfo iceGroupInfo) {
		GroupInfo result = new GroupInfo();
		result.setGroupId(iceGroupInfo.groupId);
		result.setGroupName(iceGroupInfo.groupName);
		result.setGroupType(iceGroupInfo.groupType);
		result.setPrivacyType(iceGroupInfo.privacyType);
		result.setFriendCount(iceGroupInfo.friendCount);
		return result;
	}

	/**
	 * Uses the same conversion as getRecentUsedGroups, applied to the owner's recent temporary
	 * groups.
	 */
	public List<GroupInfo> getRecentUsedTempGroups(int owner) {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		List<com.renren.privacygroup.GroupInfo> iceResult = PrivacyGroupLogicAdapter
				.getInstance().getRecentUsedTempGroups(owner);
		for (com.renren.privacygroup.GroupInfo iceGroupInfo : iceResult) {
			result.add(parseGroupInfo(iceGroupInfo));
		}
		return result;
	}

	/**
	 * Uses the same conversion, applied to the owner's normal groups.
	 */
	public List<GroupInfo> getNormalGroups(int owner) {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		List<com.renren.privacygroup.GroupInfo> iceResult = PrivacyGroupLogicAdapter
				.getInstance().getNormalGroups(owner);
		for (com.renren.privacygroup.GroupInfo iceGroupInfo : iceResult) {
			result.add(parseGroupInfo(iceGroupInfo));
		}
		return result;
	}

	@Deprecated
	public int initGroupTypeWhite(int owner, long groupId) {
		return PrivacyGroupLogicAdapter.getInstance().initGroupTypeWhite(owner,
				groupId);
	}

	/**
	 * If the logic adapter returns null, parseGroupInfo throws, so this method never returns null.
	 */
	public GroupInfo getGroupInfo(int owner, long groupId) {
		GroupInfo result = new GroupInfo();
		com.renren.privacygroup.GroupInfo iceResult = PrivacyGroupLogicAdapter
				.getInstance().getGroupInfo(owner, groupId);
		result = parseGroupInfo(iceResult);
		return result;
	}

	public int getNormalGroupCount(int owner) {
		return PrivacyGroupLogicAdapter.getInstance()
				.getNormalGroupCount(owner);
	}

	/**
	 * Counts normal groups whose privacy type is 0, the black list.
	 */
	public int getNormalBlackGroupCount(int owner) {
		return PrivacyGroupLogicAdapter.getInstance()
				.getNormalGroupCountByPrivacyType(owner, PRIVACY_TYPE_BLACK);
	}

	/**
	 * Counts normal groups whose privacy type is 1, the white list.
	 */
	public int getNormalWhiteGroupCount(int owner) {
		return PrivacyGroupLogicAdapter.getInstance()
				.getNormalGroupCountByPrivacyType(owner, PRIVACY_TYPE_WHITE);
	}

	public List<Long> getVisitorBelongGroupIds(int visitor, int owner) {
		return PrivacyGroupLogicAdapter.getInstance()
				.getBelongGroupIdsWithOwner(visitor, owner);
	}

	/**
	 * 根据ownerId返回列表中群黑白名单情况
	 */
	public Map<Long, Integer> multiGetGroupType(int owner, List<Long> groupIds) {
		return PrivacyGroupLogicAdapter.getInstance().getMultiGroupPrivacyType(
				owner, groupIds);
	}

	/**
	 * 返回owner的所有群黑白名单情况
	 */
	public Map<Long, Integer> getGroupsWithBWByOwner(int owner) {
		return PrivacyGroupLogicAdapter.getInstance().getAllGroupPrivacyType(
				owner);
	}

	/**
	 * 返回visitor所属群列表中owner的所有群黑白名单情况
	 */
	public Map<Long, Integer> getGroupsBelongToWithBW(int visitor, int owner) {
		return PrivacyGroupLogicAdapter.getInstance().getBelongGroupPrivacyType(
				visitor, owner);
	}

	/**
	 * Takes an int buddy group id under the owner and returns the logic adapter's long id for it.
	 */
	public long getGlobalGroupId(int owner, int buddyGroupId) {
		return PrivacyGroupLogicAdapter.getInstance().getGlobalGroupId(owner,
				buddyGroupId);
	}

	public List<Long> getAllPrivacyGroupIds(int owner) {
		return PrivacyGroupLogicAdapter.getInstance().getAllPrivacyGroupIds(
				owner);
	}

	public List<Long> getAllBelongGroupIds(int visitor) {
		return PrivacyGroupLogicAdapter.getInstance().getAllBelongGroupIds(
				visitor);
	}

	/**
	 * Converts every group the visitor belongs to, in the same way as getRecentUsedGroups.
	 */
	public List<GroupInfo> getAllBelongGroupInfo(int visitor) {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		List<com.renren.privacygroup.GroupInfo> iceResult = PrivacyGroupLogicAdapter
				.getInstance().getAllBelongGroupInfo(visitor);
		for (com.renren.privacygroup.GroupInfo iceGroupInfo : iceResult) {
			result.add(parseGroupInfo(iceGroupInfo));
		}
		return result;
	}

	/**
	 * Converts every privacy group the owner has, in the same way as getRecentUsedGroups.
	 */
	public List<GroupInfo> getAllPrivacyGroupInfo(int owner) {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		List<com.renren.privacygroup.GroupInfo> iceResult = PrivacyGroupLogicAdapter
				.getInstance().getAllPrivacyGroupInfo(owner);
		for (com.renren.privacygroup.GroupInfo iceGroupInfo : iceResult) {
			result.add(parseGroupInfo(iceGroupInfo));
		}
		return result;
	}

	/**
	 * The reply stays boxed, so a caller that unboxes a null result gets NullPointerException.
	 */
	public Boolean clearAllData(int owner) {
		return PrivacyGroupLogicAdapter.getInstance().clearAllData(owner);
	}

	/**
	 * Prints to standard output only the five fields that parseGroupInfo fills, one per line.
	 */
	private static void printGroupInfo(GroupInfo info) {
		System.out.println("GroupInfo:");
		System.out.println("groupId: " + info.getGroupId());
		System.out.println("groupName: " + info.getGroupName());
		System.out.println("groupType: " + info.getGroupType());
		System.out.println("privacyType: " + info.getPrivacyType());
		System.out.println("friendCount: " + info.getFriendCount());
	}

	public static void main(String[] args) {
		// Ends the JVM at once with status 0, before any adapter call is made.
		System.exit(0);
	}
}
