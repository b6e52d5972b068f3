package com.torbeto.mobile.ezuc.event;

import android.graphics.Bitmap;

/** A chat message to notify while no app screen is open. */
public class NotificationPopUpEvent extends PopUpEvent {

    public NotificationPopUpEvent(String jid, Bitmap photo, String title, String content,
            boolean showContent, boolean oldChatEvent, boolean recall) {
        super(jid, photo, title, content, showContent, oldChatEvent, recall);
    }
}
