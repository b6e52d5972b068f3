package com.torbeto.mobile.ezuc.manager;

import android.content.Context;
import android.util.Log;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendFileTask;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.ReaderCountBean;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgRecallEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.NotificationMissCallPopUpEvent;
import com.torbeto.mobile.ezuc.event.NotificationPopUpEvent;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MsgUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies chat events to the local messages. A chat event is
 * {"id":chatEventId,"type":"MESSAGE"|"RECALL","packetId","fromJid","toJid","msgType",
 * "data":{"timestamp","content","title","fileName","fileSize","mimeType","fileDownloadUrl",
 * "extraMsgInfo","props","lazyContent","hasMe"}}; toJid is the receiver or the room.
 */
public class ChatEventManager {
    private static final String TAG = "ChatEventManager";

    /**
     * Stores a new message, confirms one this client sent (its packetId is known: status "S"), or
     * recalls one. The server sends each message back to the sender's own sessions too, which is
     * how a sent message is known to be stored. Old events (history paging) are stored as read and
     * raise no notice. The map holds the packetIds already handled since the last history sync, so
     * an event queued during paging and met again in a page is applied once.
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
            // -1: an event the server does not keep; stored as 0, "no event id"
            long chatEventId = Math.max(0L, event.optLong("id", 0L));
            Message local = UCDBMessage.findMsgByPacketId(ctx, packetId);
            if (local != null) {
                if (chatEventId > 0L) {
                    UCDBMessage.updateChatMsgChatEventId(ctx, packetId, chatEventId);
                    UCDBMessage.updateChatMsgSyncEventId(ctx, packetId, chatEventId);
                }
                // sent ("N"), or given up as failed ("E") before the server's copy came back
                if ("N".equals(local.getStatus()) || "E".equals(local.getStatus())) {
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
            Message msg = new Message();
            msg.setPacketId(packetId);
            msg.setChatEventId(chatEventId);
            msg.setSyncEventId(chatEventId);
            msg.setChatRoomJid(roomJid);
            msg.setFromJid(fromJid);
            msg.setToJid(toJid);
            msg.setMsgType(event.optInt("msgType", 0));
            msg.setTitle(data.optString("title", null));
            msg.setContent(data.optString("content", null));
            msg.setLazyContent(data.optBoolean("lazyContent", false));
            msg.setProps(data.has("props") ? data.get("props").toString() : null);
            msg.setStatus(mine ? "S" : "R");
            msg.setServerTime(data.optLong("timestamp", System.currentTimeMillis()));
            msg.setRead(mine || isOld);
            msg.setPlayed(mine);
            msg.setHasMe(data.optBoolean("hasMe", false));
            msg.setMimeType(data.optString("mimeType", null));
            msg.setFileName(data.optString("fileName", null));
            msg.setFileSize(data.optLong("fileSize", 0L));
            msg.setFileDownloadURL(data.optString("fileDownloadUrl", null));
            msg.setExtraMsgInfo(data.optString("extraMsgInfo", null));
            addMessage(ctx, msg);
            if (isOld) {
                return;
            }
            EventBus.getDefault().post(new ChatMsgChangedEvent());
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
            if (!mine) {
                LiteContact sender = ContactManager.getContact(ctx, fromJid);
                // a sender who is no contact: a trunk's number follows "_@@_" ("1_@@_0277310458")
                String title = sender != null ? ContactManager.getContactShortName(ctx, sender)
                        : fromJid.contains("_@@_") ? fromJid.split("_@@_")[1] : JidUtil.convertKey(fromJid);
                String text = msg.getFileName() != null ? msg.getFileName() : msg.getContent();
                // a call record of a missed call, by its status as its bubble reads it
                String callStatus = msg.getMsgType() == 221 || msg.getMsgType() == 222 ? MsgUtil.getCallStatus(ctx, msg) : null;
                if (ctx.getString(R.string.call_status_miss).equals(callStatus)) {
                    EventBus.getDefault().post(new NotificationMissCallPopUpEvent(roomJid, null, title, callStatus,
                            UserDatabaseManager.isShowContent(ctx), false, false));
                }
                else {
                    EventBus.getDefault().post(new NotificationPopUpEvent(roomJid, null, title, text,
                            UserDatabaseManager.isShowContent(ctx), false, false));
                }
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
        Message msg = UCDBMessage.findMsgByPacketId(ctx, packetId);
        if (msg == null || !msg.isLazyContent()) {
            return;
        }
        // stored again with its content: the table has no update of the content alone
        UCDBMessage.deleteMsg(ctx, msg.getId());
        msg.setContent(data.optString("content"));
        msg.setLazyContent(false);
        UCDBMessage.addMessage(ctx, msg);
        EventBus.getDefault().post(new ChatMsgChangedEvent());
    }

    /** Stores the message, and its room when the room is new. */
    private static void addMessage(Context ctx, Message msg) {
        ChatRoomInfo room = new ChatRoomInfo();
        room.setChatRoomId(msg.getChatRoomJid());
        room.setType(UCDBChatRoom.getChatRoomType(msg.getChatRoomJid()));
        UCDBChatRoom.addChatRoom(ctx, room);
        UCDBMessage.addMessage(ctx, msg);
    }

    /**
     * Stores the file message this user sends to one receiver, before it goes out: status "N"
     * (sending) or "UPLOADING".
     */
    public static void addOutgoingFileMsg(Context ctx, ChatReceiver receiver, ChatSendFileTask task,
            String localPath, String status) {
        Message msg = new Message();
        msg.setPacketId(receiver.getPacketId());
        msg.setChatRoomJid(receiver.getReceiverJid());
        msg.setFromJid(PreferencesUtil.getUserJid(ctx));
        msg.setToJid(receiver.getReceiverJid());
        msg.setMsgType(task.getMsgType());
        msg.setContent(task.getContent());
        msg.setStatus(status);
        msg.setServerTime(System.currentTimeMillis());
        msg.setRead(true);
        msg.setPlayed(true);
        msg.setMimeType(task.getMimeType());
        msg.setFileName(task.getFileName());
        msg.setFileSize(task.getFileSize());
        msg.setFileDownloadURL(task.getFileDownloadUrl());
        msg.setFileLocalPathToFetch(localPath);
        msg.setExtraMsgInfo(task.getFileExtraInfo());
        addMessage(ctx, msg);
        EventBus.getDefault().post(new ChatMsgChangedEvent());
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
    }
}
