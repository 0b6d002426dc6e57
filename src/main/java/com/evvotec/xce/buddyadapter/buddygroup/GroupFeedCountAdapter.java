/*
 * Reads, clears, sets and increments one user's per-group feed counters through the shared counter
 * service under the GROUPNEWFEED business. Each public method pairs the user id with every group
 * id in a GroupId and sends the packed global ids to CommonCounterAdapter. The private helpers
 * decode the long keys of the reply back into GroupId objects, and the public methods then key
 * their results by group id alone. One instance is created when the class loads and is reached
 * through getInstance.
 */
package com.evvotec.xce.buddyadapter.buddygroup;

import com.evvotec.xce.common.CommonCounterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xce.common.BusinessId;

public class GroupFeedCountAdapter {
  /**
   * Only keys present in the service's reply appear in the returned map, and they come back keyed
   * by plain group id.
   */
  public Map<Long, Integer> getCount(int userId, List<Long> groupIds) {
    List<GroupId> objectGroupIds = new ArrayList<GroupId>();
    for (Long groupId : groupIds) {
      objectGroupIds.add(new GroupId(userId, groupId));
    }

    Map<GroupId, Integer> tempResult = getCount(objectGroupIds);
    Map<Long, Integer> result = new HashMap<Long, Integer>();
    for (Map.Entry<GroupId, Integer> entry : tempResult.entrySet()) {
      result.put(entry.getKey().getGroupid(), entry.getValue());
    }
    return result;
  }

  public boolean clearCount(int userId, long groupId) {
    List<GroupId> objectGroupIds = new ArrayList<GroupId>();
    objectGroupIds.add(new GroupId(userId, groupId));

    Map<GroupId, Boolean> tempResult = clearCount(objectGroupIds);
    // Returns the only value in the reply; an empty reply makes the [0] index throw
    // ArrayIndexOutOfBoundsException.
    return tempResult.values().toArray(new Boolean[0])[0];
  }

  public Map<Long, Boolean> clearCount(int userId, List<Long> groupIds) {
    Map<Long, Boolean> result = new HashMap<Long, Boolean>();
    List<GroupId> objectGroupIds = new ArrayList<GroupId>();
    for (Long groupId : groupIds) {
      objectGroupIds.add(new GroupId(userId, groupId));
    }

    Map<GroupId, Boolean> tempResult = clearCount(objectGroupIds);
    for (Map.Entry<GroupId, Boolean> entry : tempResult.entrySet()) {
      result.put(entry.getKey().getGroupid(), entry.getValue());
    }
    return result;
  }

  /**
   * The right group id comes back only because GroupId(long) reverses getGlobalId; owner ids have
   * already been reduced modulo 32768 by the int constructor.
   */
  private Map<GroupId, Integer> getCount(List<GroupId> groupIds) {
    Map<GroupId, Integer> result = new HashMap<GroupId, Integer>();
    List<Long> groupLongIds = new ArrayList<Long>();
    for (GroupId groupId : groupIds) {
      groupLongIds.add(groupId.getGlobalId());
    }

    Map<Long, Integer> tempResult = CommonCounterAdapter.getInstance().getCount(groupLongIds, BIZ);

    for (Map.Entry<Long, Integer> entry : tempResult.entrySet()) {
      // Decoding, e.g., (5 << 48) + 42 yields owner 5 and group 42.
      result.put(new GroupId(entry.getKey().longValue()), entry.getValue());
    }

    return result;
  }

  private Map<GroupId, Boolean> clearCount(List<GroupId> groupIds) {
    Map<GroupId, Boolean> result = new HashMap<GroupId, Boolean>();
    List<Long> groupLongIds = new ArrayList<Long>();
    for (GroupId groupId : groupIds) {
      groupLongIds.add(groupId.getGlobalId());
    }

    Map<Long, Boolean> tempResult = CommonCounterAdapter.getInstance().clearCount(groupLongIds, BIZ);
    for (Map.Entry<Long, Boolean> entry : tempResult.entrySet()) {
      result.put(new GroupId(entry.getKey().longValue()), entry.getValue());
    }

    return result;
  }

  /**
   * Passes one count for every listed key and decodes the reply in the same way as the other
   * helpers.
   */
  private Map<GroupId, Boolean> setCount(List<GroupId> groupIds, int count) {
    Map<GroupId, Boolean> result = new HashMap<GroupId, Boolean>();
    List<Long> groupLongIds = new ArrayList<Long>();
    for (GroupId groupId : groupIds) {
      groupLongIds.add(groupId.getGlobalId());
    }

    Map<Long, Boolean> tempResult = CommonCounterAdapter.getInstance().setCount(groupLongIds,
        count, BIZ);
    for (Map.Entry<Long, Boolean> entry : tempResult.entrySet()) {
      result.put(new GroupId(entry.getKey().longValue()), entry.getValue());
    }

    return result;
  }

  /**
   * Passes one increment for every listed key and decodes the reply into GroupId keys.
   */
  private Map<GroupId, Boolean> incCount(List<GroupId> groupIds, int count) {
    Map<GroupId, Boolean> result = new HashMap<GroupId, Boolean>();
    List<Long> groupLongIds = new ArrayList<Long>();
    for (GroupId groupId : groupIds) {
      groupLongIds.add(groupId.getGlobalId());
    }

    Map<Long, Boolean> tempResult = CommonCounterAdapter.getInstance().incCount(groupLongIds,
        count, BIZ);
    for (Map.Entry<Long, Boolean> entry : tempResult.entrySet()) {
      result.put(new GroupId(entry.getKey().longValue()), entry.getValue());
    }

    return result;
  }

  /**
   * Timeout settings are held per business in CommonCounterAdapter, so this reads and writes only
   * the GROUPNEWFEED setting.
   */
  public void setWaitTimeout(int timeout) {
    CommonCounterAdapter.getInstance().setWaitTimeout(timeout, BIZ);
  }

  public int getWaitTimeout() {
    return CommonCounterAdapter.getInstance().getWaitTimeout(BIZ);
  }

  /**
   * Calls CommonCounterAdapter.getInstance() while the instance field below is being initialised,
   * so that call happens when this class loads.
   */
  protected GroupFeedCountAdapter() {
    CommonCounterAdapter.getInstance();
  }

  private static GroupFeedCountAdapter instance = new GroupFeedCountAdapter();

  public static GroupFeedCountAdapter getInstance() {
    return instance;
  }

  /**
   * Static fields initialise in textual order, so this is still null while the constructor runs;
   * the constructor does not read it.
   */
  private final static BusinessId BIZ = BusinessId.GROUPNEWFEED;

  /**
   * Prints the count for one fixed user and group, then exits.
   */
  public static void main(String[] args) {
    int userId = 280281578;
    List<Long> groupIds = new ArrayList<Long>();
    groupIds.add(251080078L);
    Map<Long, Integer> result = GroupFeedCountAdapter.getInstance().getCount(userId, groupIds);

    System.out.println("result: ================");
    for (Map.Entry<Long, Integer> entry : result.entrySet()) {
      System.out.println(entry.getKey() + ": " + entry.getValue());
    }

    System.exit(0);
  }

}
