package com.evvotec.xce.common;

import xce.util.task.Task;

class SyncTask extends Task {
	private Task task;
	private MultiCountCondition cond;

	public SyncTask(Task task, MultiCountCondition cond) {
		this.task = task;
		this.cond = cond;
	}

	@Override
	public void run() {
		// notifyOnce is reached only when run returns; a thrown exception skips it.
		task.run();
		cond.notifyOnce();
	}

}
