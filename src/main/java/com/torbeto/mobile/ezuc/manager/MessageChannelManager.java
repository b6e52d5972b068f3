package com.torbeto.mobile.ezuc.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.bean.PhotoLoadTask;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Reads the server's message channel (API user) replies. */
public class MessageChannelManager {

    /** The channels of an API user list reply; null when there is none. */
    public static List<MessageChannel> parseApiUserJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<MessageChannel>>() {
        }.getType());
    }

    /** The ids of the deleted channels. */
    public static List<Long> parseDeletedApiUserJson(JSONArray array) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(array.getLong(i));
            }
            catch (JSONException e) {
                Log.e("MessageChannelManager", "parseDeletedApiUserJson: " + e.getLocalizedMessage(), e);
            }
        }
        return list;
    }

    /** Fetches the icons of the channels the tasks name. */
    public static void refreshPhotoList(Context ctx, ArrayList<PhotoLoadTask> tasks) {
        PhotoTaskController.getInstance(ctx).addTasks(tasks);
    }
}
