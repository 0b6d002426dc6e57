package xce.util.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one thread pool per level. A level that was never configured gets one thread.
 * Pool threads are daemons, so they do not keep the JVM alive.
 */
public class TaskManager {
	private static final TaskManager instance = new TaskManager();

	public static TaskManager getInstance() {
		return instance;
	}

	private final Map<Integer, ThreadPoolExecutor> pools = new ConcurrentHashMap<Integer, ThreadPoolExecutor>();

	private TaskManager() {
	}

	/**
	 * Sizes the pool of a level; the queue is unbounded, so the core size is what runs at once.
	 * A size below one is taken as one.
	 */
	public synchronized void config(int level, TaskConfig config) {
		int core = Math.max(1, config.coreSize);
		int max = Math.max(core, config.maxSize);
		ThreadPoolExecutor pool = pools.get(level);
		if (pool == null) {
			pools.put(level, newPool(level, core, max));
		} else if (core > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(max);
			pool.setCorePoolSize(core);
		} else {
			pool.setCorePoolSize(core);
			pool.setMaximumPoolSize(max);
		}
	}

	public void push(Task task) {
		ThreadPoolExecutor pool = pools.get(task.getLevel());
		if (pool == null) {
			config(task.getLevel(), new TaskConfig(1, 1));
			pool = pools.get(task.getLevel());
		}
		pool.execute(task);
	}

	private static ThreadPoolExecutor newPool(final int level, int core, int max) {
		return new ThreadPoolExecutor(core, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "TaskManager-" + level);
						thread.setDaemon(true);
						return thread;
					}
				});
	}
}
