package xce.clusterstate;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.evvotec.xce.log.Oce;

/**
 * Base of the clients of sharded services. It asks the controller M@controllerName for the shard
 * map at construction and again every interval; key % cluster picks the shard.
 */
public class ReplicatedClusterAdapter {
	private static Ice.Communicator communicator;

	private ClusterControllerPrx controller;
	private volatile Map<Integer, Ice.ObjectPrx[]> shards = new HashMap<Integer, Ice.ObjectPrx[]>();

	/**
	 * For subclasses that use no controller: they have no shards.
	 */
	protected ReplicatedClusterAdapter() {
	}

	public ReplicatedClusterAdapter(String controllerName, int intervalSeconds) {
		controller = ClusterControllerPrxHelper.uncheckedCast(getCommunicator().stringToProxy(
				"M@" + controllerName));
		refresh();
		Timer timer = new Timer(controllerName, true);
		timer.schedule(new TimerTask() {
			public void run() {
				refresh();
			}
		}, intervalSeconds * 1000L, intervalSeconds * 1000L);
	}

	/**
	 * One communicator for all adapters of the process, on the locator that the
	 * Ice.Default.Locator system property names.
	 */
	protected static synchronized Ice.Communicator getCommunicator() {
		if (communicator == null) {
			Ice.InitializationData initData = new Ice.InitializationData();
			initData.properties = Ice.Util.createProperties();
			initData.properties.setProperty("Ice.Default.Locator", System.getProperty("Ice.Default.Locator",
					"EvvoTec/Locator:default -h registry.example -p 12000:default -h registry-replica1.example -p 12001:default -h registry-replica2.example -p 12002"));
			communicator = Ice.Util.initialize(initData);
		}
		return communicator;
	}

	private void refresh() {
		try {
			shards = controller.getShards();
		} catch (Exception e) {
			Oce.getLogger().error(getClass().getName() + ".refresh " + controller, e);
		}
	}

	public int getCluster() {
		return shards.size();
	}

	/**
	 * A proxy of shard key % cluster with the given timeout in milliseconds, or null when that
	 * shard has no server.
	 */
	public Ice.ObjectPrx getValidProxy(int key, int timeout) {
		Map<Integer, Ice.ObjectPrx[]> current = shards;
		if (current.isEmpty()) {
			return null;
		}
		Ice.ObjectPrx[] servers = current.get(key % current.size());
		if (servers == null || servers.length == 0) {
			return null;
		}
		return servers[0].ice_timeout(timeout);
	}
}
