package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches the content of messages stored without it (the lite event log sends chat events
 * without their text): while logged in, after each history page (tag 8202) and each
 * change of the messages, the event ids of such messages are asked for in batches of 50
 * (chat.getChatEventList), each id once per link; the reply fills the messages in.
 */
public class ChatEventDownloadController extends ControllerThread {
    private static final int BATCH = 50;
    private static ChatEventDownloadController sInstance;
    private final Context mCtx;
    private final Set<Long> mAsked = new HashSet<>();

    private ChatEventDownloadController(Context ctx) {
        super("ChatEventDownloadController", !WebAgent.isStaticConnected());
        mCtx = ctx;
        EventBus.getDefault().register(this);
        start();
    }

    public static synchronized ChatEventDownloadController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChatEventDownloadController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void suspendInstance(boolean suspend) {
        if (sInstance != null) {
            if (suspend) {
                synchronized (sInstance.mAsked) {
                    // requests of a closed link got no reply
                    sInstance.mAsked.clear();
                }
            }
            sInstance.setSuspended(suspend);
        }
    }

    @Subscribe
    public void onMessage(EventBusMessage event) {
        if (event.getTag() == 8202) {
            wake();
        }
    }

    @Subscribe
    public void onMessage(ChatMsgChangedEvent event) {
        wake();
    }

    @Override
    void work() {
        if (!WebAgent.isLogin) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        synchronized (mAsked) {
            for (Long id : UCDBMessage.findLazyContentEventIds(mCtx)) {
                if (mAsked.add(id)) {
                    ids.add(id);
                }
            }
        }
        WebAgent webAgent = WebAgent.getInstance(mCtx);
        for (int i = 0; i < ids.size(); i += BATCH) {
            webAgent.getChatEventList(StringUtils.join(ids.subList(i, Math.min(i + BATCH, ids.size())), ","));
        }
    }
}
