/*
 * Server lists reach addEvent, which queues them on one worker so they are applied in arrival
 * order. apply writes each entry into ContactManager's phone states or the message table, then
 * posts EventBus notices so screens refresh. If a list fails to parse, it is logged and the rest
 * of it is skipped, but entries already applied stay.
 */
package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies large server lists off the connection's thread, one after another. Kinds: 4 the
 * employees' phone states [{"id":empId,"status":"MOBILE"}...] (then tag 4017 with the employee
 * ids), 7 the locations' phone states [{"jid":...,"status":...}...] (then tag 4018 with the jids),
 * 6 the ids of the user's unread chat events (messages of others are unread exactly when listed,
 * except those with a read mark still queued; then the message lists and the badge refresh).
 */
public class EventController {
    private static EventController sInstance;
    private final Context mCtx;
    /**
     * One thread keeps lists in order, so a later state list always overwrites an earlier one.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private EventController(Context ctx) {
        mCtx = ctx;
    }

    public static synchronized EventController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventController(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addEvent(JSONArray data, int kind) {
        mExecutor.execute(() -> {
            try {
                apply(data, kind);
            }
            catch (JSONException | RuntimeException e) {
                // Without this catch, the exception would reach Android's default uncaught
                // handler, which ends the process.
                Log.e("EventController", "kind " + kind + " not applied: " + e, e);
            }
        });
    }

    private void apply(JSONArray data, int kind) throws JSONException {
        if (data == null) {
            return;
        }
        if (kind == 4 || kind == 7) {
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String status = item.getString("status");
                if (kind == 4) {
                    String empId = String.valueOf(item.getLong("id"));
                    ContactManager.setPhoneEmpStatus(empId, status);
                    keys.add(empId);
                }
                else {
                    String jid = item.getString("jid");
                    ContactManager.setPhoneLocStatus(jid, status);
                    keys.add(jid);
                }
            }
            // Posted once, after the whole list: [{"id":7,"status":"MOBILE"}] sets employee "7"
            // and posts tag 4017 with ["7"].
            EventBus.getDefault().post(new EventBusMessage(kind == 4 ? 4017 : 4018, keys));
        }
        else if (kind == 6) {
            Set<Long> unread = new HashSet<>();
            for (int i = 0; i < data.length(); i++) {
                unread.add(data.getLong(i));
            }
            // Queued read marks (type 3) are not yet on the server, so it still lists those events
            // as unread. For example, the server sends {5,6} while mark 6 is queued, and only 5
            // stays unread.
            for (String readMark : UCDBRemoteMark.getRemoteMarks(mCtx, 3)) {
                unread.remove(Long.valueOf(readMark));
            }
            // The user's jid lets the table tell the user's own messages from others'.
            UCDBMessage.applyUnreadEventIds(mCtx, unread, PreferencesUtil.getUserJid(mCtx));
            EventBus.getDefault().post(new ChatMsgChangedEvent());
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
            EventBus.getDefault().post(new EventBusMessage(8104));
        }
    }
}
