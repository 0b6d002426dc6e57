package com.renren.tair.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.renren.tair.ext.TairByteManagerImpl;

/**
 * One initialised manager per group. The config servers are the comma-separated host:port list
 * of the tair.configServers system property.
 */
public class TairManagerFactory {
	private static final Map<String, TairByteManagerImpl> managers = new HashMap<String, TairByteManagerImpl>();

	public static synchronized TairByteManagerImpl getByteTairManager(String group) {
		TairByteManagerImpl manager = managers.get(group);
		if (manager == null) {
			manager = new TairByteManagerImpl();
			manager.setConfigServerList(Arrays.asList(System.getProperty("tair.configServers", "").split(",")));
			manager.setGroupName(group);
			manager.init();
			managers.put(group, manager);
		}
		return manager;
	}
}
