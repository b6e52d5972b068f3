/*
 * Holds, for one notification, a jid, a photo, a title, a content text and three flags. All seven
 * values are final and set once by the protected constructor, which only subclasses can call, so a
 * built event never changes. The photo Bitmap is kept as the same object that was passed in, not a
 * copy.
 */
package com.torbeto.mobile.ezuc.event;

import android.graphics.Bitmap;

/**
 * What an unread notification shows. Nobody subscribes to this base type, so each subclass
 * reaches only its own subscribers.
 */
public abstract class PopUpEvent {
    private final String mJid;
    private final Bitmap mPhoto;
    private final String mTitle;
    private final String mContent;
    private final boolean mShowContent;
    private final boolean mOldChatEvent;
    private final boolean mRecall;

    protected PopUpEvent(String jid, Bitmap photo, String title, String content, boolean showContent,
            boolean oldChatEvent, boolean recall) {
        mJid = jid;
        mPhoto = photo;
        mTitle = title;
        mContent = content;
        mShowContent = showContent;
        mOldChatEvent = oldChatEvent;
        mRecall = recall;
    }

    public String getJid() {
        return mJid;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isShowContent() {
        return mShowContent;
    }

    public boolean isOldChatEvent() {
        return mOldChatEvent;
    }

    public boolean isRecall() {
        return mRecall;
    }
}
