/*
 * Wraps a chat room screen as a permission action that, on execute, calls the screen's gallery
 * video opening method.
 */
package com.torbeto.mobile.ezuc.chat.picker;

import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

public class OpenGalleryVideoAction implements PermissionAction {
    private final ChatRoomActivity activity;

    public OpenGalleryVideoAction(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.doOpenGalleryVideo();
    }

    /**
     * Rejection is a no-op; nothing is called.
     */
    @Override
    public void reject() {
    }
}
