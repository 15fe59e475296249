/*
 * Runs background jobs, mainly image loads, on a shared pool of two threads whose queue gives out
 * the newest waiting job first. Results reach views through a Handler bound to the main looper.
 * getInstance creates one instance lazily and returns that same executor whatever QueueType it is
 * given.
 */
package com.meltevia.sdk.common.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.meltevia.sdk.utils.LogUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker queue for background work such as loading images. LIFO runs the newest queued task first.
 */
public final class TaskExecutor {

    public enum QueueType {
        LIFO
    }

    private static TaskExecutor instance;
    private final ThreadPoolExecutor executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        // Overriding offer to insert at the head turns the deque into a stack: ThreadPoolExecutor
        // queues through offer and its workers take from the head, so if A and then B are waiting,
        // B runs first.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable task) {
                return offerFirst(task);
            }
        };
        // Core and maximum are both 2, so at most two jobs run at once and the rest wait in the
        // deque; the 30-second keep-alive only applies to threads beyond the core count, and there
        // are none.
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, queue);
    }

    public static TaskExecutor getInstance(QueueType type) {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /** Loads a file:// or http(s) image and sets it on the view on the main thread. */
    public void loadImage(final String url, final ImageView target) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = url.startsWith("file://") ? new FileInputStream(url.substring(7))
                            : new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and then nothing is
                    // posted; the bitmap is set through a post because an ImageView may only be
                    // touched on the main thread.
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                target.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an I/O error, is only logged, and
                    // the view keeps its current image.
                    LogUtils.e("image not loaded: " + url + " " + e);
                }
            }
        });
    }
}
