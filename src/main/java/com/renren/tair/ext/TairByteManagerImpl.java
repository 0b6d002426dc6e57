package com.renren.tair.ext;

import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.impl.DefaultTairManager;

/**
 * A Tair manager of one group whose keys and values are passed as bytes.
 */
public class TairByteManagerImpl extends DefaultTairManager {

	/**
	 * The timeout is the manager's, so it stays set for later calls on this group.
	 */
	public Result<DataEntry> getWithTimeout(int area, byte[] key, int timeout) {
		setTimeout(timeout);
		return get(area, key);
	}
}
