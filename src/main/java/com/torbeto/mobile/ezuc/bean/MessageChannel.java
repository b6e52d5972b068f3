/*
 * Holds one message channel's id, jid, name and icon state for lists and icon loading.
 * MessageChannelPhotoTask fetches an icon by a long id of the same kind.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * A message channel (API user). lastUpdateIcon is the time its icon last changed.
 */
public class MessageChannel {
    private long id;
    private String jid;
    private String name;
    private boolean photoFlag;
    /**
     * 0 until set. A value newer than the time an icon was fetched at means the icon has changed
     * since.
     */
    private long lastUpdateIcon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(boolean photoFlag) {
        this.photoFlag = photoFlag;
    }

    public long getLastUpdateIcon() {
        return lastUpdateIcon;
    }

    public void setLastUpdateIcon(long lastUpdateIcon) {
        this.lastUpdateIcon = lastUpdateIcon;
    }
}
