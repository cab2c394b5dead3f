/*
 * Hands out two process-wide executors, each created lazily on first request and then reused: an
 * unbounded cached pool, or a pool fixed at MAX_THREAD_COUNT threads.
 */
package com.garrobex.xutils3lib.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppThreadPool {

    /** 线程池最大线程数 */
    private static final int MAX_THREAD_COUNT = 5;
    /** Cached 线程池 */
    private static ExecutorService mCached;
    /** Fixed 线程池 */
    private static ExecutorService mFixed;

    /**
     * The method is synchronized on the class, so two first callers cannot each create a pool;
     * true selects the cached pool, false the fixed one.
     */
    public synchronized static ExecutorService getTheadPool(boolean isCached) {
        ExecutorService result;
        if (isCached) {
            if (mCached == null) {
                mCached = Executors.newCachedThreadPool();
            }
            result = mCached;
        } else {
            if (mFixed == null) {
                mFixed = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
            }
            result = mFixed;
        }
        return result;
    }

}
