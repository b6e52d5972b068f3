/*
 * Puts the bulletin table's unread count in a Callable, so an executor can compute it off the
 * calling thread.
 */
package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.db.UCDBBulletin;

import java.util.concurrent.Callable;

/** Counts the unread bulletins. */
public class BadgeBulletinUnreadCountTask implements Callable<Integer> {
    private final Context mCtx;

    public BadgeBulletinUnreadCountTask(Context ctx) {
        // Keeps only the application context, so a queued task holds no activity.
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public Integer call() {
        return UCDBBulletin.countBulletinUnread(mCtx);
    }
}
