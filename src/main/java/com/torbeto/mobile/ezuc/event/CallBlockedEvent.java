/*
 * Carries two JSON objects of that answer, its data and its parameters, each stored by its own
 * setter.
 */
package com.torbeto.mobile.ezuc.event;

import org.json.JSONObject;

/** The server's answer to a recent-call-records check. */
public class CallBlockedEvent {
    private JSONObject mDataObj;
    private JSONObject mParaObj;

    public void setDataObj(JSONObject dataObj) {
        mDataObj = dataObj;
    }

    public void setParaObj(JSONObject paraObj) {
        mParaObj = paraObj;
    }
}
