/*
 * Shared scheduled pool with four core worker threads, for one-off tasks through exec and periodic
 * tasks through scheduleAtFixedRate.
 */
package com.quanetia.patch.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 共用线程池
 */
public class ThreadExecutor {

    private static final ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(4, r -> {
        Thread thread = new Thread(r, "patch-worker");
        // Daemon threads mean pending or periodic tasks do not keep the JVM alive once the other
        // threads end.
        thread.setDaemon(true);
        return thread;
    });

    public static void exec(Runnable task) {
        pool.execute(task);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
        return pool.scheduleAtFixedRate(task, delay, period, unit);
    }
}
