/*
 * Wraps a chat room screen as a permission action that, on execute, calls the screen's gallery
 * photo opening method.
 */
package com.torbeto.mobile.ezuc.chat.picker;

import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

public class OpenGalleryPhotoAction implements PermissionAction {
    private final ChatRoomActivity activity;

    public OpenGalleryPhotoAction(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.doOpenGalleryPhoto();
    }

    /**
     * Rejection is a no-op; nothing is called.
     */
    @Override
    public void reject() {
    }
}
