/*
 * Gathers one status change of a message, identified by room jid and packet id. Every field is a
 * String set by its own setter after construction and stays null when unset. A receiver therefore
 * gets only the fields the poster chose to fill, such as a download URL on success or an error
 * text on failure.
 */
package com.torbeto.mobile.ezuc.event;

/** A chat message's status changed (upload done or failed, send error, reader count). */
public class ChatMsgStatusChangedEvent {
    private String mChatRoomJid;
    private String mPacketId;
    private String mFileName;
    private String mFileContent;
    private String mFileDownloadURL;
    private String mMsgStatus;
    private String mErrorMsg;

    public void setChatRoomJid(String chatRoomJid) {
        mChatRoomJid = chatRoomJid;
    }

    public void setPacketId(String packetId) {
        mPacketId = packetId;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /** The Base64 thumbnail of the file. */
    public void setFileContent(String fileContent) {
        mFileContent = fileContent;
    }

    public void setFileDownloadURL(String fileDownloadURL) {
        mFileDownloadURL = fileDownloadURL;
    }

    public void setMsgStatus(String msgStatus) {
        mMsgStatus = msgStatus;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
