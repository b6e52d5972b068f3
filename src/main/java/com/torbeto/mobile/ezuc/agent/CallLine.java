package com.torbeto.mobile.ezuc.agent;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.phone.CallState;

/**
 * One call line of PhoneAgent: 0, or 1 for a second (waiting or consult) call. Only PhoneAgent
 * changes it. An idle line has no line info, except a dial the engine has not taken yet.
 */
public class CallLine {
    private final int mLineId;
    private volatile CallState mState = CallState.IDLE;
    private volatile PhoneLineInfo mLineInfo;
    private boolean mMute;
    private boolean mRecordingFlag;
    private boolean mHangupPending;
    private String mSipCallId;

    CallLine(int lineId) {
        mLineId = lineId;
    }

    public int getLineId() {
        return mLineId;
    }

    public CallState getState() {
        return mState;
    }

    public PhoneLineInfo getLineInfo() {
        return mLineInfo;
    }

    public boolean isMute() {
        return mMute;
    }

    public boolean isRecordingFlag() {
        return mRecordingFlag;
    }

    public String getSipCallId() {
        return mSipCallId;
    }

    void start(String sipCallId, CallState state, PhoneLineInfo lineInfo) {
        mSipCallId = sipCallId;
        mLineInfo = lineInfo;
        mState = state;
    }

    void setState(CallState state) {
        mState = state;
    }

    void setLineInfo(PhoneLineInfo lineInfo) {
        mLineInfo = lineInfo;
    }

    void setMute(boolean mute) {
        mMute = mute;
    }

    void setRecordingFlag(boolean recordingFlag) {
        mRecordingFlag = recordingFlag;
    }

    boolean isHangupPending() {
        return mHangupPending;
    }

    void setHangupPending(boolean hangupPending) {
        mHangupPending = hangupPending;
    }

    /** Back to idle with nothing on the line. */
    void reset() {
        mState = CallState.IDLE;
        mLineInfo = null;
        mMute = false;
        mRecordingFlag = false;
        mHangupPending = false;
        mSipCallId = null;
    }
}
