package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.util.Log;

/**
 * A one-off background task: a thread that the caller adds to TaskController and starts. A failure
 * is logged and ends the task; nothing escapes the thread.
 */
abstract class BaseTask extends Thread {
    final Context mCtx;

    BaseTask(Context ctx) {
        mCtx = ctx.getApplicationContext();
        setName(getClass().getSimpleName());
    }

    @Override
    public final void run() {
        try {
            runTask();
        }
        catch (Exception e) {
            Log.e(getName(), "failed: " + e, e);
        }
    }

    abstract void runTask() throws Exception;
}
