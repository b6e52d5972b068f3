package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteConferenceRoomType;
import com.torbeto.ezuc.bean.web.LiteConferenceUserStatus;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Meet-me conference rooms by their chat room jid. The static room list arrives as
 * {"conferenceRoomList": [rooms]} (tag 4203 after it is stored), a single room as the room itself
 * (tag 4202 with the room id). The callers on each room's conference call are kept in memory by
 * room id, as the server last told: the whole list (meetme.listUserWs, tag 4201 after it is
 * stored) and each join, leave and mute since.
 */
public class MeetmeManager {
    private static final Map<Long, List<LiteConferenceUserStatus>> sUsers = new ConcurrentHashMap<>();

    public static LiteConferenceRoom getMeetme(Context ctx, String chatRoomJid) {
        return chatRoomJid == null ? null : UCDBConf.getConfRoomByChatRoomId(ctx, chatRoomJid);
    }

    /** The room of the jid if it is one of the company's static rooms, else null. */
    public static LiteConferenceRoom getStaticMeetme(Context ctx, String chatRoomJid) {
        LiteConferenceRoom room = getMeetme(ctx, chatRoomJid);
        return room != null && room.getType() == LiteConferenceRoomType.STATIC ? room : null;
    }

    public static List<LiteConferenceRoom> getStaticMeetmeList(Context ctx) {
        return UCDBConf.getStaticConfRooms(ctx);
    }

    /** Replaces the static rooms with the server's list. */
    public static void updateMeetMeList(Context ctx, JSONObject dataObj) {
        JSONArray array = dataObj != null ? dataObj.optJSONArray("conferenceRoomList") : null;
        if (array == null) {
            return;
        }
        List<LiteConferenceRoom> rooms = new Gson().fromJson(array.toString(), new TypeToken<List<LiteConferenceRoom>>() {
        }.getType());
        UCDBConf.replaceStaticConfRooms(ctx, rooms);
        EventBus.getDefault().post(new EventBusMessage(4203));
    }

    /** The callers on the room's conference call; empty when none is known. */
    public static List<LiteConferenceUserStatus> getMeetMeUsers(long roomId) {
        List<LiteConferenceUserStatus> users = sUsers.get(roomId);
        return users != null ? users : Collections.emptyList();
    }

    /** Replaces a room's callers with the server's list {"meetMe":"&lt;room id&gt;","userList":[callers]}. */
    public static synchronized void updateMeetMeUserList(Context ctx, JSONObject dataObj) {
        if (dataObj == null || !dataObj.has("meetMe")) {
            return;
        }
        long roomId = Long.parseLong(dataObj.optString("meetMe"));
        JSONArray array = dataObj.optJSONArray("userList");
        List<LiteConferenceUserStatus> users = array == null ? new ArrayList<>()
                : new Gson().fromJson(array.toString(), new TypeToken<List<LiteConferenceUserStatus>>() {
                }.getType());
        sUsers.put(roomId, Collections.unmodifiableList(users));
        EventBus.getDefault().post(new EventBusMessage(4201, roomId));
    }

    /** Adds the caller, replacing one with the same user number. */
    public static synchronized void addMeetMeUser(long roomId, LiteConferenceUserStatus user) {
        List<LiteConferenceUserStatus> users = new ArrayList<>(getMeetMeUsers(roomId));
        users.removeIf(u -> Objects.equals(u.getUserNo(), user.getUserNo()));
        users.add(user);
        sUsers.put(roomId, Collections.unmodifiableList(users));
    }

    public static synchronized void removeMeetMeUser(long roomId, String userNo) {
        List<LiteConferenceUserStatus> users = new ArrayList<>(getMeetMeUsers(roomId));
        users.removeIf(u -> Objects.equals(u.getUserNo(), userNo));
        sUsers.put(roomId, Collections.unmodifiableList(users));
    }

    public static synchronized void setMeetMeUserMuted(long roomId, String userNo, boolean muted) {
        for (LiteConferenceUserStatus user : getMeetMeUsers(roomId)) {
            if (Objects.equals(user.getUserNo(), userNo)) {
                user.setMuted(muted);
            }
        }
    }

    public static void updateOneMeetMe(Context ctx, JSONObject roomObj) {
        if (roomObj == null) {
            return;
        }
        LiteConferenceRoom room = new Gson().fromJson(roomObj.toString(), LiteConferenceRoom.class);
        UCDBConf.saveConfRoom(ctx, room);
        EventBus.getDefault().post(new EventBusMessage(4202, room.getRoomId()));
    }
}
