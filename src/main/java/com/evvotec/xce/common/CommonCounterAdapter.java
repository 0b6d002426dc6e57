/*
 * Gives clients batch reads, clears, increments and sets of integer counters keyed by group id,
 * stored on a set of remote counter managers. Each public batch method first fills a result map
 * with a default for every requested id. It then puts the non-negative ids into buckets by id
 * modulo the cluster count and gives each non-empty bucket to a Task, which calls the manager
 * proxy for that bucket's index. The tasks run through one TaskGroupExecutor with the business's
 * wait timeout, and each writes into its own map. The caller then lays those maps over the
 * defaults, so an id whose bucket failed or never answered keeps its default.
 */
package com.evvotec.xce.common;

import Ice.ObjectPrx;
import Ice.TimeoutException;

import com.evvotec.xce.log.Oce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xce.clusterstate.ReplicatedClusterAdapter;
import xce.common.BusinessId;
import xce.common.CommonCounterManagerPrx;
import xce.common.CommonCounterManagerPrxHelper;
import xce.util.task.Task;
import xce.util.task.TaskConfig;
import xce.util.task.TaskManager;

public class CommonCounterAdapter extends ReplicatedClusterAdapter {
	private static final String CONTROLLER_NAME = "ControllerCommonCounter";
	private static final int NOTIFY_INTERVAL = 120;
	private static final int TASK_LEVEL_DEFAULT = 0;

	/**
	 * Value that getCount and getCountWithExpire report for an id no bucket filled in, including
	 * negative ids, which are never sent.
	 */
	public static final int COUNT_DEFAULT = -1;
	/**
	 * Value the write methods report for an id the managers did not answer for, such as a negative
	 * id or an id in a bucket whose call threw.
	 */
	public static final Boolean STATE_DEFAULT = false;

	/**
	 * Built eagerly when the class initialises, so the constructor and its TaskManager setup run
	 * once, before getInstance can hand it out.
	 */
	private static CommonCounterAdapter instance = new CommonCounterAdapter();

	public static CommonCounterAdapter getInstance() {
		return instance;
	}

	protected CommonCounterAdapter() {
		super(CONTROLLER_NAME, NOTIFY_INTERVAL);
		// Both TaskConfig arguments are the cluster count, which matches the number of buckets
		// that splitGroupIds can produce for one batch call.
		int clusters = getCluster();
		TaskManager.getInstance().config(TASK_LEVEL_DEFAULT,
				new TaskConfig(clusters, clusters));
	}

	/**
	 * Returns a two-way proxy with a 300 ms Ice invocation timeout for the replica at index id, or
	 * null when getValidProxy gives none. Tasks do not test for null, so a null proxy shows up as
	 * an exception inside their catch and is logged with the proxy text "null".
	 */
	private CommonCounterManagerPrx getManagerProxy(int id) {
		ObjectPrx baseProxy = getValidProxy(id, 300);
		if (baseProxy != null) {
			CommonCounterManagerPrx prx = CommonCounterManagerPrxHelper
					.uncheckedCast(baseProxy.ice_timeout(300).ice_twoway());
			return prx;
		}
		return null;
	}

	/**
	 * Sends each id to bucket id % clusterNum; with 4 clusters, id 10 goes to bucket 2 and id 7 to
	 * bucket 3. Negative ids are dropped and duplicates are kept. One list is made per cluster,
	 * even when empty, so bucket index i always lines up with tempResults index i and with the
	 * proxy index.
	 */
	private List<ArrayList<Long>> splitGroupIds(List<Long> groupIds,
			int clusterNum) {
		List<ArrayList<Long>> seperateGroupIds = new ArrayList<ArrayList<Long>>();
		for (int i = 0; i < clusterNum; i++) {
			seperateGroupIds.add(new ArrayList<Long>());
		}
		int mod = -1;
		for (Long groupId : groupIds) {
			if (groupId >= 0) {
				mod = (int) (groupId % clusterNum);
				seperateGroupIds.get(mod).add(groupId);
			}
		}
		return seperateGroupIds;
	}

	/**
	 * Stack index 0 is getStackTrace and index 1 is this method, so index 2 is its caller; when a
	 * task's run calls it, the result is "run", which is used only in log text.
	 */
	private static String getMethodName() {
		return Thread.currentThread().getStackTrace()[2].getMethodName();
	}

	/**
	 * Joins ids with commas and no spaces, so [3, 5] becomes "3,5"; an empty list gives an empty
	 * string.
	 */
	private static String getGroupIdsStr(List<Long> groupIds) {
		String result = "";
		for (int i = 0; i < groupIds.size(); i++) {
			if (i != 0) {
				result += ",";
			}
			result += groupIds.get(i);
		}
		return result;
	}

