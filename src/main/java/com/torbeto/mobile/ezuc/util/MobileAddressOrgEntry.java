package com.torbeto.mobile.ezuc.util;

/**
 * The company and job title of a contact of the phone's address book.
 */
public class MobileAddressOrgEntry {
    private final String org;
    private final String title;

    public MobileAddressOrgEntry(String org, String title) {
        this.org = org;
        this.title = title;
    }

    public String getOrg() {
        return org;
    }

    public String getTitle() {
        return title;
    }
}
