package com.torbeto.mobile.ezuc.agent;

/**
 * One receiver of a chat file: a person's jid or a room jid. WebAgent or ChatActionUtil gives it
 * its own packetId, the id of the message sent to that receiver.
 */
public class ChatReceiver {
    private final String mReceiverJid;
    private String mPacketId;
    private volatile boolean mCancel;

    public ChatReceiver(String receiverJid) {
        mReceiverJid = receiverJid;
    }

    public String getReceiverJid() {
        return mReceiverJid;
    }

    public String getPacketId() {
        return mPacketId;
    }

    void setPacketId(String packetId) {
        mPacketId = packetId;
    }

    /** True once the message to this receiver was given up, e.g. deleted while uploading. */
    public boolean isCancel() {
        return mCancel;
    }

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }
}
