/*
 * Runs background tasks on one shared cached thread pool, which is created on the first execute
 * and again after each release.
 */
package com.ralnolio.familyhealth.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务（网络请求等）线程池，内存紧张时释放，下次使用时重建
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();
    private ExecutorService executor;

    public static ThreadPool getInstance() {
        return instance;
    }

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "thread-pool");
                    // Daemon threads do not keep the process alive on their own.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        executor.execute(task);
    }

    public synchronized void release() {
        if (executor != null) {
            // shutdown lets tasks already submitted finish; clearing the field makes the next
            // execute build a fresh pool.
            executor.shutdown();
            executor = null;
        }
    }
}
