/*
 * Every servant made from one BuddyServices shares its friend and apply maps, and each new Cache
 * adds itself to its list. So a change through any Core drops the entries of the users involved in
 * every cache, and Core.reload rebuilds one user's entry in all of them.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import xce.buddy.BuddyDesc;
import xce.buddy._BuddyByIdCacheDisp;
import xce.buddy._BuddyCoreManagerDisp;
import xce.buddy._BuddyRelationCacheDisp;
import xce.buddy._FriendCountCacheDisp;

/**
 * Stand-in for the buddy core and its three caches. The core keeps friendships and friend
 * applications (time and source) in memory; each cache builds a user's entry from the core's
 * data when first asked, drops the entries of the users a core change touches, and reload(id)
 * drops and rebuilds that user's entry.
 */
public class BuddyServices {
	private final Map<Integer, TreeSet<Integer>> friends = new HashMap<Integer, TreeSet<Integer>>();
	/** applicant -> accepter -> {time, source} */
	private final Map<Integer, Map<Integer, Object[]>> applies = new HashMap<Integer, Map<Integer, Object[]>>();
	private final List<Cache<?>> caches = new ArrayList<Cache<?>>();

	private synchronized TreeSet<Integer> friendsOf(int id) {
		if (!friends.containsKey(id)) {
			friends.put(id, new TreeSet<Integer>());
		}
		return friends.get(id);
	}

	private synchronized boolean applied(int applicant, int accepter) {
		return applies.containsKey(applicant) && applies.get(applicant).containsKey(accepter);
	}

	private synchronized BuddyDesc relation(int from, int to) {
		if (friendsOf(from).contains(to)) {
			return BuddyDesc.Friend;
		}
		return applied(from, to) ? BuddyDesc.Apply : applied(to, from) ? BuddyDesc.Applied : BuddyDesc.NoPath;
	}

	private void changed(int... ids) {
		for (Cache<?> cache : caches) {
			for (int id : ids) {
				cache.drop(id);
			}
		}
	}

	/**
	 * Replaces a user's friends in the core's data without telling the caches, as a change made
	 * to the data behind the core; reload makes the caches see it.
	 */
	public synchronized void setFriendsQuietly(int id, Integer... ids) {
		friendsOf(id).clear();
		for (int friend : ids) {
			friendsOf(id).add(friend);
		}
	}

	public class Core extends _BuddyCoreManagerDisp {
		public void addFriendDirectly(int from, int to, Ice.Current current) {
			synchronized (BuddyServices.this) {
				friendsOf(from).add(to);
				friendsOf(to).add(from);
				if (applies.containsKey(from)) {
					applies.get(from).remove(to);
				}
				if (applies.containsKey(to)) {
					applies.get(to).remove(from);
				}
			}
			changed(from, to);
		}

		public void removeFriend(int from, int to, Ice.Current current) {
			synchronized (BuddyServices.this) {
				friendsOf(from).remove(to);
				friendsOf(to).remove(from);
			}
			changed(from, to);
		}

		public void addApply(int applicant, int accepter, long time, String source, Ice.Current current) {
			synchronized (BuddyServices.this) {
				if (friendsOf(applicant).contains(accepter)) {
					return;
				}
				if (!applies.containsKey(applicant)) {
					applies.put(applicant, new HashMap<Integer, Object[]>());
				}
				applies.get(applicant).put(accepter, new Object[] { time, source });
			}
			changed(applicant, accepter);
		}

		public void reload(int id, Ice.Current current) {
			for (Cache<?> cache : caches) {
				cache.reload(id);
			}
		}
	}

	private abstract class Cache<V> {
		private final Map<Integer, V> entries = new HashMap<Integer, V>();

		Cache() {
			caches.add(this);
		}

		abstract V build(int id);

		synchronized V entry(int id) {
			if (!entries.containsKey(id)) {
				entries.put(id, build(id));
			}
			return entries.get(id);
		}

		synchronized void drop(int id) {
			entries.remove(id);
		}

		synchronized void reload(int id) {
			entries.put(id, build(id));
		}
	}

	public class ById extends _BuddyByIdCacheDisp {
		private final Cache<List<Integer>> cache = new Cache<List<Integer>>() {
			List<Integer> build(int id) {
				synchronized (BuddyServices.this) {
					return new ArrayList<Integer>(friendsOf(id));
				}
			}
		};

		/**
		 * At most limit ids from begin; a negative limit takes all.
		 */
		public int[] getFriendListAsc(int id, int begin, int limit, Ice.Current current) {
			List<Integer> list = cache.entry(id);
			int end = limit < 0 ? list.size() : Math.min(list.size(), begin + limit);
			int[] result = new int[Math.max(0, end - begin)];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(begin + i);
			}
			return result;
		}

		public void reload(int id, Ice.Current current) {
			cache.reload(id);
		}
	}

	public class Relation extends _BuddyRelationCacheDisp {
		private final Cache<Map<Integer, BuddyDesc>> cache = new Cache<Map<Integer, BuddyDesc>>() {
			Map<Integer, BuddyDesc> build(int id) {
				Map<Integer, BuddyDesc> relations = new HashMap<Integer, BuddyDesc>();
				synchronized (BuddyServices.this) {
					for (int friend : friendsOf(id)) {
						relations.put(friend, BuddyDesc.Friend);
					}
					for (Map.Entry<Integer, Map<Integer, Object[]>> apply : applies.entrySet()) {
						for (int accepter : apply.getValue().keySet()) {
							if (apply.getKey() == id || accepter == id) {
								int other = apply.getKey() == id ? accepter : apply.getKey();
								relations.put(other, relation(id, other));
							}
						}
					}
				}
				return relations;
			}
		};

		public BuddyDesc getRelation(int from, int to, Ice.Current current) {
			BuddyDesc desc = cache.entry(from).get(to);
			return desc == null ? BuddyDesc.NoPath : desc;
		}

		public void reload(int id, Ice.Current current) {
			cache.reload(id);
		}
	}

	public class Count extends _FriendCountCacheDisp {
		private final Cache<Integer> cache = new Cache<Integer>() {
			Integer build(int id) {
				synchronized (BuddyServices.this) {
					return friendsOf(id).size();
				}
			}
		};

		public int getFriendCount(int id, Ice.Current current) {
			return cache.entry(id);
		}
	}
}
