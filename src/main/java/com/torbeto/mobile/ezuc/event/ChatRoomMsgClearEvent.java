/*
 * Holds one room jid, null until its setter runs.
 */
package com.torbeto.mobile.ezuc.event;

public class ChatRoomMsgClearEvent {
    private String mRoomJid;

    public void setRoomJid(String roomJid) {
        mRoomJid = roomJid;
    }
}
