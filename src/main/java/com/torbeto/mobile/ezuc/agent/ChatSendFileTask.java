package com.torbeto.mobile.ezuc.agent;

import java.util.List;

/**
 * A file message to send to one or more receivers. The file is already on the server (its
 * download URL is known), e.g. when forwarding or resending. content is the base64 thumbnail of
 * images and videos; msgType is 4 video, 5 image or 11 file.
 */
public class ChatSendFileTask {
    private final List<ChatReceiver> mChatReceiverList;
    private final String mFileName;
    private final long mFileSize;
    private final String mContent;
    private final int mMsgType;
    private String mFileDownloadUrl;
    private long mDuration;
    private String mMimeType;
    private String mFileExtraInfo;

    public ChatSendFileTask(List<ChatReceiver> receivers, String fileName, long fileSize, String content, int msgType) {
        mChatReceiverList = receivers;
        mFileName = fileName;
        mFileSize = fileSize;
        mContent = content;
        mMsgType = msgType;
    }

    public List<ChatReceiver> getChatReceiverList() {
        return mChatReceiverList;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getContent() {
        return mContent;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public String getFileDownloadUrl() {
        return mFileDownloadUrl;
    }

    public void setFileDownloadUrl(String fileDownloadUrl) {
        mFileDownloadUrl = fileDownloadUrl;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getFileExtraInfo() {
        return mFileExtraInfo;
    }

    public void setFileExtraInfo(String fileExtraInfo) {
        mFileExtraInfo = fileExtraInfo;
    }
}
