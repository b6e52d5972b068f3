/*
 * Carries a line number and whether that line is muted, both fixed when the event is built.
 */
package com.torbeto.mobile.ezuc.event;

public class PhoneMuteEvent {
    private final int mLine;
    private final boolean mMute;

    public PhoneMuteEvent(int line, boolean mute) {
        mLine = line;
        mMute = mute;
    }

    public int getLine() {
        return mLine;
    }

    public boolean isMute() {
        return mMute;
    }
}
