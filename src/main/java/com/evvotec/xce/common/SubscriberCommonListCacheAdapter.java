/*
 * Keeps a single shared adapter, built when the class loads, that hands the fixed name
 * ControllerSubscriberCommonListCache to CommonListCacheAdapter and is reached through
 * getInstance.
 */
package com.evvotec.xce.common;

public class SubscriberCommonListCacheAdapter extends CommonListCacheAdapter {
	private SubscriberCommonListCacheAdapter() {
		super("ControllerSubscriberCommonListCache");
	}
	private static SubscriberCommonListCacheAdapter _instance = new SubscriberCommonListCacheAdapter();

	public static SubscriberCommonListCacheAdapter getInstance() {
		return _instance;
	}

}
