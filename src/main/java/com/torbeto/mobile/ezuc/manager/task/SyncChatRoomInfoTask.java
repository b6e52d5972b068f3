package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Refreshes the info and members of every group and conference room known here (rooms with
 * messages or members, and rooms still marked for a refresh): each is marked and asked for
 * (multiChat.getOneRoomNew); its reply stores it and clears the mark. Afterwards only updated rooms
 * need asking for (PreferencesUtil.isRoomUpdateApiReady).
 */
public class SyncChatRoomInfoTask extends BaseTask {

    public SyncChatRoomInfoTask(Context ctx) {
        super(ctx);
    }

    @Override
    void runTask() {
        Set<String> roomJids = new LinkedHashSet<>(UCDBRemoteMark.getRemoteMarks(mCtx, UCDBRemoteMark.SYNC_CHAT_ROOM));
        roomJids.addAll(UCDBMessage.findHasMsgChatRoomIds(mCtx));
        roomJids.addAll(UCDBChatRoom.hasParticipantChatRoomIds(mCtx));
        WebAgent webAgent = WebAgent.getInstance(mCtx);
        for (String roomJid : roomJids) {
            if (isInterrupted()) {
                return;
            }
            if (JidUtil.isChatConfJid(roomJid)) {
                UCDBRemoteMark.addSyncChatRoomRemoteMark(mCtx, roomJid);
                webAgent.getOneRoomNew(roomJid, true);
            }
        }
        PreferencesUtil.setRoomUpdateApiReady(mCtx, true);
    }
}
