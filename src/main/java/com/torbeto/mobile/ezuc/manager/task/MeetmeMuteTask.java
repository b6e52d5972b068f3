package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caller of a conference call was muted or unmuted (MeetMeMuteEvent
 * {"meetMe":"&lt;room id&gt;","userNo":...,"status":muted}): updates the caller and posts tag 4204
 * with the room id.
 */
public class MeetmeMuteTask extends BaseTask {
    private final JSONObject mData;

    public MeetmeMuteTask(Context ctx, JSONObject data) {
        super(ctx);
        mData = data;
    }

    @Override
    void runTask() throws JSONException {
        long roomId = Long.parseLong(mData.getString("meetMe"));
        MeetmeManager.setMeetMeUserMuted(roomId, mData.getString("userNo"), mData.getBoolean("status"));
        EventBus.getDefault().post(new EventBusMessage(4204, roomId));
    }
}
