/*
 * Holds a return code, 0 until set, and a failure reason text, null until set.
 */
package com.torbeto.mobile.ezuc.event;

public class JoinConfDoneEvent {
    private int mReturnCode;
    private String mFailReason;

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public void setFailReason(String failReason) {
        mFailReason = failReason;
    }
}
