/*
 * Builds one ConferenceData as a Callable, so the caller can run it on a worker thread. It loads
 * the static rooms and sorts them, then gathers their chat room ids and the employee ids of
 * managers and chairmen. It looks up the participants of those rooms, and derives from them which
 * rooms the user has joined and each room's member count.
 */
package com.torbeto.mobile.ezuc.conference;

import android.content.Context;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.sorter.ConferenceListSorter;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Loads the conference room list from the database. */
public class ConferenceDataTask implements Callable<ConferenceData> {
    private final Context mCtx;

    public ConferenceDataTask(Context ctx) {
        // Only the application context is kept, so the task holds no Activity while it runs.
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public ConferenceData call() {
        List<LiteConferenceRoom> rooms = MeetmeManager.getStaticMeetmeList(mCtx);
        // The list is sorted in place, so the list handed to ConferenceData is in sorter order.
        Collections.sort(rooms, new ConferenceListSorter(mCtx));
        Map<String, LiteConferenceRoom> roomMap = new HashMap<>();
        Set<Long> empIds = new HashSet<>();
        for (LiteConferenceRoom room : rooms) {
            // Rooms sharing a chat room id keep only the last one in the map, but the list still
            // holds them all.
            roomMap.put(room.getChatRoomId(), room);
            if (room.getManagerId() != null) {
                empIds.add(room.getManagerId());
            }
            if (room.getChairmanIds() != null) {
                empIds.addAll(room.getChairmanIds());
            }
        }
        Map<String, List<String>> participants = UCDBChatRoom.findChatRoomParticipants(mCtx, roomMap.keySet());
        String self = PreferencesUtil.getUserJid(mCtx);
        Set<String> joined = new HashSet<>();
        for (Map.Entry<String, List<String>> entry : participants.entrySet()) {
            // A room counts as joined when the user's own jid is among its participants.
            if (entry.getValue().contains(self)) {
                joined.add(entry.getKey());
            }
        }
        return new ConferenceData(rooms, joined, UCDBContact.findAllContactsByEmpIdsWithoutNumber(mCtx, empIds),
                AppUtils.getConferenceRoomCount(mCtx, roomMap, participants, Collections.emptyMap()));
    }
}
