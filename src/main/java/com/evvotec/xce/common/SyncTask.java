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
		// notifyOnce is reached whether run returns or throws.
		try {
			task.run();
		} finally {
			cond.notifyOnce();
		}
	}

}
