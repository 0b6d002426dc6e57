package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import xce.clusterstate._ClusterControllerDisp;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the remote back-end services, which cannot be had here: one Ice server on the
 * locator that the Ice.Default.Locator system property names (the IceGrid registry of
 * stubs/registry.cfg). Each name the program resolves gets an object adapter registered under
 * that adapter id; each cluster controller (identity M) reports its shards, and each shard is a
 * servant doing the real work in memory. It also runs the MongoDB stand-in on 127.0.0.1:27017
 * and the Tair stand-in on 127.0.0.1:5198.
 */
public class StandInServer {
	private final Ice.Communicator communicator;
	private MongoServer mongo;
	private TairServer tair;
	public DescriptorService descriptor;
	public BuddyServices buddy;

	public StandInServer() {
		Ice.InitializationData initData = new Ice.InitializationData();
		initData.properties = Ice.Util.createProperties();
		initData.properties.setProperty("Ice.Default.Locator", System.getProperty("Ice.Default.Locator"));
		// Connection attempts are retried while the registry is starting.
		initData.properties.setProperty("Ice.RetryIntervals", "0 50 100 200 400 800 1600 3200");
		communicator = Ice.Util.initialize(initData);
		communicator.getDefaultLocator().ice_ping();
	}

	/**
	 * Starts every service the program's adapters resolve.
	 */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		// The MongoDB stand-in: mongo-java-server with its memory backend.
		server.mongo = new MongoServer(new MemoryBackend());
		server.mongo.bind("127.0.0.1", 27017);
		server.tair = new TairServer(5198);
		server.descriptor = new DescriptorService("stubs/datasources.txt");
		server.adapter("DbDescriptor").add(server.descriptor, Ice.Util.stringToIdentity("DCS"));
		server.controller("ControllerCommonCounter", new CounterShard(), new CounterShard());
		for (String name : new String[] { "ControllerCommonListCache", "ControllerPublisherCommonListCache",
				"ControllerSubscriberCommonListCache" }) {
			server.controller(name, new ListCacheShard(), new ListCacheShard());
		}
		BuddyServices buddy = server.buddy = new BuddyServices();
		server.controller("ControllerBuddyCore", buddy.new Core(), buddy.new Core());
		server.controller("ControllerBuddyByIdCache", buddy.new ById(), buddy.new ById());
		server.controller("ControllerBuddyRelationCache", buddy.new Relation(), buddy.new Relation());
		server.controller("ControllerFriendCountCache", buddy.new Count(), buddy.new Count());
		return server;
	}

	/**
	 * An active adapter registered with the locator under its name.
	 */
	public Ice.ObjectAdapter adapter(String name) {
		communicator.getProperties().setProperty(name + ".AdapterId", name);
		Ice.ObjectAdapter adapter = communicator.createObjectAdapterWithEndpoints(name, "tcp -h 127.0.0.1");
		adapter.activate();
		return adapter;
	}

	/**
	 * A cluster controller M@name reporting one shard per servant, shard i served by shards[i].
	 */
	public void controller(String name, Ice.Object... shards) {
		Ice.ObjectAdapter adapter = adapter(name);
		final Map<Integer, Ice.ObjectPrx[]> map = new HashMap<Integer, Ice.ObjectPrx[]>();
		for (int i = 0; i < shards.length; i++) {
			map.put(i, new Ice.ObjectPrx[] { adapter.addWithUUID(shards[i]) });
		}
		adapter.add(new _ClusterControllerDisp() {
			public Map<Integer, Ice.ObjectPrx[]> getShards(Ice.Current current) {
				return map;
			}
		}, Ice.Util.stringToIdentity("M"));
	}

	public void destroy() {
		communicator.destroy();
		mongo.shutdownNow();
		try {
			tair.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start();
		System.out.println("stand-ins ready");
		server.communicator.waitForShutdown();
	}
}
