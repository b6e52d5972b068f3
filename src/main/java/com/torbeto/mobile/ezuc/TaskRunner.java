package com.torbeto.mobile.ezuc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another off the main thread and hands each result to its Callback on the
 * main thread. After onDestroy() no result is delivered. A task that throws delivers nothing.
 */
public class TaskRunner {

    public interface Callback<T> {
        void onComplete(T result);
    }

    // one worker, whose thread ends when idle: a runner that is never destroyed keeps no thread
    private final ThreadPoolExecutor mExecutor =
            new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mDestroyed;

    public <T> void executeAsync(Callable<T> callable, Callback<T> callback) {
        mExecutor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                Log.e("TaskRunner", "task failed: " + callable.getClass().getSimpleName(), e);
                return;
            }
            mHandler.post(() -> {
                if (!mDestroyed) {
                    callback.onComplete(result);
                }
            });
        });
    }

    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
    }
}
