package com.evvotec.xce.buddybyidcache;

import java.util.ArrayList;
import java.util.List;

import xce.buddy.BuddyByIdCachePrx;
import xce.buddy.BuddyByIdCachePrxHelper;
import xce.clusterstate.ReplicatedClusterAdapter;

import com.evvotec.xce.log.Oce;

/**
 * Client of the cache of each user's friend ids in ascending order, sharded by user id.
 */
public class BuddyByIdCacheAdapter extends ReplicatedClusterAdapter {
	private static final String CONTROLLER_NAME = "ControllerBuddyByIdCache";
	private static int _interval = 120;

	private static BuddyByIdCacheAdapter instance = new BuddyByIdCacheAdapter();

	public static BuddyByIdCacheAdapter getInstance() {
		return instance;
	}

	private BuddyByIdCacheAdapter() {
		super(CONTROLLER_NAME, _interval);
	}

	private BuddyByIdCachePrx getCache(int id) {
		Ice.ObjectPrx proxy = getValidProxy(id, 300);
		return proxy == null ? null : BuddyByIdCachePrxHelper.uncheckedCast(proxy.ice_timeout(300).ice_twoway());
	}

	/**
	 * At most limit friend ids from position begin; a limit of -1 takes all. Empty on failure.
	 */
	public List<Integer> getFriendListAsc(int id, int begin, int limit) {
		List<Integer> result = new ArrayList<Integer>();
		try {
			for (int friend : getCache(id).getFriendListAsc(id, begin, limit)) {
				result.add(friend);
			}
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".getFriendListAsc " + id, e);
		}
		return result;
	}

	public List<Integer> getFriendListAsc(int id, int limit) {
		return getFriendListAsc(id, 0, limit);
	}

	public void reload(int id) {
		try {
			getCache(id).reload(id);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".reload " + id, e);
		}
	}
}
