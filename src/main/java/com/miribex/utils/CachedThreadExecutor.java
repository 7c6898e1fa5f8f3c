package com.miribex.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cached thread pool for the ad layer's background work.
 */
public class CachedThreadExecutor {

    private static ExecutorService executor;

    /**
     * synchronized, so concurrent first calls still create only one pool.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
