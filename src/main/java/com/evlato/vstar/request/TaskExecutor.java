/*
 * Holds one lazily created thread pool for RequestTask. It keeps 10 core threads and queues up to
 * 15 tasks, then grows to 100 threads. Once all 100 are busy and the queue is full, the oldest
 * queued task is dropped, and its handler is never called.
 */
package com.evlato.vstar.request;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance = null;

    private ArrayBlockingQueue queue;
    private AbstractExecutorService executor;

    public TaskExecutor() {
        queue = new ArrayBlockingQueue<Runnable>(15);
        executor = new ThreadPoolExecutor(10, 100, 15, TimeUnit.SECONDS, queue,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static TaskExecutor getInstance() {
        if (null == instance) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

}
