/*
 * Wraps a chat room screen as a permission action whose execute opens its video camera.
 */
package com.torbeto.mobile.ezuc.action;

import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

public class VideoAction implements PermissionAction {
    private final ChatRoomActivity mAct;

    public VideoAction(ChatRoomActivity act) {
        mAct = act;
    }

    @Override
    public void execute() {
        mAct.openVideoCamera();
    }

    /**
     * Rejection does nothing here.
     */
    @Override
    public void reject() {

    }
}
