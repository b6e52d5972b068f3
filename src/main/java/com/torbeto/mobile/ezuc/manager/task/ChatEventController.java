package com.torbeto.mobile.ezuc.manager.task;

import android.util.Log;

import com.torbeto.mobile.ezuc.callback.WebCallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies live chat events and read, played and reader-count changes on one thread, in the order
 * they came, through the connection's callback (processChatEvent, processDataChangedEvent). While
 * inactive (from a login until its old-history paging ends) they are held back; a held chat event
 * that a history page brought too is dropped (unqueueChatEvent), and active() applies the rest.
 */
public class ChatEventController {
    private static ChatEventController sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<Item> mHeld = new ArrayList<>();
    private WebCallBack mCallback;
    private boolean mActive;

    private static final class Item {
        final boolean chatEvent;
        final JSONObject data;

        Item(boolean chatEvent, JSONObject data) {
            this.chatEvent = chatEvent;
            this.data = data;
        }
    }

    /** The controller, applying through callback (the connection's listener) from now on. */
    public static synchronized ChatEventController getInstance(WebCallBack callback) {
        if (sInstance == null) {
            sInstance = new ChatEventController();
        }
        synchronized (sInstance) {
            sInstance.mCallback = callback;
        }
        return sInstance;
    }

    public synchronized boolean isActive() {
        return mActive;
    }

    public synchronized void active() {
        mActive = true;
        for (Item item : mHeld) {
            apply(item);
        }
        mHeld.clear();
    }

    public synchronized void deactive() {
        mActive = false;
    }

    public synchronized void addChatEvent(JSONObject event) {
        add(new Item(true, event));
    }

    public synchronized void queueChatEvent(JSONObject event) {
        mHeld.add(new Item(true, event));
    }

    /** A CHAT_EVENT_READ, CHAT_EVENT_PLAYED or CHAT_READER_COUNT change. */
    public synchronized void addDataChangedEvent(JSONObject data) {
        add(new Item(false, data));
    }

    /** Drops the held copy (same packetId) of a chat event that a history page has applied. */
    public synchronized void unqueueChatEvent(JSONObject event) {
        String packetId = event.optString("packetId", null);
        if (packetId != null) {
            mHeld.removeIf(item -> item.chatEvent && Objects.equals(packetId, item.data.optString("packetId", null)));
        }
    }

    private void add(Item item) {
        if (mActive) {
            apply(item);
        }
        else {
            mHeld.add(item);
        }
    }

    private void apply(Item item) {
        WebCallBack callback = mCallback;
        mExecutor.execute(() -> {
            try {
                if (item.chatEvent) {
                    callback.processChatEvent(item.data);
                }
                else {
                    callback.processDataChangedEvent(item.data);
                }
            }
            catch (RuntimeException e) {
                Log.e("ChatEventController", "not applied: " + item.data, e);
            }
        });
    }
}
