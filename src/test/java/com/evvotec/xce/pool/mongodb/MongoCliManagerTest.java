package com.evvotec.xce.pool.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evvotec.xce.DbInstance;
import com.evvotec.xce.DbServer;
import com.evvotec.xce.StandIns;
import com.evvotec.xce.XceMongoDBAdapter;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.ServerAddress;

import standin.DescriptorService;

public class MongoCliManagerTest {
	private static DescriptorService descriptor;

	@BeforeClass
	public static void startStandIns() throws Exception {
		descriptor = StandIns.start().descriptor;
	}

	private static DbInstance instance(String name, int timestamp, String database, int... ports) {
		DbServer[] servers = new DbServer[ports.length];
		for (int i = 0; i < ports.length; i++) {
			servers[i] = new DbServer("mongodb", "127.0.0.1", ports[i], database, "", "");
		}
		return new DbInstance(name, "singler", timestamp, servers);
	}

	@Test
	public void dataSourceByNameStoresAndFinds() {
		DB db = StandIns.connected(XceMongoDBAdapter.getInstance().getDB("dev.user1"));
		db.getCollection("Hello").insert(new BasicDBObject("testname1", "testtest1"));
		assertEquals("testtest1", XceMongoDBAdapter.getInstance().getDB("dev.user1").getCollection("Hello")
				.findOne(new BasicDBObject("testname1", "testtest1")).get("testname1"));
	}

	@Test
	public void unknownNamesAndOtherTypesAreRefused() {
		// One name is unknown and the other is a data source of another type; both must fail with
		// the same message naming the source.
		for (String name : new String[] { "dev.nosuch", "dev.replica" }) {
			try {
				XceMongoDBAdapter.getInstance().getDB(name);
				fail(name);
			} catch (NullPointerException e) {
				assertEquals("mongoInstance is null, datasource: " + name, e.getMessage());
			}
		}
	}

	@Test
	public void onlyANewerDescriptorReplacesTheInstance() {
		MongoCliManager manager = new MongoCliManager();
		// Published without notify, but the manager has not seen this name yet, so its first getDB
		// fetches timestamp 1.
		descriptor.put(instance("dev.changing", 1, "first", 27017), false);
		assertEquals("first", manager.getDB("dev.changing").getName());

		// With notify, timestamp 2 reaches the manager's observer, so it switches to "pushed".
		descriptor.put(instance("dev.changing", 2, "pushed", 27017), true);
		assertEquals("pushed", manager.getDB("dev.changing").getName());

		// Timestamp 3 is published without notify, so the manager keeps "pushed" until UpdateTask
		// polls and picks up "polled".
		descriptor.put(instance("dev.changing", 3, "polled", 27017), false);
		assertEquals("pushed", manager.getDB("dev.changing").getName());
		manager.new UpdateTask().run();
		assertEquals("polled", manager.getDB("dev.changing").getName());

		// Updates with an equal timestamp (3) or an older one (2) are ignored.
		manager.updated(instance("dev.changing", 3, "same", 27017), null);
		manager.updated(instance("dev.changing", 2, "older", 27017), null);
		assertEquals("polled", manager.getDB("dev.changing").getName());
	}

	@Test
	public void detectionCutsADeadReadServer() throws Exception {
		MongoCliManager manager = new MongoCliManager();
		// Binding port 0 and then closing the socket gives a port where nothing listens.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int deadPort = closed.getLocalPort();
		closed.close();
		DbInstance pair = instance("dev.pair", 1, "dead", deadPort, 27017);
		pair.rservers[1].database = "user1";
		descriptor.put(pair, false);
		Set<Mongo> before = new HashSet<Mongo>();
		// getDB answers from either read server, so the loop calls it until it has seen the
		// clients of both, the dead one and the live one.
		while (before.size() < 2) {
			before.add(manager.getDB("dev.pair").getMongo());
		}

		// After detection, every getDB must give the live server on 27017 with database user1, and
		// both earlier clients must be closed.
		manager.new DetectTask().run();
		for (int i = 0; i < 10; i++) {
			DB db = manager.getDB("dev.pair");
			assertEquals(Collections.singletonList(new ServerAddress("127.0.0.1", 27017)), db.getMongo().getAllAddress());
			assertEquals("user1", db.getName());
		}
		for (Mongo old : before) {
			assertFalse(old.getConnector().isOpen());
		}
	}
}
