package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.web.LiteConferenceUserStatus;
import com.torbeto.mobile.ezuc.event.MeetmeJoinEvent;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caller joined a conference call (MeetMeJoinEvent {"meetMe":"&lt;room id&gt;","user":{caller}}):
 * adds the caller to the room's callers and posts MeetmeJoinEvent with the room id.
 */
public class MeetmeJoinTask extends BaseTask {
    private final JSONObject mData;

    public MeetmeJoinTask(Context ctx, JSONObject data) {
        super(ctx);
        mData = data;
    }

    @Override
    void runTask() throws JSONException {
        long roomId = Long.parseLong(mData.getString("meetMe"));
        LiteConferenceUserStatus user = new Gson().fromJson(mData.getJSONObject("user").toString(), LiteConferenceUserStatus.class);
        MeetmeManager.addMeetMeUser(roomId, user);
        EventBus.getDefault().post(new MeetmeJoinEvent(roomId));
    }
}
