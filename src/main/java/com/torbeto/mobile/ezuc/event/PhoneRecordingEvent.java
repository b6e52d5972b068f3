/*
 * Carries a line number and whether that line is recording, both fixed when the event is built and
 * read through getters.
 */
package com.torbeto.mobile.ezuc.event;

public class PhoneRecordingEvent {
    private final int mLine;
    private final boolean mRecording;

    public PhoneRecordingEvent(int line, boolean recording) {
        mLine = line;
        mRecording = recording;
    }

    public int getLine() {
        return mLine;
    }

    public boolean isRecording() {
        return mRecording;
    }
}
