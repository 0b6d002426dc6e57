package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import MyUtil.Int2IntMapHolder;

import com.renren.CommonCache.IntSeqHolder;
import com.renren.CommonCache.ResultCode;
import com.renren.CommonCache._CommonListCacheDisp;

/**
 * Stand-in for one shard of the list cache: a list of ints per id, in memory, kept in the order
 * of insertion. An id the shard does not hold answers MISS.
 */
class ListCacheShard extends _CommonListCacheDisp {
	private final Map<Integer, List<Integer>> lists = new HashMap<Integer, List<Integer>>();

	/**
	 * Inserts at pos (-1 or past the end: at the end), skipping values already in the list unless
	 * duplicates are allowed.
	 */
	public synchronized ResultCode Insert(int id, int pos, List<Integer> values, boolean allowduplicate,
			Ice.Current current) {
		List<Integer> list = lists.get(id);
		if (list == null) {
			return ResultCode.MISS;
		}
		int at = pos < 0 || pos > list.size() ? list.size() : pos;
		for (Integer value : values) {
			if (allowduplicate || !list.contains(value)) {
				list.add(at++, value);
			}
		}
		return ResultCode.SUCCESS;
	}

	public synchronized ResultCode Reset(int id, List<Integer> values, Ice.Current current) {
		lists.put(id, new ArrayList<Integer>(values));
		return ResultCode.SUCCESS;
	}

	public ResultCode CreateList(int id, List<Integer> values, Ice.Current current) {
		return Reset(id, values, current);
	}

	public synchronized ResultCode Remove(int id, List<Integer> values, Ice.Current current) {
		List<Integer> list = lists.get(id);
		if (list == null) {
			return ResultCode.MISS;
		}
		list.removeAll(values);
		return ResultCode.SUCCESS;
	}

	/**
	 * The position of each value found in the list.
	 */
	public synchronized ResultCode Index(int id, List<Integer> values, Int2IntMapHolder positions,
			Ice.Current current) {
		positions.value = new HashMap<Integer, Integer>();
		List<Integer> list = lists.get(id);
		if (list == null) {
			return ResultCode.MISS;
		}
		for (Integer value : values) {
			int pos = list.indexOf(value);
			if (pos >= 0) {
				positions.value.put(value, pos);
			}
		}
		return ResultCode.SUCCESS;
	}

	public synchronized Map<Integer, ResultCode> Size(List<Integer> ids, Int2IntMapHolder sizes, Ice.Current current) {
		sizes.value = new HashMap<Integer, Integer>();
		Map<Integer, ResultCode> result = new HashMap<Integer, ResultCode>();
		for (Integer id : ids) {
			List<Integer> list = lists.get(id);
			result.put(id, list == null ? ResultCode.MISS : ResultCode.SUCCESS);
			if (list != null) {
				sizes.value.put(id, list.size());
			}
		}
		return result;
	}

	/**
	 * At most limit values from begin, counted from the head of the list (asc) or from its tail.
	 */
	public synchronized ResultCode GetList(int id, int begin, int limit, boolean asc, IntSeqHolder values,
			Ice.Current current) {
		values.value = new ArrayList<Integer>();
		List<Integer> list = lists.get(id);
		if (list == null) {
			return ResultCode.MISS;
		}
		List<Integer> ordered = new ArrayList<Integer>(list);
		if (!asc) {
			Collections.reverse(ordered);
		}
		values.value.addAll(ordered.subList(Math.min(begin, ordered.size()), Math.min(begin + limit, ordered.size())));
		return ResultCode.SUCCESS;
	}
}
