package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.util.JidUtil;

/** Joins the voice conference of a conference or chat room: the meet-me prefix and the room number. */
public class DialConfAction extends BaseDialAction {
    private final String mJid;

    public DialConfAction(Context ctx, String jid) {
        super(ctx, false);
        mJid = jid;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        LiteConferenceRoom room = MeetmeManager.getMeetme(mCtx, mJid);
        // With no room for the jid there is nothing to dial, so execute shows the no-number toast
        // and rejects.
        if (room == null) {
            return null;
        }
        // A conference jid gives a CONFERENCE line and any other jid a CHATROOM line. The prefix
        // and room number are joined as strings before cleaning, so prefix 9 and room 301 give
        // 9301.
        PhoneLineInfo lineInfo = number(JidUtil.isConfJid(mJid) ? LineInfoType.CONFERENCE : LineInfoType.CHATROOM, mJid,
                OutboundPrefixManager.getMeetmePrefix(mCtx) + room.getRoomNo());
        if (lineInfo != null) {
            lineInfo.setName1(room.getName());
        }
        return lineInfo;
    }
}
