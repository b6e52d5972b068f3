package com.torbeto.mobile.ezuc.bean;

/**
 * A contact of the device's own address book.
 */
public class MobilePhoneContact {
    private long contactId;
    private String name;

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }
}
