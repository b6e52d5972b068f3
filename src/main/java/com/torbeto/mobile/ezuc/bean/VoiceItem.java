package com.torbeto.mobile.ezuc.bean;

/**
 * A voicemail or personal recording; url is its download path on the server. id is the server's
 * id of the voicemail or recording, msgId the local id of the chat message that carries it, and
 * localPath the file it was recorded to on this device, if any.
 */
public class VoiceItem {
    private long id;
    private long msgId;
    private boolean recording;
    private String url;
    private String localPath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /** True for a personal recording, false for a voicemail. */
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
