/*
 * Asks the relation cache what one user is to another, sending each call to the shard of the first
 * user id. The single instance is built when the class loads. Building it fetches the shard map
 * and starts a daemon timer that fetches it again every 120 seconds. Failures are logged and give
 * null or nothing.
 */
package com.evvotec.xce.buddyrelationcache;

import mop.hi.oce.domain.buddy.BuddyRelation;
import xce.buddy.BuddyRelationCachePrx;
import xce.buddy.BuddyRelationCachePrxHelper;
import xce.clusterstate.ReplicatedClusterAdapter;

import com.evvotec.xce.log.Oce;

/**
 * Client of the cache of the relations between users, sharded by the first user id.
 */
public class BuddyRelationCacheAdapter extends ReplicatedClusterAdapter {
	private static final String CONTROLLER_NAME = "ControllerBuddyRelationCache";
	/**
	 * Must stay declared above instance, because static fields initialise in order. Otherwise the
	 * constructor would read 0, and java.util.Timer rejects a zero period.
	 */
	private static int _interval = 120;

	private static BuddyRelationCacheAdapter instance = new BuddyRelationCacheAdapter();

	public static BuddyRelationCacheAdapter getInstance() {
		return instance;
	}

	private BuddyRelationCacheAdapter() {
		super(CONTROLLER_NAME, _interval);
	}

	private BuddyRelationCachePrx getCache(int id) {
		Ice.ObjectPrx proxy = getValidProxy(id, 300);
		// Null when the shard has no server; the caller then fails inside its try and takes the
		// logged failure path.
		return proxy == null ? null : BuddyRelationCachePrxHelper.uncheckedCast(proxy.ice_timeout(300).ice_twoway());
	}

	/**
	 * What to is to from; null on failure.
	 */
	public BuddyRelation getRelation(int from, int to) {
		try {
			// The shard is chosen by from, so a relation is read from the first user's shard.
			return new BuddyRelation(from, to, getCache(from).getRelation(from, to));
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".getRelation " + from + " " + to, e);
			return null;
		}
	}

	public void reload(int id) {
		try {
			getCache(id).reload(id);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".reload " + id, e);
		}
	}
}
