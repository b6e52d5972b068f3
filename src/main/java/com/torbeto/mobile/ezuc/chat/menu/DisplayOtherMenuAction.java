package com.torbeto.mobile.ezuc.chat.menu;

import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

/** Opens a file message someone else sent, as DisplayMyMenuAction does. */
public class DisplayOtherMenuAction extends DisplayMyMenuAction {

    public DisplayOtherMenuAction(ChatRoomActivity activity, Message msg) {
        super(activity, msg);
    }
}
