/*
 * Runs a group of tasks on the shared TaskManager and blocks the caller until they report
 * completion or the timeout passes. executeAll sets the count on the MultiCountCondition to the
 * number of tasks, then wraps each task in a SyncTask, which notifies that condition once the task
 * ends.
 */
package com.evvotec.xce.common;

import java.util.HashSet;
import java.util.Set;

import xce.util.task.Task;
import xce.util.task.TaskManager;

//实现一种事务的同步接口
public class TaskGroupExecutor {
	
	public void addTask(final Task task) {
		// Because the set is a HashSet, a task equal to one already added is stored once and runs
		// once.
		taskSet.add(task);
	}
	
	public int getSize(){
		return taskSet.size();
	}

	public void executeAll(long timeout) {
		cond.setCount(taskSet.size());
		for (Task task : taskSet) {
			TaskManager.getInstance().push(new SyncTask(task, cond));
		}
		try {
			cond.waitUntilNotify(timeout);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early while tasks may still be running; the interrupt
			// flag is set again so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
	
	private Set<Task> taskSet = new HashSet<Task>();
	private MultiCountCondition cond = new MultiCountCondition();
	
	public static void main(String[] args) {
		TaskGroupExecutor taskGroup = new TaskGroupExecutor();
		for(int i=0; i<10; ++i){
			taskGroup.addTask(new TestTask(i));
		}
		System.out.println("Start all");
		taskGroup.executeAll(100);
		System.out.println("All finished");
		// The JVM exits here even if some tasks have not finished within the timeout.
		System.exit(0);
	}

}
