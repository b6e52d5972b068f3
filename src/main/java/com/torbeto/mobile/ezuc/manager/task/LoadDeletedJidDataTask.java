package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the employees and locations the server deleted (employee.getDeletedJidList: their jids)
 * and stores the reply's time as the cursor of the next request; a removal posts 8001.
 */
public class LoadDeletedJidDataTask extends BaseTask {
    private final JSONArray mJids;
    private final long mTimestamp;

    public LoadDeletedJidDataTask(Context ctx, JSONArray jids, long timestamp) {
        super(ctx);
        mJids = jids;
        mTimestamp = timestamp;
    }

    @Override
    void runTask() {
        List<String> jids = new ArrayList<>();
        for (int i = 0; mJids != null && i < mJids.length(); i++) {
            jids.add(mJids.optString(i));
        }
        if (!jids.isEmpty()) {
            UCDBContact.deleteContacts(mCtx, jids);
            EventBus.getDefault().post(new EventBusMessage(8001));
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
        }
        PreferencesUtil.setTimeStamp(mCtx, "employee.getDeletedJidList.TimeStamp", mTimestamp);
    }
}
