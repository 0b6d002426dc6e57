package com.evvotec.xce.common;

import xce.util.task.Task;

/**
 * The task TaskGroupExecutor.main runs: it reports its number when it runs.
 */
class TestTask extends Task {
	private int number;

	public TestTask(int number) {
		this.number = number;
	}

	public void run() {
		System.out.println("TestTask " + number);
	}
}
