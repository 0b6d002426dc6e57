/*
 * Wraps a replicated Ice list-cache service that holds integer lists addressed by an int id. Each
 * single-id method returns ERROR for a negative id, then asks isLegal, then fetches a two-way
 * proxy for the id and makes one remote call, turning the outcome into a ResultCode. Connect and
 * call timeouts become TIMEOUT and any other throwable becomes ERROR, each logged with the proxy
 * string. Read methods return a Result pairing that code with data, and getCountBatch groups keys
 * by cluster index so that each group needs only one Size call.
 */
package com.evvotec.xce.common;

import Ice.ObjectPrx;

import MyUtil.Int2IntMapHolder;

import com.renren.CommonCache.CommonListCachePrx;
import com.renren.CommonCache.CommonListCachePrxHelper;
import com.renren.CommonCache.IntSeqHolder;
import com.evvotec.xce.log.Oce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xce.clusterstate.ReplicatedClusterAdapter;

public class CommonListCacheAdapter extends ReplicatedClusterAdapter {
	/**
	 * Short aliases for the remote enum values the methods fall back to when they return before or
	 * instead of a remote result.
	 */
	private static final com.renren.CommonCache.ResultCode TIMEOUT = com.renren.CommonCache.ResultCode.TIMEOUT;
	private static final com.renren.CommonCache.ResultCode ERROR = com.renren.CommonCache.ResultCode.ERROR;
	private static final com.renren.CommonCache.ResultCode SUCCESS = com.renren.CommonCache.ResultCode.SUCCESS;
	/**
	 * Pairs a wrapped code with data for read calls; data stays null unless the read succeeded or
	 * isLegal refused the id, and every is* check delegates to the wrapped code. As a non-static
	 * inner class, each instance is tied to an adapter instance.
	 */
	public class Result<T> {
		private ResultCode rc;
		private T ret;

		public void setCode(ResultCode rc) {
			this.rc = rc;
		}

		public void setData(T ret) {
			this.ret = ret;
		}

		/**
		 * Unwraps to the remote enum rather than returning the wrapper held in rc.
		 */
		public com.renren.CommonCache.ResultCode getCode() {
			return this.rc.getCode();
		}

		public T getData() {
			return this.ret;
		}

		public boolean isSuccess() {
			return this.rc.isSuccess();
		}

		public boolean isMiss() {
			return this.rc.isMiss();
		}

		public boolean isTimeout() {
			return this.rc.isTimeout();
		}

		public boolean isError() {
			return this.rc.isError();
		}
	}

	/**
	 * Passed to the parent constructor together with the name.
	 */
	private static int _interval = 120;

	/**
	 * Protected, so instances come from subclasses, which supply the name.
	 */
	protected CommonListCacheAdapter(String name) {
		super(name, _interval);
	}

	/**
	 * The Ice proxy timeout is 300 ms. This returns null when no valid proxy exists; callers then
	 * fail on toString, which their Throwable catch turns into ERROR.
	 */
	protected CommonListCachePrx getCommonListCacheManagerTwoway(int key) {
		ObjectPrx proxy = getValidProxy(key, 300);
		if (proxy != null) {
			// uncheckedCast does no remote type check, so a proxy of the wrong type fails only on
			// its first call rather than here.
			CommonListCachePrx prx = CommonListCachePrxHelper.uncheckedCast(proxy
					.ice_timeout(300).ice_twoway());
			return prx;
		}

		return null;
	}

	/**
	 * Same lookup as the two-way getter, but in oneway mode calls go out without waiting for a
	 * reply, so no result code comes back.
	 */
	protected CommonListCachePrx getCommonListCacheManagerOneway(int key) {
		ObjectPrx proxy = getValidProxy(key, 300);
		if (proxy != null) {
			CommonListCachePrx prx = CommonListCachePrxHelper.uncheckedCast(proxy
					.ice_timeout(300).ice_oneway());
			return prx;
		}
		return null;
	}
	
