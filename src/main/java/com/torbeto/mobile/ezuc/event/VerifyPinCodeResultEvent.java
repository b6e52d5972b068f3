/*
 * Holds one server result: its return code, its return info text and its data object, each stored
 * by its setter after the event is created.
 */
package com.torbeto.mobile.ezuc.event;

import org.json.JSONObject;

public class VerifyPinCodeResultEvent {
    private int mReturnCode;
    private String mReturnInfo;
    private JSONObject mData;

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public void setReturnInfo(String returnInfo) {
        mReturnInfo = returnInfo;
    }

    public void setData(JSONObject data) {
        mData = data;
    }
}
