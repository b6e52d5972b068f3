/*
 * Loads bulletin headers from the local bulletin database as a Callable, so an executor can run
 * the query off the calling thread; the mode picks one of three queries: unread, marked, or
 * keyword search.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.content.Context;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;

import java.util.List;
import java.util.concurrent.Callable;

public class BulletinTask implements Callable<List<LiteBulletinHeader>> {

    private final String mSearchKey;
    private final FragmentBulletin.Mode mMode;
    private final Context mCtx;

    public BulletinTask(Context ctx, FragmentBulletin.Mode mode, String searchKey) {
        // Keeps the application context rather than the one passed in, so a pending task holds no
        // reference to the caller's context.
        this.mCtx = ctx.getApplicationContext();
        this.mSearchKey = searchKey;
        this.mMode = mode;
    }

    @Override
    public List<LiteBulletinHeader> call() {

        if (this.mMode == FragmentBulletin.Mode.Unread) {
            return UCDBBulletin.getBulletinListByUnread(this.mCtx);
        } else if (this.mMode == FragmentBulletin.Mode.Mark) {
            return UCDBBulletin.getBulletinListByMarked(this.mCtx);
        } else {
            // Every mode other than Unread and Mark lands here, and only this branch reads the
            // search key.
            return UCDBBulletin.getBulletinList(this.mCtx, this.mSearchKey);
        }
    }
}
