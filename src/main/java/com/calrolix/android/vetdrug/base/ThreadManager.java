/*
 * Lazily builds one process-wide executor and hands out a thin wrapper around it; getNormalPool is
 * synchronized, so concurrent first calls create only one pool.
 */
package com.calrolix.android.vetdrug.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for network and database work off the main thread.
 */
public class ThreadManager {
    private static ThreadPoolProxy mNormalPool;

    public static synchronized ThreadPoolProxy getNormalPool() {
        if (mNormalPool == null) {
            // With an unbounded LinkedBlockingQueue the executor never grows past its 3 core
            // threads, because extra tasks wait in the queue; the maximum of 5 and the 5000 ms
            // keep-alive never take effect.
            mNormalPool = new ThreadPoolProxy(3, 5, 5000);
        }
        return mNormalPool;
    }

    public static class ThreadPoolProxy {
        private final ThreadPoolExecutor mExecutor;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        public void execute(Runnable task) {
            // Null tasks are dropped.
            if (task != null) {
                mExecutor.execute(task);
            }
        }
    }
}
