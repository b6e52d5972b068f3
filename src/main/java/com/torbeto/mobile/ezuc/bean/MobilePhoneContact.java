package com.torbeto.mobile.ezuc.bean;

/**
 * A contact of the device's own address book.
 */
public class MobilePhoneContact {
    private long contactId;
    private String name;

    public MobilePhoneContact(long contactId, String name) {
        this.contactId = contactId;
        this.name = name;
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }
}
