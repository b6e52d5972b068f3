package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.ChagMsgPlayedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgReadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Sends the queued read and played marks of messages (remote marks 3 chat read, 9 chat played,
 * 1 and 2 recording and voicemail read) while logged in: when a login resumes it and each time
 * messages are marked read or played. Suspended from a closed link until the next login.
 */
public class ChatMsgQueueController extends ControllerThread {
    private static final int[] MARK_TYPES = {3, 9, 1, 2};
    private static ChatMsgQueueController sInstance;
    private final Context mCtx;

    private ChatMsgQueueController(Context ctx) {
        super("ChatMsgQueueController", !WebAgent.isLogin);
        mCtx = ctx;
        EventBus.getDefault().register(this);
        start();
    }

    public static synchronized ChatMsgQueueController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChatMsgQueueController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void stopInstance() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public static synchronized void suspendInstance(boolean suspend) {
        if (sInstance != null) {
            sInstance.setSuspended(suspend);
        }
    }

    @Subscribe
    public void onMessage(ChatMsgReadEvent event) {
        wake();
    }

    @Subscribe
    public void onMessage(ChagMsgPlayedEvent event) {
        wake();
    }

    @Override
    void work() {
        for (int type : MARK_TYPES) {
            SyncRemoteMarkTask.sendMarks(mCtx, type);
        }
    }
}
