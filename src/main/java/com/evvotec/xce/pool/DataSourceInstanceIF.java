package com.evvotec.xce.pool;

import javax.sql.DataSource;

/**
 * One data source built from a descriptor: its servers can be probed and a dead read server cut.
 */
public interface DataSourceInstanceIF {
	void close();

	void detect();

	int getTimeStamp();

	void cutReadServer(String description);

	DataSource getWriter(String pattern);

	DataSource getReader(String pattern);
}
