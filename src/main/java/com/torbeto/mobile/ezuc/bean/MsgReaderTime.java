/*
 * Links a message, by packetId and, when known, chatEventId, to the reader's employee id and read
 * time. packetId is the client-made key of read receipts, so a receipt can be matched even before
 * the server's event id is known.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * One read receipt of a message: who read the message packetId and when. chatEventId is -1 when
 * not known.
 */
public class MsgReaderTime {
    private long id;
    private String packetId;
    /**
     * Here -1 marks unknown, unlike Message, where 0 means the server has not yet acknowledged the
     * message.
     */
    private long chatEventId;
    private long readerEmpId;
    private long readerTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getChatEventId() {
        return chatEventId;
    }

    public void setChatEventId(long chatEventId) {
        this.chatEventId = chatEventId;
    }

    public long getReaderEmpId() {
        return readerEmpId;
    }

    public void setReaderEmpId(long readerEmpId) {
        this.readerEmpId = readerEmpId;
    }

    public long getReaderTimestamp() {
        return readerTimestamp;
    }

    public void setReaderTimestamp(long readerTimestamp) {
        this.readerTimestamp = readerTimestamp;
    }
}
