package com.torbeto.mobile.ezuc.bean;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * A chat message. msgType codes used by the app include 1 and 6 voice, 4 video, 5 image, 8 and 9
 * location, 11 file, 12 and 1005 voicemail, 13 and 1006 recording, 20 to 22 fax entries, 221 and
 * 222 call records. status is a send state such as "N", "E", "REJECTED" or "UPLOAD_FAILED".
 */
public class Message {

    /**
     * FILE messages carry a file behind a download URL; everything else is TEXT.
     */
    public enum ContentType {
        TEXT,
        FILE
    }

    private long id;
    /** Client-made id of the message, the key of send results and read receipts. */
    private String packetId;
    /** Server event id of the message, 0 until the server acknowledged it. */
    private long chatEventId;
    /** Event id the old-history sync counts from. */
    private long syncEventId;
    private int mainType;
    private String chatRoomJid;
    private String fromJid;
    private String toJid;
    private int msgType;
    private String title;
    private String content;
    /** True while the content (such as voice data) is not on the device yet. */
    private boolean lazyContent;
    /** JSON text with extra properties, such as "smask". */
    private String props;
    private String status;
    private long serverTime;
    private boolean played;
    private boolean read;
    /** True when the message mentions the user. */
    private boolean hasMe;
    private boolean recalled;
    private int readerCount;
    /** Comma-separated employee ids of the readers. */
    private String readerList;
    private String mimeType;
    private String fileName;
    private long fileSize;
    private String fileDownloadURL;
    /** Path of the local file this message was sent from. */
    private String fileLocalPathToFetch;
    private String extraMsgInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getChatEventId() {
        return chatEventId;
    }

    public void setChatEventId(long chatEventId) {
        this.chatEventId = chatEventId;
    }

    public long getSyncEventId() {
        return syncEventId;
    }

    public void setSyncEventId(long syncEventId) {
        this.syncEventId = syncEventId;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public String getChatRoomJid() {
        return chatRoomJid;
    }

    public void setChatRoomJid(String chatRoomJid) {
        this.chatRoomJid = chatRoomJid;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public ContentType getContentType() {
        if (msgType == 4 || msgType == 5 || msgType == 11) {
            return ContentType.FILE;
        }
        return ContentType.TEXT;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLazyContent() {
        return lazyContent;
    }

    public void setLazyContent(boolean lazyContent) {
        this.lazyContent = lazyContent;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHasMe() {
        return hasMe;
    }

    public void setHasMe(boolean hasMe) {
        this.hasMe = hasMe;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(int readerCount) {
        this.readerCount = readerCount;
    }

    public String getReaderList() {
        return readerList;
    }

    public void setReaderList(String readerList) {
        this.readerList = readerList;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The stored mime type, or else the one the display file name's extension maps to; null when
     * neither is known.
     */
    public String getMimeTypeForDisp() {
        if (StringUtils.isNotBlank(mimeType)) {
            return mimeType;
        }
        String name = getFileNameForDisp();
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The file name, or else the name of the local file the message was sent from.
     */
    public String getFileNameForDisp() {
        if (StringUtils.isNotBlank(fileName)) {
            return fileName;
        }
        if (StringUtils.isNotBlank(fileLocalPathToFetch)) {
            return new File(fileLocalPathToFetch).getName();
        }
        return null;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileDownloadURL() {
        return fileDownloadURL;
    }

    public void setFileDownloadURL(String fileDownloadURL) {
        this.fileDownloadURL = fileDownloadURL;
    }

    public String getFileLocalPathToFetch() {
        return fileLocalPathToFetch;
    }

    public void setFileLocalPathToFetch(String fileLocalPathToFetch) {
        this.fileLocalPathToFetch = fileLocalPathToFetch;
    }

    public String getExtraMsgInfo() {
        return extraMsgInfo;
    }

    public void setExtraMsgInfo(String extraMsgInfo) {
        this.extraMsgInfo = extraMsgInfo;
    }
}
