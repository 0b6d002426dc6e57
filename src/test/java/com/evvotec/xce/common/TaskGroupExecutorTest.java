package com.evvotec.xce.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evvotec.xce.StandIns;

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
}
