/*
 * Keeps a single shared adapter, built when the class loads, that hands the fixed name
 * ControllerCommonListCache to CommonListCacheAdapter.
 */
package com.evvotec.xce.common;

public class TestCommonListCacheAdapter extends CommonListCacheAdapter {
	private TestCommonListCacheAdapter() {
		super("ControllerCommonListCache");
	}
	private static TestCommonListCacheAdapter _instance = new TestCommonListCacheAdapter();

	public static TestCommonListCacheAdapter getInstance() {
		return _instance;
	}

}
