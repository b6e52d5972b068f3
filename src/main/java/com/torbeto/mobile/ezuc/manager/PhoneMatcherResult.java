package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.LiteContact;

/**
 * Who a phone number belongs to. matchType: 0 an employee's extension, 1 a location's extension,
 * 4 an employee's other number, 5 a personal contact, 6 a contact of the phone's address book.
 * contact is set for 0, 1 and 4; targetJid and targetName for every type.
 */
public class PhoneMatcherResult {
    private final int matchType;
    private final LiteContact contact;
    private final String targetJid;
    private final String targetName;

    public PhoneMatcherResult(int matchType, LiteContact contact, String targetJid, String targetName) {
        this.matchType = matchType;
        this.contact = contact;
        this.targetJid = targetJid;
        this.targetName = targetName;
    }

    public int getMatchType() {
        return matchType;
    }

    public LiteContact getContact() {
        return contact;
    }

    public String getTargetJid() {
        return targetJid;
    }

    public String getTargetName() {
        return targetName;
    }
}
