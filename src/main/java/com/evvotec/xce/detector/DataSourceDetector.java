package com.evvotec.xce.detector;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.evvotec.xce.log.Oce;
import com.evvotec.xce.pool.DataSourceInstanceIF;

/**
 * Second opinion on a read server that an instance could not reach: it is probed again, and cut
 * from the instance when it is still unreachable.
 */
public class DataSourceDetector {
	private static final DataSourceDetector instance = new DataSourceDetector();

	public static DataSourceDetector getInstance() {
		return instance;
	}

	private Log logger = LogFactory.getLog(DataSourceDetector.class);

	/**
	 * key is type:host:port, as the instance names its server.
	 */
	public void redetect(String name, DataSourceInstanceIF dataSource, String key) {
		String[] parts = key.split(":");
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(parts[1], Integer.parseInt(parts[2])), 300);
			logger.info(name + " " + key + " is reachable again");
			return;
		} catch (Exception e) {
			Oce.getLogger().error(getClass().getName() + ".redetect " + name + " " + key, e);
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
		dataSource.cutReadServer(key);
	}
}
