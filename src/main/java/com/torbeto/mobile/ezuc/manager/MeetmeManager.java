package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteConferenceRoomType;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Meet-me conference rooms by their chat room jid. The static room list arrives as
 * {"conferenceRoomList": [rooms]} (tag 4203 after it is stored), a single room as the room itself
 * (tag 4202 with the room id).
 */
public class MeetmeManager {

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

    public static void updateOneMeetMe(Context ctx, JSONObject roomObj) {
        if (roomObj == null) {
            return;
        }
        LiteConferenceRoom room = new Gson().fromJson(roomObj.toString(), LiteConferenceRoom.class);
        UCDBConf.saveConfRoom(ctx, room);
        EventBus.getDefault().post(new EventBusMessage(4202, room.getRoomId()));
    }
}
