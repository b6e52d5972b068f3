package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;

/**
 * Gets a conference room's chat ready for an employee: an employee who is not a member of it joins
 * it (the server's reply stores the membership), and the listener then opens the chat. Rooms
 * carry no PIN here, so the listener gets none.
 */
public class ConferenceHelper {

    public interface VerifyComplete {
        void verifyComplete(String pin, long roomId, String chatRoomId);
    }

    private final Context mCtx;
    private VerifyComplete mListener;

    public ConferenceHelper(Context context, VerifyComplete listener) {
        mCtx = context;
        mListener = listener;
    }

    /** Does nothing for a room that is not a static conference room (any more). */
    public void verifyChatRoomInfo(long roomId, long employeeId) {
        LiteConferenceRoom room = null;
        for (LiteConferenceRoom r : MeetmeManager.getStaticMeetmeList(mCtx)) {
            if (r.getRoomId() != null && r.getRoomId() == roomId) {
                room = r;
                break;
            }
        }
        if (room == null || mListener == null) {
            return;
        }
        LiteContact employee = ContactManager.getContact(mCtx, employeeId);
        if (employee == null || !UCDBChatRoom.findChatRoomParticipants(mCtx, room.getChatRoomId()).contains(employee.getJid())) {
            WebAgent.getInstance(mCtx).joinConferenceChatRoom(room.getChatRoomId());
        }
        mListener.verifyComplete(null, roomId, room.getChatRoomId());
    }

    /** No listener is called after this. */
    public void destroy() {
        mListener = null;
    }
}
