package com.android.base.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs the task on the shared background executor.
     */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
