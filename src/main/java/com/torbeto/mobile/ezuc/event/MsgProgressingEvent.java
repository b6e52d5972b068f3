/*
 * Carries one progress report, keyed by receiver jid and packet id, with the file name. Each field
 * is filled by its own setter, and the percent stays 0 until set.
 */
package com.torbeto.mobile.ezuc.event;

/** Upload progress of a file message to one receiver. */
public class MsgProgressingEvent {
    private String mReceiverJid;
    private String mFileName;
    private String mPacketId;
    private int mPercent;

    public void setReceiverJid(String receiverJid) {
        mReceiverJid = receiverJid;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setPacketId(String packetId) {
        mPacketId = packetId;
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }
}
