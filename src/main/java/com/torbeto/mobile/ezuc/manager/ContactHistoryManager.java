/*
 * Finds the rooms that hold messages and whose shown title contains a search key. The lookups the
 * titles need (participants, contacts and conference rooms) are loaded into maps once, before the
 * loop, so most titles are built from memory. Personal contacts and message channels are still
 * read once per room. Each room type gets its title from its own ChatRoomUtil helper, and a room
 * is kept when its lowercased title contains the trimmed, lowercased key.
 */
package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Searches the contact history, the rooms that hold messages. */
public class ContactHistoryManager {

    /**
     * The ids of the rooms with messages whose title contains key, ignoring case. Customer and
     * phone address book rooms are left to their own searches.
     */
    public static List<String> getContactHistory(Context ctx, String key) {
        List<String> result = new ArrayList<>();
        // The key must not be null. An empty or blank key becomes "", which every non-null title
        // contains, so every titled room is returned. Lowercasing in Locale.US keeps the match
        // independent of the device's language.
        String lowKey = key.trim().toLowerCase(Locale.US);
        Set<String> roomIds = new HashSet<>(UCDBMessage.findHasMsgChatRoomIds(ctx));
        Map<String, List<String>> participants = UCDBChatRoom.findChatRoomParticipants(ctx, roomIds);
        // The room ids join the participant jids so that a single contact query covers both
        // one-to-one rooms, whose contact is looked up by room id, and group participants.
        Set<String> jids = new HashSet<>(roomIds);
        for (List<String> list : participants.values()) {
            jids.addAll(list);
        }
        Map<String, LiteContact> contacts = UCDBContact.findAllRelatedContactsByJids(ctx, jids);
        Map<String, LiteConferenceRoom> confRooms = UCDBConf.getAllConfRoomMapByJidSet(ctx);
        // The result keeps the order of the rooms this lookup returns.
        for (ChatRoomInfo ci : UCDBChatRoom.getChatRoomsByContactJids(ctx, roomIds)) {
            String id = ci.getChatRoomId();
            String title = null;
            switch (ci.getType()) {
                case 0:
                    // Customer and announcer rooms keep a null title here, so they never match.
                    if (!JidUtil.isCustomerJid(id) && !JidUtil.isBcAnnouncerJid(id)) {
                        title = ChatRoomUtil.getEmpRoomTitle(ctx, ci, contacts.get(id), id);
                    }
                    break;
                case 1:
                    title = ChatRoomUtil.getChatRoomTitleForList(ctx, ci, participants.get(id), contacts);
                    break;
                case 2:
                    title = ChatRoomUtil.getConfRoomTitle(ctx, ci, confRooms.get(id), false);
                    break;
                case 3:
                    // The title is the text after the first "_@@_", e.g. "x_@@_Sales" gives
                    // "Sales"; an id without the marker is used as it is.
                    title = id.contains("_@@_") ? id.split("_@@_")[1] : id;
                    break;
                case 4:
                    title = ChatRoomUtil.getLocationRoomTitle(ctx, ci, contacts.get(id), id);
                    break;
                case 5:
                    title = ChatRoomUtil.getMyContactRoomTitle(ctx, ci, ContactManager.getExternalContact(ctx, id));
                    break;
                case 7:
                    title = ChatRoomUtil.getMessageChannelRoomTitle(ctx, ci, UCDBMessageChannel.getMessageChannelByJid(ctx, id), id);
                    break;
                // Any type not listed leaves the title null, so such rooms are never returned.
                default:
                    break;
            }
            if (title != null && title.toLowerCase(Locale.US).contains(lowKey)) {
                result.add(id);
            }
        }
        return result;
    }
}
