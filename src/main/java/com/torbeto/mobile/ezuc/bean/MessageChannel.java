package com.torbeto.mobile.ezuc.bean;

/**
 * A message channel (API user). lastUpdateIcon is the time its icon last changed.
 */
public class MessageChannel {
    private long id;
    private String jid;
    private boolean photoFlag;
    private long lastUpdateIcon;

    public long getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public boolean isPhotoFlag() {
        return photoFlag;
    }

    public long getLastUpdateIcon() {
        return lastUpdateIcon;
    }
}
