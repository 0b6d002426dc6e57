/*
 * Reads one user's friend count from the count cache, picking the shard from the user id. The
 * shard map comes from the base class, which fetches it when the class loads and every 120 seconds
 * after.
 */
package com.evvotec.xce.friendcountcache;

import xce.buddy.FriendCountCachePrx;
import xce.buddy.FriendCountCachePrxHelper;
import xce.clusterstate.ReplicatedClusterAdapter;

import com.evvotec.xce.log.Oce;

/**
 * Client of the cache of each user's friend count, sharded by user id.
 */
public class FriendCountCacheAdapter extends ReplicatedClusterAdapter {
	private static final String CONTROLLER_NAME = "ControllerFriendCountCache";
	private static int _interval = 120;

	private static FriendCountCacheAdapter instance = new FriendCountCacheAdapter();

	public static FriendCountCacheAdapter getInstance() {
		return instance;
	}

	private FriendCountCacheAdapter() {
		super(CONTROLLER_NAME, _interval);
	}

	/**
	 * -1 on failure.
	 */
	public int getFriendCount(int id) {
		try {
			Ice.ObjectPrx proxy = getValidProxy(id, 300);
			FriendCountCachePrx prx = FriendCountCachePrxHelper.uncheckedCast(proxy.ice_timeout(300).ice_twoway());
			return prx.getFriendCount(id);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".getFriendCount " + id, e);
			// -1 cannot be a real count, so callers can tell a failure from a user with no
			// friends. A shard with no server ends here too, since proxy is then null.
			return -1;
		}
	}
}
