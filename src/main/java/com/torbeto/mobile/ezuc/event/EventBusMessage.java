package com.torbeto.mobile.ezuc.event;

import org.json.JSONObject;

import java.util.List;

/**
 * A tagged message on the EventBus. The tag says what happened; the optional payload is a String,
 * Integer, Long, JSONObject or List of String, as the poster of that tag chose.
 */
public class EventBusMessage {
    private final int mTag;
    public final Object object;

    public EventBusMessage(int tag) {
        this(tag, null);
    }

    public EventBusMessage(int tag, Object object) {
        mTag = tag;
        this.object = object;
    }

    public int getTag() {
        return mTag;
    }

    /** The payload as an int, or 0 when it is not a number. */
    public int getIntData() {
        return object instanceof Number ? ((Number) object).intValue() : 0;
    }

    public boolean noLongData() {
        return !(object instanceof Long);
    }

    /** The payload as a long, or 0 when it is not a number. */
    public long getLongData() {
        return object instanceof Number ? ((Number) object).longValue() : 0;
    }

    public boolean noStringData() {
        return !(object instanceof String);
    }

    public String getStringData() {
        return noStringData() ? null : (String) object;
    }

    public JSONObject getJsonData() {
        return object instanceof JSONObject ? (JSONObject) object : null;
    }

    @SuppressWarnings("unchecked")
    public List<String> getListString() {
        return object instanceof List ? (List<String>) object : null;
    }
}
