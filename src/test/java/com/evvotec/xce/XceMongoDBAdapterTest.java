/*
 * Checks that the MongoDB adapter's main, run in a child JVM, prints a document stored just
 * before.
 */
package com.evvotec.xce;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mongodb.BasicDBObject;

public class XceMongoDBAdapterTest {

	@Test
	public void mainQueriesTheDataSourceAndPrintsWhatItFinds() throws Exception {
		StandIns.start();
		StandIns.connected(XceMongoDBAdapter.getInstance().getDB("dev.user1")).getCollection("Hello")
				.insert(new BasicDBObject("testname2", "testtest2"));
		String out = StandIns.runMainUntil("********", XceMongoDBAdapter.class);
		assertTrue(out, out.contains("\"testname2\" : \"testtest2\""));
		// The output must end on eight asterisks and digits. A run cut off at the two-minute limit
		// ends on another line and fails here.
		assertTrue(out, out.matches("(?s).*\n\\*{8}\\d+\n"));
	}
}
