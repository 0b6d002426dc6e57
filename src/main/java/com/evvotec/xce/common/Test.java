/*
 * Stress-tests a shared list cache adapter by running thirty threads at once: ten insert random
 * key/value pairs, ten fetch lists for random keys, and ten remove random pairs. Every thread
 * calls the same static adapter instance, so its operations overlap. Failed results print their
 * code. After all threads finish, the program prints elapsed seconds and overall throughput.
 */
package com.evvotec.xce.common;

import java.util.List;

public class Test {	
	public class Insert implements Runnable {
		public void run() {
			doWorkInsert();
		}
		public void doWorkInsert() {
			for (int i = 0; i < 1000; ++i) {
				// Keys fall in 0 to 99, so threads keep hitting the same small key set; values
				// here fall in 0 to 9.
				int key = (int) (Math.random() * 100);
				int value = (int) (Math.random() * 10);
				ResultCode rc = test.insert(key, 0, value, false);
				if (!rc.isSuccess()) {
					System.out.println("rc=" + rc.getCode());
				}
			}
		}
	}

	public class Remove implements Runnable {
		public void run() {
			doWorkRemove();
		}
		public void doWorkRemove() {
			for (int i = 0; i < 1000; ++i) {
				int key = (int) (Math.random() * 100);
				int value = (int) (Math.random() * 1000);
				ResultCode rc = test.remove(key, value);
				if (!rc.isSuccess()) {
					System.out.println("rc=" + rc.getCode());
				}
			}
		}
	}

	public class GetList implements Runnable {
		public void run() {
			doWorkGetList();
		}
		public void doWorkGetList() {
			for (int i = 0; i < 1000; ++i) {
				int key = (int) (Math.random() * 100);
				CommonListCacheAdapter.Result<List<Integer>> res = test.getList(
						key, 0, 500, true);
				if (!res.isSuccess()) {
					System.out.println("res.rc=" + res.getCode() + " key="
							+ key);
				}
			}
		}
	}

	/**
	 * One instance shared by all inner-class workers and doWork, so every thread works on the same
	 * cache.
	 */
	public static TestCommonListCacheAdapter test = TestCommonListCacheAdapter
			.getInstance();

	public void doWork() {
		for (int i = 0; i < 100; ++i) {
			// rdm is 0 to 9, so 0–2 fetch (30%), 3–5 insert (30%) and 6–9 remove (40%).
			int rdm = (int) (Math.random() * 10);
			if (rdm < 3) {
				int key = (int) (Math.random() * 100);
				CommonListCacheAdapter.Result<List<Integer>> res = test.getList(
						key, 0, 500, true);
				if (!res.isSuccess()) {
					System.out.println("res.rc=" + res.getCode());
				}

			} else if (rdm < 6) {
				int key = (int) (Math.random() * 100);
				int value = (int) (Math.random() * 1000);
				ResultCode rc = test.insert(key, 0, value, false);
				if (!rc.isSuccess()) {
					System.out.println("rc=" + rc.getCode());
				}

			} else {
				int key = (int) (Math.random() * 100);
				int value = (int) (Math.random() * 1000);
				ResultCode rc = test.remove(key, value);
				if (!rc.isSuccess()) {
					System.out.println("rc=" + rc.getCode());
				}
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int N = 30;
		Thread[] pThread = new Thread[N];
		Test my = new Test();
		long startTs = System.currentTimeMillis();
		int i;
		// Group bounds are fixed at 10 and 20, so N must be at least 20 or the array indexing
		// fails.
		for (i = 0; i < 10; ++i) {
			pThread[i] = new Thread(my.new Insert());
		}
		for (i = 10; i < 20; ++i) {
			pThread[i] = new Thread(my.new GetList());
		}
		for (i = 20; i < N; ++i) {
			pThread[i] = new Thread(my.new Remove());
		}
		// Every thread is built before any starts, so the three groups run concurrently.
		for (i = 0; i < N; ++i) {
			pThread[i].start();
		}
		// Joining all threads makes the timing cover every operation.
		for (i = 0; i < N; ++i) {
			pThread[i].join();
		}
		long endTs = System.currentTimeMillis();
		System.out.printf("Total used %f sec\n", (endTs - startTs) / 1000.0);
		// N * 1000 is the total call count; 30000 calls over 15 seconds prints 2000.
		System.out.printf("%f 次/秒\n", N * 1000 / ((endTs - startTs) / 1000.0));
		System.out.println("END--------------------------------------------END");
		System.exit(0);
	}

}