	/**
	 * Gate asked by every public method before contacting the server. Here it accepts all keys; a
	 * subclass returning false makes writes report SUCCESS and reads report placeholder data (-1
	 * for find and findMulti, 0 for counts, an empty list for getList), all without a remote call.
	 */
	public boolean isLegal(int key){
		return true;
	}

	public ResultCode insert(int id, int pos, int value, boolean allowduplicate) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		// pos may be -1, the value appendList passes; anything lower, or a negative id, returns
		// ERROR without a remote call.
		if (id < 0 || pos < -1)
			return new ResultCode(rc);

		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			// Set before the call so the timeout logs below can name the replica; it stays "NULL
			// prx" when the lookup returned null.
			prxstr = prx.toString();
			// The single value is sent as a one-element list to the list-based Insert.
			List<Integer> list = new ArrayList<Integer>();
			list.add(value);
			rc = prx.Insert(id, pos, list, allowduplicate);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".insert " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".insert " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".insert " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	/**
	 * Replaces the whole stored list for id through Reset; clearList makes the same call with an
	 * empty list.
	 */
	public ResultCode setList(int id, List<Integer> list) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			rc = prx.Reset(id, list);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".setList " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".setList " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".setList " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	public ResultCode clearList(int id) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			List<Integer> list = new ArrayList<Integer>();
			// Same Reset call as setList, given a fresh empty list.
			rc = prx.Reset(id, list);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".clearList " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".clearList " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".clearList " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	/**
	 * Uses the server's CreateList instead of Reset; the preloader calls this once per id it
	 * loads.
	 */
	public ResultCode createList(int id, List<Integer> list) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			rc = prx.CreateList(id, list);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".createList " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".createList " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".createList " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	/**
	 * Sends the whole list to Insert at pos -1 in one call; insert is the one-value form that lets
	 * the caller choose pos.
	 */
	public ResultCode appendList(int id, List<Integer> list,
			boolean allowduplicate) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			rc = prx.Insert(id, -1, list, allowduplicate);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".appendList " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".appendList " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".appendList " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	public ResultCode remove(int id, int value) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			List<Integer> list = new ArrayList<Integer>();
			list.add(value);
			// The value goes as a one-element list; removeMulti sends its values as given in a
			// single Remove call.
			rc = prx.Remove(id, list);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".remove " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".remove " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".remove " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	public ResultCode removeMulti(int id, List<Integer> values) {
		String prxstr = "NULL prx";
		com.renren.CommonCache.ResultCode rc = ERROR;
		if (id < 0)
			return new ResultCode(rc);
		
		if(!isLegal(id))
			return new ResultCode(SUCCESS);
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			rc = prx.Remove(id, values);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".removeMulti " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".removeMulti " + id
							+ " Ice.TimeoutException " + prxstr);
			rc = TIMEOUT;
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".removeMulti " + id + prxstr + " ", e);
			rc = ERROR;
		} finally {
		}
		return new ResultCode(rc);
	}

	/**
	 * Asks the server's Index call about one value and returns the number the server maps it to.
	 */
	public Result<Integer> find(int id, int value) {
		String prxstr = "NULL prx";
		Result<Integer> res = new Result<Integer>();
		if (id < 0) {
			res.setCode(new ResultCode(ERROR));
			return res;
		}
		
		if(!isLegal(id)){
			res.setCode(new ResultCode(SUCCESS));
			res.setData(-1);
			return res;
		}
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			List<Integer> list = new ArrayList<Integer>();
			list.add(value);
			Int2IntMapHolder find_result = new Int2IntMapHolder();
			com.renren.CommonCache.ResultCode rc = prx.Index(id, list, find_result);
			res.setCode(new ResultCode(rc));
			// On SUCCESS the data is the map entry for value, which is null if the reply map has
			// no such key.
			if(res.isSuccess())
				res.setData(find_result.value.get(value));
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".find " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".find " + id
							+ " Ice.TimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".find " + id + prxstr + " ", e);
			res.setCode(new ResultCode(ERROR));
		} finally {
		}
		return res;
	}

	/**
	 * On success the map from Index is returned as is. A refused id instead maps each requested
	 * value to -1, as find does; duplicate values collapse into one key.
	 */
	public Result<Map<Integer, Integer> > findMulti(int id, List<Integer> values) {
		String prxstr = "NULL prx";
		Result<Map<Integer, Integer>> res = new Result<Map<Integer, Integer>>();
		if (id < 0) {
			res.setCode(new ResultCode(ERROR));
			return res;
		}
		
		if(!isLegal(id)){
			res.setCode(new ResultCode(SUCCESS));
			Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
			for(int value : values){
				tmp.put(value, -1);
			}
			res.setData(tmp);
			return res;
		}
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			Int2IntMapHolder find_result = new Int2IntMapHolder();
			com.renren.CommonCache.ResultCode rc = prx.Index(id, values, find_result);
			res.setCode(new ResultCode(rc));
			if(res.isSuccess())
				res.setData(find_result.value);
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".findMulti " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".findMulti " + id
							+ " Ice.TimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".findMulti " + id + prxstr + " ", e);
			res.setCode(new ResultCode(ERROR));
		} finally {
		}
		return res;
	}

	public Result<Integer> getCount(int id) {
		String prxstr = "NULL prx";
		Result<Integer> res = new Result<Integer>();
		if (id < 0) {
			res.setCode(new ResultCode(ERROR));
			return res;
		}
		
		if(!isLegal(id)){
			res.setCode(new ResultCode(SUCCESS));
			res.setData(0);
			return res;
		}
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			List<Integer> keys = new ArrayList<Integer>();
			keys.add(id);
			Int2IntMapHolder find_result = new Int2IntMapHolder();
			// Size takes a list of keys and returns one code per key, so a single-key list is sent
			// and only this id's entry is read.
			Map<Integer, com.renren.CommonCache.ResultCode> mir = prx.Size(keys, find_result);
			res.setCode(new ResultCode(mir.get(id)));
			if(res.isSuccess()){
				res.setData(find_result.value.get(id));
			}
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".getCount " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".getCount " + id
							+ " Ice.TimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".getCount " + id + prxstr + " ", e);
			res.setCode(new ResultCode(ERROR));
		} finally {
		}
		return res;
	}
	
	/**
	 * Sorts keys into one bucket per cluster index by key % cluster and sends one Size call per
	 * nonempty bucket, fetching the proxy with the bucket index as its key. Example: with 4
	 * clusters, keys 5, 9 and 6 give bucket 1 = [5, 9] and bucket 2 = [6], so two remote calls. A
	 * failed call marks only its own bucket's keys. An empty key list returns an empty map before
	 * getCluster is asked.
	 */
	public Map<Integer, Result<Integer> > getCountBatch(List<Integer> keys) {
		Map<Integer, Result<Integer> >  allResults = new HashMap<Integer, Result<Integer> >();
		if(keys.isEmpty())
			return allResults;
		
		Map<Integer,List<Integer> > splitTargets = new HashMap<Integer,List<Integer> >();
		int cluster = getCluster();
		for(int i = 0;i < cluster; ++i){
			splitTargets.put(i, new ArrayList<Integer>() );
		}
		
		for(int key : keys){
			// Only keys above zero are routed, so key 0 and negative keys get ERROR. A repeated
			// key is added to its bucket twice and its map entry is written twice.
			if(key > 0 && isLegal(key)){
				splitTargets.get(key % cluster).add(key);
			}else if(key > 0){
				// isLegal is asked about each key. A key it refuses gets SUCCESS with count 0 and
				// is not queried.
				Result<Integer> rs = new Result<Integer>();
				rs.setCode(new ResultCode(SUCCESS));
				rs.setData(0);
				allResults.put(key, rs);
			}else{
				Result<Integer> rs = new Result<Integer>();
				rs.setCode(new ResultCode(ERROR));
				allResults.put(key, rs);
			}
		}
		
		String prxstr = "NULL prx";
		for(int i = 0;i < cluster; ++i){
			List<Integer> subKeys = splitTargets.get(i);
			if(subKeys.isEmpty())
				continue;
			
			try{
				CommonListCachePrx prx = getCommonListCacheManagerTwoway(i);
				prxstr = prx.toString();
				Int2IntMapHolder find_result = new Int2IntMapHolder();
				Map<Integer, com.renren.CommonCache.ResultCode> mir = prx.Size(subKeys, find_result);
				// One Result per key, with its code taken from the per-key map; data is set only
				// when that key succeeded.
				for(int key : subKeys ){
					Result<Integer> rs = new Result<Integer>();
					rs.setCode(new ResultCode(mir.get(key)));
					if(rs.isSuccess()){
						rs.setData(find_result.value.get(key));
					}
					allResults.put(key, rs);
				}
			}catch (Ice.ConnectTimeoutException e) {
				Oce.getLogger().error(
						this.getClass().getName() + ".getCountBatch start:" + subKeys.get(0)
								+ " size:" + subKeys.size() +" Ice.ConnectTimeoutException " + prxstr);
				// One Result object is shared by all keys of the failed bucket, so changing it
				// through one key changes it for all of them.
				Result<Integer> rs = new Result<Integer>();
				rs.setCode(new ResultCode(TIMEOUT));
				for(int key : subKeys)
					allResults.put(key, rs);
			} catch (Ice.TimeoutException e) {
				Oce.getLogger().error(
						this.getClass().getName() + ".getCountBatch start:" + subKeys.get(0)
								+ " size:" + subKeys.size()  + " Ice.TimeoutException " + prxstr);
				Result<Integer> rs = new Result<Integer>();
				rs.setCode(new ResultCode(TIMEOUT));
				for(int key : subKeys)
					allResults.put(key, rs);
			} catch (Throwable e) {
				Oce.getLogger().error(this.getClass().getName() + ".getCountBatch start:" + subKeys.get(0)
						+ " size:" + subKeys.size()  + prxstr + " ", e);
				Result<Integer> rs = new Result<Integer>();
				rs.setCode(new ResultCode(ERROR));
				for(int key : subKeys){
					allResults.put(key, rs);
				}
			} 
		}
		return allResults;
	}

	/**
	 * begin, limit and asc go unchanged to GetList; a negative id, begin or limit returns ERROR
	 * without a remote call.
	 */
	public Result<List<Integer>> getList(int id, int begin, int limit,
			boolean asc) {
		String prxstr = "NULL prx";
		Result<List<Integer>> res = new Result<List<Integer> >();
		if (id < 0 || begin < 0 || limit < 0) {
			res.setCode(new ResultCode(ERROR));
			return res;
		}
		
		if(!isLegal(id)){
			res.setCode(new ResultCode(SUCCESS));
			res.setData(new ArrayList<Integer>());
			return res;
		}
		try {
			CommonListCachePrx prx = getCommonListCacheManagerTwoway(id);
			prxstr = prx.toString();
			IntSeqHolder find_result = new IntSeqHolder();
			com.renren.CommonCache.ResultCode rc = prx.GetList(id, begin, limit, asc, find_result);
			res.setCode(new ResultCode(rc));
			// Compares the remote enum directly, so data is set only on exact SUCCESS and stays
			// null for any other code.
			if(rc == SUCCESS){
				res.setData(find_result.value);
			}
		} catch (Ice.ConnectTimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".getList " + id
							+ " Ice.ConnectTimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Ice.TimeoutException e) {
			Oce.getLogger().error(
					this.getClass().getName() + ".getList " + id
							+ " Ice.TimeoutException " + prxstr);
			res.setCode(new ResultCode(TIMEOUT));
		} catch (Throwable e) {
			Oce.getLogger().error(this.getClass().getName() + ".getList " + id + prxstr + " ", e);
			res.setCode(new ResultCode(ERROR));
		} finally {
		}
		return res;
	}
}
