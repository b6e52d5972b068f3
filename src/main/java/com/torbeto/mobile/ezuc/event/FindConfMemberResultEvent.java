package com.torbeto.mobile.ezuc.event;

import org.json.JSONArray;

/** The member list of a conference room, as the server returned it. */
public class FindConfMemberResultEvent {
    private int mReturnCode;
    private String mReturnInfo;
    private JSONArray mData;

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public void setReturnInfo(String returnInfo) {
        mReturnInfo = returnInfo;
    }

    public void setData(JSONArray data) {
        mData = data;
    }
}
