package xce.util.task;

/**
 * Core and maximum thread counts of one level's pool.
 */
public class TaskConfig {
	final int coreSize;
	final int maxSize;

	public TaskConfig(int coreSize, int maxSize) {
		this.coreSize = coreSize;
		this.maxSize = maxSize;
	}
}
