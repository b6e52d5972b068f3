package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.bean.LiteContact;

/**
 * A reader of a message with the time it was read (0 when the time is not known).
 */
public class ContactReadTime {
    private LiteContact contact;
    private long readerEmpId;
    private long readTimestamp;

    public LiteContact getContact() {
        return contact;
    }

    public void setContact(LiteContact contact) {
        this.contact = contact;
    }

    public void setReaderEmpId(long readerEmpId) {
        this.readerEmpId = readerEmpId;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }
}
