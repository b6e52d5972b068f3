package com.torbeto.mobile.ezuc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendFileTask;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.ReaderCountBean;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgRecallEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.NotificationPopUpEvent;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies chat events to the local messages. A chat event is
 * {"id":chatEventId,"type":"MESSAGE"|"RECALL","packetId","fromJid","toJid","msgType",
 * "data":{"timestamp","content","title","fileName","fileSize","mimeType","fileDownloadUrl",
 * "duration","extraMsgInfo","props","lazyContent"}}; toJid is the receiver or the room.
 * Messages are stored as ContentValues whose keys are the Message fields plus packetId,
 * chatEventId, read and duration.
 */
public class ChatEventManager {
    private static final String TAG = "ChatEventManager";

    /**
     * Stores a new message, confirms one this client sent (its packetId is known: status "S"), or
     * recalls one. Old events (history paging) are stored as read and raise no notice. The map
     * holds the packetIds already handled since the last history sync, so an event queued during
     * paging and met again in a page is applied once.
     */
    public static void processChatEventLocal(Context ctx, JSONObject event, boolean isOld,
            ConcurrentHashMap<String, ReaderCountBean> handledMap) {
        try {
            String packetId = event.optString("packetId", null);
            if (packetId == null) {
                Log.w(TAG, "no packetId: " + event);
                return;
            }
            if ("RECALL".equals(event.optString("type"))) {
                ChatRoomManager.recallMsg(ctx, packetId);
                ChatMsgRecallEvent recallEvent = new ChatMsgRecallEvent();
                recallEvent.setPacketId(packetId);
                EventBus.getDefault().post(recallEvent);
                return;
            }
            if (handledMap.putIfAbsent(packetId, new ReaderCountBean()) != null) {
                return;
            }
            String myJid = PreferencesUtil.getUserJid(ctx);
            String fromJid = event.getString("fromJid");
            String toJid = event.getString("toJid");
            String roomJid = JidUtil.isChatConfJid(toJid) || fromJid.equals(myJid) ? toJid : fromJid;
            long chatEventId = event.optLong("id", -1L);
            Message local = UCDBMessage.findMsgByPacketId(ctx, packetId);
            if (local != null) {
                if (chatEventId != -1L) {
                    UCDBMessage.updateChatMsgChatEventId(ctx, packetId, chatEventId);
                }
                if ("N".equals(local.getStatus())) {
                    ChatRoomManager.updateMsgStatus(ctx, packetId, "S");
                    ChatMsgStatusChangedEvent statusEvent = new ChatMsgStatusChangedEvent();
                    statusEvent.setChatRoomJid(roomJid);
                    statusEvent.setPacketId(packetId);
                    statusEvent.setMsgStatus("S");
                    EventBus.getDefault().post(statusEvent);
                }
                return;
            }
            JSONObject data = event.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            boolean mine = fromJid.equals(myJid);
            ContentValues values = new ContentValues();
            values.put("packetId", packetId);
            values.put("chatEventId", chatEventId);
            values.put("chatRoomJid", roomJid);
            values.put("fromJid", fromJid);
            values.put("toJid", toJid);
            values.put("msgType", event.optInt("msgType", 0));
            values.put("title", data.optString("title", null));
            values.put("content", data.optString("content", null));
            values.put("lazyContent", data.optBoolean("lazyContent", false));
            values.put("props", data.has("props") ? data.get("props").toString() : null);
            values.put("status", mine ? "S" : "R");
            values.put("serverTime", data.optLong("timestamp", System.currentTimeMillis()));
            values.put("read", mine || isOld);
            values.put("played", mine);
            values.put("mimeType", data.optString("mimeType", null));
            values.put("fileName", data.optString("fileName", null));
            values.put("fileSize", data.optLong("fileSize", 0L));
            values.put("fileDownloadURL", data.optString("fileDownloadUrl", null));
            values.put("duration", data.optLong("duration", 0L));
            values.put("extraMsgInfo", data.optString("extraMsgInfo", null));
            UCDBMessage.addChatMsg(ctx, values);
            if (isOld) {
                return;
            }
            EventBus.getDefault().post(new ChatMsgChangedEvent());
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
            if (!mine) {
                LiteContact sender = ContactManager.getContact(ctx, fromJid);
                String title = sender != null ? ContactManager.getContactShortName(ctx, sender) : JidUtil.convertKey(fromJid);
                String text = values.getAsString("fileName") != null ? values.getAsString("fileName") : values.getAsString("content");
                EventBus.getDefault().post(new NotificationPopUpEvent(roomJid, null, title, text,
                        UserDatabaseManager.isShowContent(ctx), false, false));
            }
        }
        catch (Exception e) {
            Log.e(TAG, "chat event not applied: " + event, e);
        }
    }

    /** Fills in the content of a message stored without it (lazyContent). */
    public static void processChatEventDetails(Context ctx, JSONObject event) {
        String packetId = event.optString("packetId", null);
        JSONObject data = event.optJSONObject("data");
        if (packetId == null || data == null || !data.has("content")) {
            return;
        }
        UCDBMessage.updateChatMsgContent(ctx, packetId, data.optString("content"));
        EventBus.getDefault().post(new ChatMsgChangedEvent());
    }

    /**
     * Stores the file message this user sends to one receiver, before it goes out: status "N"
     * (sending) or "UPLOADING".
     */
    public static void addOutgoingFileMsg(Context ctx, ChatReceiver receiver, ChatSendFileTask task,
            String localPath, String status) {
        String myJid = PreferencesUtil.getUserJid(ctx);
        ContentValues values = new ContentValues();
        values.put("packetId", receiver.getPacketId());
        values.put("chatEventId", -1L);
        values.put("chatRoomJid", receiver.getReceiverJid());
        values.put("fromJid", myJid);
        values.put("toJid", receiver.getReceiverJid());
        values.put("msgType", task.getMsgType());
        values.put("content", task.getContent());
        values.put("status", status);
        values.put("serverTime", System.currentTimeMillis());
        values.put("read", true);
        values.put("played", true);
        values.put("mimeType", task.getMimeType());
        values.put("fileName", task.getFileName());
        values.put("fileSize", task.getFileSize());
        values.put("fileDownloadURL", task.getFileDownloadUrl());
        values.put("fileLocalPathToFetch", localPath);
        values.put("duration", task.getDuration());
        values.put("extraMsgInfo", task.getFileExtraInfo());
        UCDBMessage.addChatMsg(ctx, values);
        EventBus.getDefault().post(new ChatMsgChangedEvent());
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
    }
}
