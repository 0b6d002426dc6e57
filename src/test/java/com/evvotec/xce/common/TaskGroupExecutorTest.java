/*
 * Tests TaskGroupExecutor and MultiCountCondition. The tests check that main runs its ten tasks
 * between its start and finish lines, that a notify sent before the wait still releases the
 * waiter, and that a task which throws does not stop the group.
 */
package com.evvotec.xce.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.evvotec.xce.StandIns;

import xce.util.task.Task;

public class TaskGroupExecutorTest {

	@Test
	public void mainRunsItsTenTasksBetweenStartAndFinish() throws Exception {
		String out = StandIns.runMain(TaskGroupExecutor.class);
		assertTrue(out, out.startsWith("Start all\n"));
		assertTrue(out, out.endsWith("All finished\n"));
		for (int i = 0; i < 10; i++) {
			assertTrue(out, out.contains("TestTask " + i + "\n"));
		}
	}

	@Test(timeout = 10000)
	public void aNotifyBeforeTheWaitIsNotLost() throws Exception {
		MultiCountCondition cond = new MultiCountCondition(1);
		cond.notifyOnce();
		// If the earlier notify were lost this wait would block, and the 10-second timeout would
		// fail the test.
		cond.waitUntilNotify(0);
	}

	@Test(timeout = 10000)
	public void aTaskThatThrowsStillCountsAsFinished() {
		final AtomicInteger ran = new AtomicInteger();
		TaskGroupExecutor group = new TaskGroupExecutor();
		group.addTask(new Task() {
			public void run() {
				throw new IllegalStateException("task fails");
			}
		});
		group.addTask(new Task() {
			public void run() {
				ran.incrementAndGet();
			}
		});
		// executeAll must still return even though the first task throws, and the second task must
		// have run exactly once.
		group.executeAll(0);
		assertEquals(1, ran.get());
	}
}
