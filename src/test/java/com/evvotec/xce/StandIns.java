package com.evvotec.xce;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoTimeoutException;

import standin.StandInServer;

/**
 * Starts the IceGrid registry and the stand-in server once for all tests of the JVM, stops them
 * when it ends, and runs a program's main in a child JVM pointed at them.
 */
public class StandIns {
	public static final String LOCATOR = "EvvoTec/Locator:tcp -h 127.0.0.1 -p 12000";
	public static final String TAIR = "127.0.0.1:5198";

	private static StandInServer server;

	public static synchronized StandInServer start() throws Exception {
		if (server != null) {
			return server;
		}
		File db = Files.createTempDirectory("registry").toFile();
		final Process registry = new ProcessBuilder("icegridregistry", "--Ice.Config=stubs/registry.cfg",
				"--IceGrid.Registry.LMDB.Path=" + db).redirectErrorStream(true)
				.redirectOutput(new File("target/registry.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (server != null) {
					server.destroy();
				}
				registry.destroy();
			}
		});
		System.setProperty("Ice.Default.Locator", LOCATOR);
		System.setProperty("tair.configServers", TAIR);
		server = StandInServer.start();
		// One ordinary client, with the driver's default timeouts, makes the first connection to
		// the MongoDB stand-in, so that a data source's client does not meet a cold server.
		MongoClient mongo = new MongoClient("127.0.0.1", 27017);
		mongo.getDB("admin").command("ping");
		mongo.close();
		return server;
	}

	/**
	 * Returns db once its client has connected, waiting ten seconds at most: a data source's new
	 * client gives up after its 100 ms connect timeout while its first connection is being made.
	 */
	public static DB connected(DB db) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				db.command("ping");
				return db;
			} catch (MongoTimeoutException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	/**
	 * Runs main of the class in a child JVM with the test class path and returns what it printed,
	 * standard output and error together.
	 */
	public static String runMain(Class<?> main, String... args) throws Exception {
		return runMainUntil(null, main, args);
	}

	/**
	 * The same, for a main that does not end by itself: it is ended once it prints a line that
	 * starts with marker, or after two minutes, which the output then says in its last line.
	 */
	public static String runMainUntil(String marker, Class<?> main, String... args) throws Exception {
		start();
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DIce.Default.Locator=" + LOCATOR, "-Dtair.configServers=" + TAIR, main.getName()));
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Timer timer = new Timer(true);
		TimerTask limit = new TimerTask() {
			public void run() {
				process.destroy();
			}
		};
		timer.schedule(limit, 120 * 1000);
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		StringBuilder out = new StringBuilder();
		for (String line; (line = in.readLine()) != null;) {
			out.append(line).append('\n');
			if (marker != null && line.startsWith(marker)) {
				break;
			}
		}
		process.destroy();
		if (!limit.cancel()) {
			out.append("(ended after two minutes)\n");
		}
		timer.cancel();
		return out.toString();
	}
}
