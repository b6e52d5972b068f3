package com.torbeto.mobile.ezuc.bean;

/**
 * "More" row of a contact history search section. type 0 is the room section, 1 the message
 * section.
 */
public class ContactHistoryFooter {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
