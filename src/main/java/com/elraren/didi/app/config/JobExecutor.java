/*
 * Runs background jobs on one shared pool: getInstance returns the eagerly built singleton, and
 * execute hands each non-null Runnable to a fixed pool of three daemon threads, with extra jobs
 * waiting in an unbounded first-in, first-out queue.
 */
package com.elraren.didi.app.config;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行器（单例）：任务在后台线程里运行，例如支付宝支付
 */
public class JobExecutor implements Executor {

	/** 线程数 */
	private static final int POOL_SIZE = 3;
	/** 空闲线程的存活时间（秒） */
	private static final long KEEP_ALIVE_SECONDS = 10;

	private static final JobExecutor INSTANCE = new JobExecutor();

	private final ThreadPoolExecutor threadPoolExecutor;

	private JobExecutor() {
		// Core and maximum size are equal, so the unbounded queue never adds a fourth thread; a
		// fourth job submitted while three run simply waits.
		threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new JobThreadFactory());
		// 空闲时线程会退出，不让进程一直留着后台线程
		threadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	public static JobExecutor getInstance() {
		return INSTANCE;
	}

	/**
	 * 在后台线程里执行 runnable
	 */
	@Override
	public void execute(Runnable runnable) {
		if (runnable == null) {
			throw new IllegalArgumentException("Runnable to execute cannot be null");
		}
		threadPoolExecutor.execute(runnable);
	}

	private static class JobThreadFactory implements ThreadFactory {
		private final AtomicInteger counter = new AtomicInteger();

		@Override
		public Thread newThread(Runnable runnable) {
			// The counter is never reset, so threads recreated after an idle timeout get new
			// numbers, such as job_executor_3 after _0 to _2.
			Thread thread = new Thread(runnable, "job_executor_" + counter.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	}
}
