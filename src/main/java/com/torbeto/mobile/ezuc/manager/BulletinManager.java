package com.torbeto.mobile.ezuc.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the server's bulletin replies. */
public class BulletinManager {

    /** The headers of a bulletin list reply; null when there is none. */
    public static List<LiteBulletinHeader> parseLiteBulletinJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<LiteBulletinHeader>>() {
        }.getType());
    }

    /** The ids of the withdrawn bulletins. */
    public static List<Long> parseSupressJson(JSONArray array) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(array.getLong(i));
            }
            catch (JSONException e) {
                Log.e("BulletinManager", "parseSupressJson: " + e.getLocalizedMessage(), e);
            }
        }
        return list;
    }

    /**
     * The body of a bulletin; its attachments get the bulletin's id and their position as
     * index. Null when there is none.
     */
    public static LiteBulletinDetail parseBulletinDetilJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiteBulletinDetail detail = new Gson().fromJson(json.toString(), LiteBulletinDetail.class);
        for (int i = 0; detail.getFiles() != null && i < detail.getFiles().size(); i++) {
            LiteBulletinAttachment att = detail.getFiles().get(i);
            att.setId(detail.getId());
            att.setIndex(i);
        }
        return detail;
    }
}
