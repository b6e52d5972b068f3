package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.concurrent.Callable;

/**
 * The counts behind the launcher badge: {unread messages, unread bulletins, unread received
 * faxes, 1 while a punch reminder is pending else 0}.
 */
public class BadgeUnreadCountTask implements Callable<int[]> {
    private final Context mCtx;

    public BadgeUnreadCountTask(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public int[] call() {
        return new int[]{new MsgUnreadCountTask(mCtx, null).call(), UCDBBulletin.countBulletinUnread(mCtx),
                UCDBFaxDoc.lastFaxInUnread(mCtx), PreferencesUtil.getBoolean(mCtx, "PUNCH_REMINDER_FLAG", false) ? 1 : 0};
    }
}
