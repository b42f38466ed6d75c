/*
 * Runs posted work on a background HandlerThread that the static initializer starts, and falls
 * back to the initializing thread's looper if none is returned. An AsyncHandlerTask marked
 * single-time is queued only if its tag has not been seen before.
 */
package com.talletia.cn.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AsyncHandler {
    private static final HandlerThread HANDLER_THREAD = new HandlerThread("AsyncHandler");

    //private constuctor
    private AsyncHandler() {
    }

    private static Handler HANDLER;

    static {
        HANDLER_THREAD.start();
        Looper l = HANDLER_THREAD.getLooper();
        if (l != null) {
            HANDLER = new Handler(HANDLER_THREAD.getLooper());
        } else {
            // when l get null, use ui thread
            Log.d(Utils.TAG, "use UI thread.");
            HANDLER = new Handler();
        }
    }

    public static void post(AsyncHandlerTask handlerTask) {
        // TASK_TAGS.add returns false for a tag already present, and nothing here removes tags, so
        // a repeated single-time tag is dropped for the life of the process.
        if (!handlerTask.isSingleTimeTask() ||
                (handlerTask.isSingleTimeTask()
                        && TASK_TAGS.add(handlerTask.getTaskTag()))) {
            HANDLER.post(handlerTask.getRunnable());
        }
    }

    public static void post(Runnable r) {
        HANDLER.post(r);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    private final static Set<String> TASK_TAGS = ConcurrentHashMap.newKeySet();
}
