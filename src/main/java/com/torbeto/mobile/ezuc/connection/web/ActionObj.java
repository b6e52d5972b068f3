package com.torbeto.mobile.ezuc.connection.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the server: {"type":"&lt;module.command&gt;","para":{...}}. The server echoes para
 * back in its reply, which is how CommandResultHandler recovers packetId, roomJid, ids and the like.
 */
public class ActionObj {
    private final String mType;
    private final JSONObject mPara = new JSONObject();

    public ActionObj(String type) {
        mType = type;
    }

    /** Adds one para entry; a null value leaves the key out. */
    public ActionObj put(String key, Object value) {
        try {
            mPara.put(key, value);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public String getType() {
        return mType;
    }

    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", mType);
            jo.put("para", mPara);
        }
        catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo.toString();
    }
}
