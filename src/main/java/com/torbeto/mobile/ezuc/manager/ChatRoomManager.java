package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ChagMsgPlayedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgReadEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.UUID;

/**
 * Rooms and the state of their messages. Changes the server must learn of are queued as remote
 * marks, which the sync task sends.
 */
public class ChatRoomManager {
    /** This client's resource, telling its session apart from the user's other devices. */
    private static final String RESOURCE = "android_" + UUID.randomUUID().toString().replace("-", "");

    public static String getResource() {
        return RESOURCE;
    }

    /** The stored room, or one made from its id when it is not stored. */
    public static ChatRoomInfo getChatRoom(Context ctx, String jid) {
        return UCDBChatRoom.getChatRoomsByContactJids(ctx, Collections.singleton(jid)).get(0);
    }

    /** Stores a room the user joined, with the user as a member. */
    public static void createRoomForSelfJoin(Context ctx, String roomJid) {
        ChatRoomInfo info = new ChatRoomInfo();
        info.setChatRoomId(roomJid);
        info.setType(UCDBChatRoom.getChatRoomType(roomJid));
        UCDBChatRoom.addChatRoom(ctx, info);
        UCDBChatRoom.addChatRoomMember(ctx, roomJid, PreferencesUtil.getUserJid(ctx));
    }

    public static void clearChatMsg(Context ctx, String roomJid) {
        UCDBMessage.deleteMsgsByRoom(ctx, roomJid);
    }

    public static void recallMsg(Context ctx, String packetId) {
        UCDBMessage.updateMsgRecalled(ctx, packetId);
    }

    public static void updateMsgStatus(Context ctx, String packetId, String status) {
        UCDBMessage.updateChatMsgStatus(ctx, packetId, status);
    }

    /** Stores the status and tells the screens, with errorMsg as the reason. */
    public static void updateMessageStatusWithEvent(Context ctx, String roomJid, String packetId, String errorMsg, String status) {
        UCDBMessage.updateChatMsgStatus(ctx, packetId, status);
        ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
        event.setChatRoomJid(roomJid);
        event.setPacketId(packetId);
        event.setMsgStatus(status);
        event.setErrorMsg(errorMsg);
        EventBus.getDefault().post(event);
    }

    /** Sends and uploads cut off by the end of the last run are failed ones now. */
    public static void markSendinMsgAsError(Context ctx) {
        UCDBMessage.updateAllMsgStatus(ctx, "N", "E");
        UCDBMessage.updateAllMsgStatus(ctx, "UPLOADING", "UPLOAD_FAILED");
    }

    /**
     * Marks the message played and queues the server's marks: chat played (9) by event id, and
     * for a voicemail or recording also its read mark (2 or 1) by its server id.
     */
    public static void markMsgAsPlayed(Context ctx, Message msg) {
        UCDBMessage.updateMsgPlayed(ctx, msg.getId());
        msg.setPlayed(true);
        if (msg.getChatEventId() > 0) {
            UCDBRemoteMark.addRemoteMark(ctx, 9, msg.getChatEventId());
        }
        VoiceItem item = VoicemailManager.getVoiceItemByMessage(ctx, msg);
        if (item != null && item.getId() > 0) {
            UCDBRemoteMark.addRemoteMark(ctx, item.isRecording() ? 1 : 2, item.getId());
        }
        EventBus.getDefault().post(new ChagMsgPlayedEvent());
    }

    /** Marks the room's messages read, queues a chat read mark (3) for each and tells the screens. */
    public static void markRoomMsgAsRead(Context ctx, String roomJid) {
        for (Long eventId : UCDBMessage.markRoomMsgAsRead(ctx, roomJid, PreferencesUtil.getUserJid(ctx))) {
            UCDBRemoteMark.addRemoteMark(ctx, 3, eventId);
        }
        EventBus.getDefault().post(new ChatMsgReadEvent(roomJid));
    }
}
