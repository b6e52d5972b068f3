package com.torbeto.mobile.ezuc.event;

/** The state of a call line changed; the reason names the engine callback, or is null. */
public class PhoneStateChangedEvent {
    private final int mLine;
    private final String mReason;

    public PhoneStateChangedEvent(int line, String reason) {
        mLine = line;
        mReason = reason;
    }

    public int getLine() {
        return mLine;
    }

    public String getReason() {
        return mReason;
    }
}
