package standin;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import xce.common.BusinessId;
import xce.common._CommonCounterManagerDisp;

/**
 * Stand-in for one shard of the counter service: one count table per business id, in memory.
 * Every write records its time; a read or an increment with expire > 0 takes an entry older than
 * that many seconds as 0, and expire <= 0 never expires. An unknown id counts 0.
 */
class CounterShard extends _CommonCounterManagerDisp {
	private final Map<BusinessId, Map<Long, long[]>> tables = new EnumMap<BusinessId, Map<Long, long[]>>(
			BusinessId.class);

	private Map<Long, long[]> table(BusinessId biz) {
		Map<Long, long[]> table = tables.get(biz);
		if (table == null) {
			table = new HashMap<Long, long[]>();
			tables.put(biz, table);
		}
		return table;
	}

	private int count(BusinessId biz, long id, int expire) {
		long[] entry = table(biz).get(id);
		if (entry == null || expire > 0 && System.currentTimeMillis() - entry[1] > expire * 1000L) {
			return 0;
		}
		return (int) entry[0];
	}

	private Map<Long, Boolean> write(long[] ids, BusinessId biz, int add, int expire, boolean set) {
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (long id : ids) {
			int count = set ? add : count(biz, id, expire) + add;
			table(biz).put(id, new long[] { count, System.currentTimeMillis() });
			result.put(id, true);
		}
		return result;
	}

	public synchronized Map<Long, Integer> getCountWithExpire(long[] ids, int expire, BusinessId biz,
			Ice.Current current) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (long id : ids) {
			result.put(id, count(biz, id, expire));
		}
		return result;
	}

	public synchronized Map<Long, Boolean> clearCount(long[] ids, BusinessId biz, Ice.Current current) {
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (long id : ids) {
			table(biz).remove(id);
			result.put(id, true);
		}
		return result;
	}

	public synchronized Map<Long, Boolean> incCountWithExpire(long[] ids, int count, int expire, BusinessId biz,
			Ice.Current current) {
		return write(ids, biz, count, expire, false);
	}

	public synchronized Map<Long, Boolean> setCount(long[] ids, int count, BusinessId biz, Ice.Current current) {
		return write(ids, biz, count, 0, true);
	}
}
