package com.torbeto.mobile.ezuc.event;

/** A call line was put on hold. */
public class PhoneHoldEvent {
    private final int mLine;

    public PhoneHoldEvent(int line) {
        mLine = line;
    }

    public int getLine() {
        return mLine;
    }
}
