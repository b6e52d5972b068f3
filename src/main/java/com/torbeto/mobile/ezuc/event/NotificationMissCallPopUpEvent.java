package com.torbeto.mobile.ezuc.event;

import android.graphics.Bitmap;

/** A missed call to notify; unlike NotificationPopUpEvent it is shown while the app is open. */
public class NotificationMissCallPopUpEvent extends PopUpEvent {

    public NotificationMissCallPopUpEvent(String jid, Bitmap photo, String title, String content,
            boolean showContent, boolean oldChatEvent, boolean recall) {
        super(jid, photo, title, content, showContent, oldChatEvent, recall);
    }
}
