package xce.util.task;

/**
 * A unit of work for TaskManager; the level picks the thread pool it runs on.
 */
public abstract class Task implements Runnable {
	private final int level;

	public Task() {
		this(0);
	}

	public Task(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
