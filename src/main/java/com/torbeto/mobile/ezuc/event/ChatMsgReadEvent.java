/*
 * Carries one room jid, fixed at construction and read back through its getter.
 */
package com.torbeto.mobile.ezuc.event;

public class ChatMsgReadEvent {
    private final String mRoomJid;

    public ChatMsgReadEvent(String roomJid) {
        mRoomJid = roomJid;
    }

    public String getRoomJid() {
        return mRoomJid;
    }
}