	private static String getPrxStr(CommonCounterManagerPrx prx) {
		return prx == null ? "null" : prx.toString();
	}

	public static final Integer WAIT_TIMEOUT_DEFAULT = 500;
	/**
	 * Per-business overrides of the wait time in milliseconds; a business with no entry falls back
	 * to WAIT_TIMEOUT_DEFAULT, 500.
	 */
	private Map<BusinessId, Integer> waitTimeoutMap = new HashMap<BusinessId, Integer>();

	/**
	 * 设置超时时间(以毫秒为单位)
	 *
	 * @param waitTimeout
	 * @param biz
	 */
	public void setWaitTimeout(int waitTimeout, BusinessId biz) {
		waitTimeoutMap.put(biz, waitTimeout);
	}

	/**
	 * 获取超时时间(以毫秒为单位)
	 *
	 * @param biz
	 * @return
	 */
	public int getWaitTimeout(BusinessId biz) {
		Integer timeout = waitTimeoutMap.get(biz);
		if (timeout == null) {
			return WAIT_TIMEOUT_DEFAULT;
		}
		return timeout;
	}

	/**
	 * 批量获取分组计数的值
	 *
	 * @param groupIds
	 * @param biz
	 * @return
	 */
	public Map<Long, Integer> getCount(List<Long> groupIds, BusinessId biz) {
		// Defaults are written first so that every requested id, negative ones included, is in the
		// result even if its bucket never answers; duplicate ids fold into one key.
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (Long groupId : groupIds) {
			result.put(groupId, COUNT_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		// Each bucket gets its own map, so no two tasks write to the same map; the maps are merged
		// only after executeAll returns.
		List<HashMap<Long, Integer>> tempResults = new ArrayList<HashMap<Long, Integer>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Integer>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				// default expire time: 30 days
				taskGroupExecutor.addTask(new GetCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), tempResults.get(i),
						30 * 24 * 60 * 60, biz));
			}
		}
		// The executor gets this business's wait timeout, which is 500 unless setWaitTimeout
		// changed it.
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		// putAll replaces the -1 defaults with whatever each bucket returned; an empty bucket map
		// adds nothing, so its ids stay at -1.
		for (HashMap<Long, Integer> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量获取分组计数的值
	 *
	 * @param groupIds
	 * @param expire
	 * @param biz
	 * @return
	 */
	public Map<Long, Integer> getCountWithExpire(List<Long> groupIds,
			int expire, BusinessId biz) {
		// Same flow as getCount, except the caller's expire value goes to every bucket's task
		// instead of the fixed 2,592,000.
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (Long groupId : groupIds) {
			result.put(groupId, COUNT_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		List<HashMap<Long, Integer>> tempResults = new ArrayList<HashMap<Long, Integer>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Integer>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				taskGroupExecutor.addTask(new GetCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), tempResults.get(i),
						expire, biz));
			}
		}
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		for (HashMap<Long, Integer> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量清除分组计数的值
	 *
	 * @param groupIds
	 * @param biz
	 * @return
	 */
	public Map<Long, Boolean> clearCount(List<Long> groupIds, BusinessId biz) {
		// Same bucketing as getCount, but each id maps to a boolean that starts at false and
		// becomes whatever the manager's clearCount reply holds for it.
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (Long groupId : groupIds) {
			result.put(groupId, STATE_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		List<HashMap<Long, Boolean>> tempResults = new ArrayList<HashMap<Long, Boolean>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Boolean>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				taskGroupExecutor.addTask(new ClearCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), tempResults.get(i), biz));
			}
		}
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		for (HashMap<Long, Boolean> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量增加分组计数的值，默认过期时间为30天
	 *
	 * @param groupIds
	 * @param count
	 * @param biz
	 * @return
	 */
	public Map<Long, Boolean> incCount(List<Long> groupIds, int count,
			BusinessId biz) {
		// Every bucket gets the same count and an expire of 2,592,000. A duplicate id is sent
		// twice within its bucket, so the manager receives it twice in one call.
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (Long groupId : groupIds) {
			result.put(groupId, STATE_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		List<HashMap<Long, Boolean>> tempResults = new ArrayList<HashMap<Long, Boolean>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Boolean>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				taskGroupExecutor.addTask(new IncCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), count, 30 * 24 * 60 * 60,
						tempResults.get(i), biz));
			}
		}
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		for (HashMap<Long, Boolean> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量增加分组计数的值
	 *
	 * @param groupIds
	 * @param count
	 * @param expire
	 * @param biz
	 * @return
	 */
	public Map<Long, Boolean> incCountWithExpire(List<Long> groupIds,
			int count, int expire, BusinessId biz) {
		// Same as incCount, except the caller's expire value is passed instead of the fixed
		// 2,592,000.
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (Long groupId : groupIds) {
			result.put(groupId, STATE_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		List<HashMap<Long, Boolean>> tempResults = new ArrayList<HashMap<Long, Boolean>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Boolean>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				taskGroupExecutor.addTask(new IncCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), count, expire,
						tempResults.get(i), biz));
			}
		}
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		for (HashMap<Long, Boolean> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量设置分组计数的值
	 *
	 * @param groupIds
	 * @param count
	 * @param biz
	 * @return
	 */
	public Map<Long, Boolean> setCount(List<Long> groupIds, int count,
			BusinessId biz) {
		// Every id in every bucket is set to the same count; the true or false for each id comes
		// only from the managers' replies.
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		for (Long groupId : groupIds) {
			result.put(groupId, STATE_DEFAULT);
		}

		int clusterNum = getCluster();
		List<ArrayList<Long>> seperateGroupIds = splitGroupIds(groupIds,
				clusterNum);
		TaskGroupExecutor taskGroupExecutor = new TaskGroupExecutor();
		List<HashMap<Long, Boolean>> tempResults = new ArrayList<HashMap<Long, Boolean>>();
		for (int i = 0; i < clusterNum; i++) {
			tempResults.add(new HashMap<Long, Boolean>());
			if (!seperateGroupIds.get(i).isEmpty()) {
				taskGroupExecutor.addTask(new SetCountTask(TASK_LEVEL_DEFAULT,
						i, seperateGroupIds.get(i), count, tempResults.get(i),
						biz));
			}
		}
		taskGroupExecutor.executeAll(getWaitTimeout(biz));
		for (HashMap<Long, Boolean> oneResult : tempResults) {
			result.putAll(oneResult);
		}
		return result;
	}

	/**
	 * 批量获取分组计数的值
	 *
	 */
	class GetCountTask extends Task {
		/**
		 * mod is the bucket index, and getManagerProxy uses it to pick the replica; result is the
		 * map for this bucket alone, which getCount or getCountWithExpire merges later.
		 */
		private List<Long> groupIds;
		private int mod;
		private BusinessId biz;
		private HashMap<Long, Integer> result;
		private int expireTime;

		public GetCountTask(int level, int mod, List<Long> groupIds,
				HashMap<Long, Integer> result, int expireTime,
				BusinessId biz) {
			super(level);
			this.mod = mod;
			this.groupIds = groupIds;
			this.result = result;
			this.biz = biz;
			this.expireTime = expireTime;
		}

		public void run() {
			// The log context is built before the proxy is fetched, so it is available for
			// whichever exception is caught below.
			String invokeInfo = this.getClass().getName() + "."
					+ CommonCounterAdapter.getMethodName() + " groupIds.size: "
					+ groupIds.size() + " groupIds: "
					+ CommonCounterAdapter.getGroupIdsStr(groupIds)
					+ " expireTime: " + expireTime + " biz: " + biz;
			CommonCounterManagerPrx prx = getManagerProxy(mod);
			try{
				int size = groupIds.size();
				// The remote call takes a primitive long array, so the boxed ids are unboxed here;
				// a null element would throw here and be logged by the catch below.
				long[] groupIdArray = new long[size];
				for (int i = 0; i < size; i++) {
					groupIdArray[i] = groupIds.get(i);
				}
				// Only ids present in the reply are written; any id the manager leaves out keeps
				// the caller's -1.
				result.putAll(prx.getCountWithExpire(groupIdArray, expireTime, biz));
			} catch (TimeoutException e) {
				// Timeouts and all other exceptions are logged the same way and swallowed, so a
				// failed bucket simply leaves its ids at the caller's defaults.
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			} catch (Exception e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			}
		}
	}

	/**
	 * 批量清除分组计数的值
	 *
	 */
	class ClearCountTask extends Task {
		/**
		 * Same layout as GetCountTask, without an expire time; result collects per-id booleans.
		 */
		private List<Long> groupIds;
		private int mod;
		private BusinessId biz;
		private HashMap<Long, Boolean> result;

		public ClearCountTask(int level, int mod, List<Long> groupIds,
				HashMap<Long, Boolean> result, BusinessId biz) {
			super(level);
			this.mod = mod;
			this.groupIds = groupIds;
			this.result = result;
			this.biz = biz;
		}

		public void run() {
			String invokeInfo = this.getClass().getName() + "."
					+ CommonCounterAdapter.getMethodName() + " groupIds.size: "
					+ groupIds.size() + " groupIds: "
					+ CommonCounterAdapter.getGroupIdsStr(groupIds)
					+ " biz: " + biz;
			CommonCounterManagerPrx prx = getManagerProxy(mod);
			try{
				int size = groupIds.size();
				long[] groupIdArray = new long[size];
				for (int i = 0; i < size; i++) {
					groupIdArray[i] = groupIds.get(i);
				}
				// The manager's per-id booleans go straight into this bucket's map; ids it leaves
				// out stay false in the caller's result.
				result.putAll(prx.clearCount(groupIdArray, biz));
			} catch (TimeoutException e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			} catch (Exception e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			}

		}
	}

	/**
	 * 批量增加分组计数的值
	 *
	 */
	class IncCountTask extends Task {
		/**
		 * Holds both the increment amount and the expire time because the remote
		 * incCountWithExpire takes both; incCount and incCountWithExpire differ only in the expire
		 * value they pass in.
		 */
		private List<Long> groupIds;
		private int mod;
		private BusinessId biz;
		private HashMap<Long, Boolean> result;
		private int count;
		private int expireTime;

		public IncCountTask(int level, int mod, List<Long> groupIds,
				int count, int expireTime, HashMap<Long, Boolean> result,
				BusinessId biz) {
			super(level);
			this.mod = mod;
			this.groupIds = groupIds;
			this.result = result;
			this.biz = biz;
			this.count = count;
			this.expireTime = expireTime;
		}

		public void run() {
			String invokeInfo = this.getClass().getName() + "."
					+ CommonCounterAdapter.getMethodName() + " groupIds.size: "
					+ groupIds.size() + " groupIds: "
					+ CommonCounterAdapter.getGroupIdsStr(groupIds) + " count: "
					+ count + " expireTime: " + expireTime + " biz: " + biz;
			CommonCounterManagerPrx prx = getManagerProxy(mod);
			try{
				int size = groupIds.size();
				long[] groupIdArray = new long[size];
				for (int i = 0; i < size; i++) {
					groupIdArray[i] = groupIds.get(i);
				}
				// The reply's booleans go into this bucket's own map, and the caller merges them
				// over the false defaults.
				result.putAll(prx.incCountWithExpire(groupIdArray, count,
						expireTime, biz));
			} catch (TimeoutException e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			} catch (Exception e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			}
		}
	}

	/**
	 * 批量设置分组计数的值
	 *
	 */
	class SetCountTask extends Task {
		/**
		 * Same layout as ClearCountTask, plus the value to set on every id in the bucket.
		 */
		private List<Long> groupIds;
		private int mod;
		private BusinessId biz;
		private HashMap<Long, Boolean> result;
		private int count;

		public SetCountTask(int level, int mod, List<Long> groupIds,
				int count, HashMap<Long, Boolean> result, BusinessId biz) {
			super(level);
			this.mod = mod;
			this.groupIds = groupIds;
			this.result = result;
			this.biz = biz;
			this.count = count;
		}

		public void run() {
			String invokeInfo = this.getClass().getName() + "."
					+ CommonCounterAdapter.getMethodName() + " groupIds.size: "
					+ groupIds.size() + " groupIds: "
					+ CommonCounterAdapter.getGroupIdsStr(groupIds) + " count: "
					+ count + " biz: " + biz;
			CommonCounterManagerPrx prx = getManagerProxy(mod);
			try{
				int size = groupIds.size();
				long[] groupIdArray = new long[size];
				for (int i = 0; i < size; i++) {
					groupIdArray[i] = groupIds.get(i);
				}
				// On any exception nothing is written, so every id in this bucket reports false.
				result.putAll(prx.setCount(groupIdArray, count, biz));
			} catch (TimeoutException e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			} catch (Exception e) {
				Oce.getLogger().error(invokeInfo + " " + e.toString() + " " + CommonCounterAdapter.getPrxStr(prx));
			}
		}
	}

	/**
	 * Runs getCount twice on one sample id and prints each call's elapsed milliseconds.
	 * getInstance is first reached after the first start time, so the first timing also includes
	 * class initialisation and the constructor. Only the second call's result is printed.
	 */
	public static void main(String[] args) {
		List<Long> groupIds = new ArrayList<Long>();
		groupIds.add(8827336744874296203l);
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (int i = 0; i < 2; i++) {
			long startTime = System.currentTimeMillis();
			result = CommonCounterAdapter.getInstance().getCount(groupIds,
					BusinessId.GROUPNEWFEED);

			long endTime = System.currentTimeMillis();
			System.out.println("time: " + (endTime - startTime));
		}
		System.out.println("result: ================");
		for (Map.Entry<Long, Integer> entry : result.entrySet()) {
			System.out.println(entry.getKey() + ": " + entry.getValue());
		}
		// System.exit ends the JVM even if non-daemon threads are still alive.
		System.exit(0);
	}
}
