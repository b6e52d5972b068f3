package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Counts the unread messages of one room, or of all rooms when the room jid is null. */
public class MsgUnreadCountTask implements Callable<Integer> {
    private final Context mCtx;
    private final String mRoomJid;

    public MsgUnreadCountTask(Context ctx, String roomJid) {
        mCtx = ctx.getApplicationContext();
        mRoomJid = roomJid;
    }

    @Override
    public Integer call() {
        int count = 0;
        for (int n : UCDBMessage.countNotReadMsgForAllRooms(mCtx, mRoomJid == null ? null : Collections.singleton(mRoomJid),
                PreferencesUtil.getUserJid(mCtx)).values()) {
            count += n;
        }
        return count;
    }
}
