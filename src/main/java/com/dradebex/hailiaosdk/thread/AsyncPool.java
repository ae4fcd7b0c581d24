/*
 * Starts each task on a new thread and keeps it in runningTasks until its run ends, so one task
 * object never runs twice at once. removeTask only reports whether the task is still there.
 */
package com.dradebex.hailiaosdk.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务池：每个任务一个线程（有的任务是一直循环的）。
 * 循环任务靠调用方自己的标志结束；同一个任务实例还在运行时不会再开第二个线程。
 */
public class AsyncPool {

	private static AsyncPool asyncPool;

	// 正在运行的任务和它的线程
	private final Map<ExecuteTask, Thread> runningTasks = new HashMap<>();

	public static synchronized AsyncPool getInstance() {
		if (asyncPool == null) {
			asyncPool = new AsyncPool();
		}
		return asyncPool;
	}

	/**
	 * 在新线程上运行任务；该任务还在运行时不重复运行，运行中的那一次继续
	 */
	public void addTask(final ExecuteTask task) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(task)) {
				return;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						synchronized (runningTasks) {
							// This is in finally so that a task which throws still leaves the map.
							runningTasks.remove(task);
						}
					}
				}
			});
			runningTasks.put(task, thread);
			thread.start();
		}
	}

	/**
	 * 任务是否还在运行。运行中的任务在其循环标志清除后自行结束，这里不打断它，
	 * 因此之后马上再addTask时，仍是运行中的那一次继续，不会出现两份
	 */
	public boolean removeTask(ExecuteTask task) {
		synchronized (runningTasks) {
			return runningTasks.containsKey(task);
		}
	}
}
