/*
 * Carries one jid, fixed at construction and read through its getter.
 */
package com.torbeto.mobile.ezuc.event;

public class ContactPhotoChangedEvent {
    private final String mJid;

    public ContactPhotoChangedEvent(String jid) {
        mJid = jid;
    }

    public String getJid() {
        return mJid;
    }
}
