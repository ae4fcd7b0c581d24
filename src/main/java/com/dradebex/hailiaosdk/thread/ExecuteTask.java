/*
 * Runs onDo and hands its result to an optional TaskListener. If onDo throws, onComplete is
 * skipped, and without a listener the result is dropped.
 */
package com.dradebex.hailiaosdk.thread;

/**
 * 交给AsyncPool执行的任务：onDo在任务自己的线程上运行，返回值交给TaskListener。
 */
public abstract class ExecuteTask implements Runnable {

	private TaskListener taskListener;

	public ExecuteTask() {
	}

	public ExecuteTask(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public abstract Object onDo();

	/**
	 * onComplete在同一线程上、onDo返回后调用
	 */
	@Override
	public void run() {
		Object result = onDo();
		if (taskListener != null) {
			taskListener.onComplete(result);
		}
	}
}
