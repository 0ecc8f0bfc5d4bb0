/*
 * Installs a process-wide default handler for uncaught exceptions. It first passes the thread and
 * throwable to the given ExceptionHandler, then hands them to whatever default handler was set
 * before install ran.
 */
package com.ralnolio.familyhealth;

/**
 * 接管未捕获的线程异常：先交给 ExceptionHandler 上报，再交回系统原有的处理
 */
public final class Cockroach {

    public interface ExceptionHandler {
        void handleException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static void install(final ExceptionHandler exceptionHandler) {
        // The earlier handler is captured before it is replaced so it can still run afterwards.
        // Calling install twice therefore chains both callbacks in front of the original handler.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    exceptionHandler.handleException(thread, throwable);
                } finally {
                    // With no earlier handler, the callback is the only thing that runs.
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        });
    }
}
