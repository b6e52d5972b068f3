package com.torbeto.mobile.ezuc.bean;

/**
 * A voicemail or personal recording; url is its download path on the server.
 */
public class VoiceItem {
    private String url;

    public String getUrl() {
        return url;
    }
}
