package com.torbeto.mobile.ezuc.util;

/** The one-line summary of a message shown in the chat lists. */
public class LastMsg {
    private final String mDispContent;
    private final boolean mShowMsgSenderName;

    public LastMsg(String dispContent, boolean showMsgSenderName) {
        mDispContent = dispContent;
        mShowMsgSenderName = showMsgSenderName;
    }

    public String getDispContent() {
        return mDispContent;
    }

    /** Whether a room list puts the sender's name before the summary. */
    public boolean isShowMsgSenderName() {
        return mShowMsgSenderName;
    }
}
