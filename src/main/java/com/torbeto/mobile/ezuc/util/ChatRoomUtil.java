package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Titles of chat rooms: the peer's or the conference's name where there is one, else the room's
 * own name, else the key of its id. An unnamed group room is titled with its other members'
 * names.
 */
public class ChatRoomUtil {

    private static String named(ChatRoomInfo ci, String jid) {
        return ci != null && StringUtils.isNotBlank(ci.getName()) ? ci.getName() : JidUtil.convertKey(jid);
    }

    public static String getEmpRoomTitle(Context ctx, ChatRoomInfo ci, LiteContact peer, String jid) {
        return peer != null ? ContactManager.getContactFullName(peer) : named(ci, jid);
    }

    public static String getLocationRoomTitle(Context ctx, ChatRoomInfo ci, LiteContact peer, String jid) {
        return getEmpRoomTitle(ctx, ci, peer, jid);
    }

    public static String getMyContactRoomTitle(Context ctx, ChatRoomInfo ci, LiteMyContact contact) {
        return contact != null ? contact.getName() : named(ci, ci.getChatRoomId());
    }

    public static String getMessageChannelRoomTitle(Context ctx, ChatRoomInfo ci, MessageChannel channel, String jid) {
        return channel != null && StringUtils.isNotBlank(channel.getName()) ? channel.getName() : named(ci, jid);
    }

    public static String getMobileContactRoomTitle(Context ctx, ChatRoomInfo ci, long contactId) {
        return ci != null && StringUtils.isNotBlank(ci.getName()) ? ci.getName() : String.valueOf(contactId);
    }

    /** The conference's name, followed by "(meet-me number)" (prefix and room number) when showRoomNo is set. */
    public static String getConfRoomTitle(Context ctx, ChatRoomInfo ci, LiteConferenceRoom meetme, boolean showRoomNo) {
        if (meetme == null) {
            return ci != null ? named(ci, ci.getChatRoomId()) : "";
        }
        String name = StringUtils.isNotBlank(meetme.getName()) ? meetme.getName() : named(ci, meetme.getChatRoomId());
        return showRoomNo ? name + "(" + OutboundPrefixManager.getMeetmePrefix(ctx) + meetme.getRoomNo() + ")" : name;
    }

    public static String getConfRoomTitle(Context ctx, ChatRoomInfo ci, LiteConferenceRoom meetme) {
        return getConfRoomTitle(ctx, ci, meetme, false);
    }

    public static String getConfRoomTitleSimple(Context ctx, ChatRoomInfo ci, LiteConferenceRoom meetme) {
        return getConfRoomTitle(ctx, ci, meetme, false);
    }

    /** The room's name, or else its members' short names but the user's, comma separated. */
    public static String getChatRoomTitleForList(Context ctx, ChatRoomInfo ci, List<String> participants, Map<String, LiteContact> contactMap) {
        if (StringUtils.isNotBlank(ci.getName()) || participants == null) {
            return named(ci, ci.getChatRoomId());
        }
        String self = PreferencesUtil.getUserJid(ctx);
        StringBuilder title = new StringBuilder();
        for (String jid : participants) {
            if (!jid.equals(self)) {
                if (title.length() > 0) {
                    title.append(", ");
                }
                title.append(ContactManager.getContactShortName(ctx, contactMap, jid));
            }
        }
        return title.toString();
    }

    /** The same title, its members and their contacts read from the database; "" for no room. */
    public static String getChatRoomTitleSimple(Context ctx, ChatRoomInfo ci) {
        if (ci == null) {
            return "";
        }
        List<String> participants = UCDBChatRoom.findChatRoomParticipants(ctx, ci.getChatRoomId());
        return getChatRoomTitleForList(ctx, ci, participants, UCDBContact.findAllRelatedContactsByJids(ctx, new HashSet<>(participants)));
    }
}
