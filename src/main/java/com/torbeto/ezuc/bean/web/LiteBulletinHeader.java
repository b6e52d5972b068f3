/*
 * Holds one row of the bulletin list in a mutable holder with a getter and setter for every field.
 */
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
    /**
     * Has a setter like every other field, so list code can flip this flag on the existing header
     * instead of building a new one.
     */
    private boolean read;
    /**
     * Changed in place through setMark, the same way as read.
     */
    private boolean mark;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }
}
