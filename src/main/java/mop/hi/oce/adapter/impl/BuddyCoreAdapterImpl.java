/*
 * Sends friend changes, applications and reloads to the buddy core, choosing the shard from the
 * acting user: from, relation.fromId or the applicant. Its constructor is public, unlike the cache
 * clients, so every instance fetches the shard map itself and starts its own refresh timer.
 */
package mop.hi.oce.adapter.impl;

import mop.hi.oce.domain.buddy.BuddyApplyWithInfo;
import mop.hi.oce.domain.buddy.BuddyRelation;
import xce.buddy.BuddyCoreManagerPrx;
import xce.buddy.BuddyCoreManagerPrxHelper;
import xce.clusterstate.ReplicatedClusterAdapter;

import com.evvotec.xce.log.Oce;

/**
 * Client of the buddy core, sharded by the first user id of each call. Failures are logged, not
 * thrown.
 */
public class BuddyCoreAdapterImpl extends ReplicatedClusterAdapter {
	private static final String CONTROLLER_NAME = "ControllerBuddyCore";
	private static int _interval = 120;

	public BuddyCoreAdapterImpl() {
		super(CONTROLLER_NAME, _interval);
	}

	private BuddyCoreManagerPrx getManager(int id) {
		Ice.ObjectPrx proxy = getValidProxy(id, 300);
		// Null when the shard has no server; each caller then fails inside its try and logs,
		// rather than throwing.
		return proxy == null ? null : BuddyCoreManagerPrxHelper.uncheckedCast(proxy.ice_timeout(300).ice_twoway());
	}

	public void addFriendDirectly(int from, int to) {
		try {
			getManager(from).addFriendDirectly(from, to);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".addFriendDirectly " + from + " " + to, e);
		}
	}

	public void removeFriend(BuddyRelation relation) {
		try {
			// Sharded by fromId, the same key addFriendDirectly uses for that user.
			getManager(relation.fromId).removeFriend(relation.fromId, relation.toId);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".removeFriend " + relation.fromId + " " + relation.toId, e);
		}
	}

	public void addApply(BuddyApplyWithInfo apply, String source) {
		// The time is worked out before the try and sent as epoch milliseconds. With no Date set
		// on the application, the moment of this call is sent instead.
		long time = apply.getTime() == null ? System.currentTimeMillis() : apply.getTime().getTime();
		try {
			getManager(apply.applicant).addApply(apply.applicant, apply.accepter, time, source);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".addApply " + apply.applicant + " " + apply.accepter, e);
		}
	}

	public void reload(int id) {
		try {
			getManager(id).reload(id);
		} catch (Exception e) {
			Oce.getLogger().error(this.getClass().getName() + ".reload " + id, e);
		}
	}
}
