package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ChatRemoveFromChatRoomEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one room's info from the multiChat.getOneRoomNew reply {"roomJid","subject","members":[jids]}
 * (members only when asked for; the request's para, echoed, names the room too): its name (none
 * for the placeholder subject "-subject-") and members, then clears its refresh mark and posts tag
 * 8503 with the room jid. A group room whose members no longer include the user also posts
 * ChatRemoveFromChatRoomEvent.
 */
public class UpdateSingleChatRoomInfoTask extends BaseTask {
    private final JSONObject mRoomInfo;
    private final JSONObject mPara;

    public UpdateSingleChatRoomInfoTask(Context ctx, JSONObject roomInfo, JSONObject para) {
        super(ctx);
        mRoomInfo = roomInfo != null ? roomInfo : new JSONObject();
        mPara = para != null ? para : new JSONObject();
    }

    @Override
    void runTask() {
        String roomJid = mRoomInfo.optString("roomJid", mPara.optString("roomJid", null));
        if (roomJid == null) {
            return;
        }
        ChatRoomInfo room = new ChatRoomInfo();
        room.setChatRoomId(roomJid);
        room.setType(UCDBChatRoom.getChatRoomType(roomJid));
        // the app makes a room without a subject with the placeholder "-subject-": no name, so the
        // members' names title it
        String subject = mRoomInfo.optString("subject", null);
        room.setName("-subject-".equals(subject) ? null : subject);
        UCDBChatRoom.saveChatRoom(mCtx, room);
        boolean removed = false;
        JSONArray members = mRoomInfo.optJSONArray("members");
        if (members != null) {
            List<String> jids = new ArrayList<>();
            for (int i = 0; i < members.length(); i++) {
                jids.add(members.optString(i));
            }
            UCDBChatRoom.replaceChatRoomMembers(mCtx, roomJid, jids);
            removed = JidUtil.isChatJid(roomJid) && !jids.contains(PreferencesUtil.getUserJid(mCtx));
        }
        UCDBRemoteMark.deleteRemoteMark(mCtx, UCDBRemoteMark.SYNC_CHAT_ROOM, roomJid);
        EventBus.getDefault().post(new EventBusMessage(8503, roomJid));
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
        if (removed) {
            EventBus.getDefault().post(new ChatRemoveFromChatRoomEvent());
        }
    }
}
