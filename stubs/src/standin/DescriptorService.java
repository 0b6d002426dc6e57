package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evvotec.xce.DbInstance;
import com.evvotec.xce.DbObserverPrx;
import com.evvotec.xce.DbServer;
import com.evvotec.xce._DbDescriptorDisp;

/**
 * Stand-in for the descriptor service DCS@DbDescriptor: serves the data sources of a plain file
 * (stubs/datasources.txt), records the observers that subscribe to a name, and calls updated on
 * them when an instance is replaced by one with a greater timestamp.
 */
public class DescriptorService extends _DbDescriptorDisp {
	private final Map<String, DbInstance> instances = new HashMap<String, DbInstance>();
	private final Map<String, Map<Ice.Identity, DbObserverPrx>> observers = new HashMap<String, Map<Ice.Identity, DbObserverPrx>>();

	DescriptorService(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.trim().split("\\s+");
			if (line.startsWith("#") || f.length < 9) {
				continue;
			}
			DbInstance instance = instances.get(f[0]);
			List<DbServer> servers = new ArrayList<DbServer>();
			if (instance != null) {
				servers.addAll(Arrays.asList(instance.rservers));
			}
			servers.add(new DbServer(f[3], f[4], Integer.parseInt(f[5]), f[6], f[7].equals("-") ? "" : f[7],
					f[8].equals("-") ? "" : f[8]));
			instances.put(f[0], new DbInstance(f[0], f[1], Integer.parseInt(f[2]), servers.toArray(new DbServer[0])));
		}
	}

	public synchronized DbInstance getDbInstance(String name, Ice.Current current) {
		return instances.get(name);
	}

	public synchronized void subscribe(String name, DbObserverPrx observer, Ice.Current current) {
		if (!observers.containsKey(name)) {
			observers.put(name, new HashMap<Ice.Identity, DbObserverPrx>());
		}
		observers.get(name).put(observer.ice_getIdentity(), observer);
	}

	/**
	 * Replaces the instance of its name; with notify, its observers hear of it when its timestamp
	 * grew. An observer that cannot be reached is dropped.
	 */
	public void put(DbInstance instance, boolean notify) {
		List<DbObserverPrx> toNotify = new ArrayList<DbObserverPrx>();
		synchronized (this) {
			DbInstance old = instances.put(instance.name, instance);
			if (notify && observers.containsKey(instance.name) && (old == null || instance.timestamp > old.timestamp)) {
				toNotify.addAll(observers.get(instance.name).values());
			}
		}
		for (DbObserverPrx observer : toNotify) {
			try {
				observer.updated(instance);
			} catch (Ice.LocalException e) {
				synchronized (this) {
					observers.get(instance.name).remove(observer.ice_getIdentity());
				}
			}
		}
	}
}
