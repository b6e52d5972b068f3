/*
 * Holds one packet id, set after construction and null until then.
 */
package com.torbeto.mobile.ezuc.event;

public class ChatMsgRecallEvent {
    private String mPacketId;

    public void setPacketId(String packetId) {
        mPacketId = packetId;
    }
}
