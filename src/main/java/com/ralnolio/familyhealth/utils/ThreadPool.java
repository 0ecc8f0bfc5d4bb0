package com.ralnolio.familyhealth.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池，内存紧张时释放
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();
    private ExecutorService executor;

    public static ThreadPool getInstance() {
        return instance;
    }

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(task);
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
