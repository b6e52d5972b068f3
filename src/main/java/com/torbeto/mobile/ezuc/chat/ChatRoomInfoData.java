package com.torbeto.mobile.ezuc.chat;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteConferenceUserStatus;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The members of a room as the members grid (ChatRoomItemAdapter) reads them: their jids, the
 * employees among them with their jids and ids in parallel lists, and for a conference room its
 * admins (manager and chairmen), with the role "admin" when the user is one. The grid's adapter
 * changes the member list in place, so each refresh builds a new one.
 */
public class ChatRoomInfoData {
    private final List<String> mChatParticipants;
    private final List<String> mJidList = new ArrayList<>();
    private final List<Long> mEmpIdList = new ArrayList<>();
    private final List<LiteContact> mContacts;
    private final HashSet<String> mAdmins = new HashSet<>();
    private final String mRole;
    private final LiteConferenceRoom mConf;

    public ChatRoomInfoData(Context ctx, String roomJid, LiteConferenceRoom conf) {
        mChatParticipants = UCDBChatRoom.findChatRoomParticipants(ctx, roomJid);
        mContacts = UCDBChatRoom.findChatRoomParticipantsWithoutNumber(ctx, roomJid, mJidList, mEmpIdList);
        if (conf != null) {
            List<Long> adminIds = new ArrayList<>();
            if (conf.getManagerId() != null) {
                adminIds.add(conf.getManagerId());
            }
            if (conf.getChairmanIds() != null) {
                adminIds.addAll(conf.getChairmanIds());
            }
            for (Long id : adminIds) {
                LiteContact contact = ContactManager.getContact(ctx, id);
                if (contact != null) {
                    mAdmins.add(contact.getJid());
                }
            }
        }
        mRole = mAdmins.contains(PreferencesUtil.getUserJid(ctx)) ? "admin" : null;
        mConf = conf;
    }

    public List<String> getChatParticipants() {
        return mChatParticipants;
    }

    /** The employee members, in the order of getJidList and getEmpIdList. */
    public List<LiteContact> getContactsMap() {
        return mContacts;
    }

    public List<String> getJidList() {
        return mJidList;
    }

    public List<Long> getEmpIdList() {
        return mEmpIdList;
    }

    public HashSet<String> getAdmins() {
        return mAdmins;
    }

    public String getRole() {
        return mRole;
    }

    /** The callers on a conference room's call, as MeetmeManager keeps them; null for other rooms. */
    public List<LiteConferenceUserStatus> getMeetmeUsers() {
        return mConf == null ? null : MeetmeManager.getMeetMeUsers(mConf.getRoomId());
    }
}
