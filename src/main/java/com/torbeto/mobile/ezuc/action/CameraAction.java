/*
 * Wraps a chat room screen as a permission action whose execute opens its image camera.
 */
package com.torbeto.mobile.ezuc.action;

import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

public class CameraAction implements PermissionAction {
    private final ChatRoomActivity mAct;

    public CameraAction(ChatRoomActivity act) {
        mAct = act;
    }

    @Override
    public void execute() {
        mAct.openImageCamera();
    }

    /**
     * Rejection does nothing here.
     */
    @Override
    public void reject() {

    }
}
