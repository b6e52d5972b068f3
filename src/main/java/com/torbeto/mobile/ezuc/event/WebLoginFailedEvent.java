package com.torbeto.mobile.ezuc.event;

/** Carries the reason code and the server's result text. */
public class WebLoginFailedEvent {
    private final int mReason;
    private final String mResult;

    public WebLoginFailedEvent(int reason, String result) {
        mReason = reason;
        mResult = result;
    }

    public int getReason() {
        return mReason;
    }

    public String getResult() {
        return mResult;
    }
}
