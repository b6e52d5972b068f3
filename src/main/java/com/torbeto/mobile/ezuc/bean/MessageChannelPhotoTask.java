package com.torbeto.mobile.ezuc.bean;

/**
 * Fetches the icon of a message channel.
 */
public class MessageChannelPhotoTask extends PhotoLoadTask {
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
