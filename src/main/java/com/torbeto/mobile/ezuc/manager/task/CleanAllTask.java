package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.util.CleanUtil;

import java.util.concurrent.Callable;

/**
 * Wipes what this device keeps of the user: the session and sync settings, the local database,
 * the user's files and the login page's background and logo (CleanUtil.cleanAllData).
 */
public class CleanAllTask implements Callable<Void> {
    private final Context mCtx;

    public CleanAllTask(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public Void call() {
        CleanUtil.cleanAllData(mCtx);
        return null;
    }
}
