/*
 * Keeps a single shared adapter, built when the class loads, that hands the fixed name
 * ControllerPublisherCommonListCache to CommonListCacheAdapter and is reached through getInstance.
 */
package com.evvotec.xce.common;

public class PublisherCommonListCacheAdapter extends CommonListCacheAdapter {
	private PublisherCommonListCacheAdapter() {
		super("ControllerPublisherCommonListCache");
	}
	private static PublisherCommonListCacheAdapter _instance = new PublisherCommonListCacheAdapter();

	public static PublisherCommonListCacheAdapter getInstance() {
		return _instance;
	}

}
