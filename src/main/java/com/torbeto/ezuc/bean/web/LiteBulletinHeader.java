package com.torbeto.ezuc.bean.web;

/**
 * List entry of a published bulletin. start is the publishing time in milliseconds.
 */
public class LiteBulletinHeader {
    private long id;
    private String subject;
    private String summary;
    private String typeName;
    private long start;
    private boolean read;
    private boolean mark;

    public long getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getSummary() {
        return summary;
    }

    public String getTypeName() {
        return typeName;
    }

    public long getStart() {
        return start;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isMark() {
        return mark;
    }
}
