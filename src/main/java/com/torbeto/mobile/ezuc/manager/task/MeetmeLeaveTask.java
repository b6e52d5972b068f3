package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caller left a conference call (MeetMeLeaveEvent {"meetMe":"&lt;room id&gt;","userNo":...}):
 * removes the caller from the room's callers and posts tag 4205 with the room id.
 */
public class MeetmeLeaveTask extends BaseTask {
    private final JSONObject mData;

    public MeetmeLeaveTask(Context ctx, JSONObject data) {
        super(ctx);
        mData = data;
    }

    @Override
    void runTask() throws JSONException {
        long roomId = Long.parseLong(mData.getString("meetMe"));
        MeetmeManager.removeMeetMeUser(roomId, mData.getString("userNo"));
        EventBus.getDefault().post(new EventBusMessage(4205, roomId));
    }
}
