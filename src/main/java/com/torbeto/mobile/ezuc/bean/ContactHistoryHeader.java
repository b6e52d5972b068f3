package com.torbeto.mobile.ezuc.bean;

/**
 * Section title of the contact history search. type 0 is the room section, 1 the message
 * section.
 */
public class ContactHistoryHeader {
    private String title;
    private int type;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }
}
