/*
 * Bundles what forwarding one bulletin file needs: the target chat jids, the file's name, download
 * URL, size and message type, its position and its thumbnail. Fields are set and read without
 * checks, and the jid list is held as given, not copied.
 */
package com.torbeto.mobile.ezuc.bean;

import java.util.ArrayList;

/**
 * A bulletin file to forward to chats. index is the attachment index, -1 for the subject photo;
 * fileContent is the Base64 thumbnail of images and videos.
 */
public class ForwardData {
    private ArrayList<String> selectedJids;
    private String fileName;
    private String fileDownloadURL;
    private int msgType;
    /**
     * Defaults to 0 when never set, so the subject photo case needs an explicit setIndex(-1).
     */
    private int index;
    private String fileContent;
    private long fileSize;

    public ArrayList<String> getSelectedJids() {
        return selectedJids;
    }

    public void setSelectedJids(ArrayList<String> selectedJids) {
        this.selectedJids = selectedJids;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDownloadURL() {
        return fileDownloadURL;
    }

    public void setFileDownloadURL(String fileDownloadURL) {
        this.fileDownloadURL = fileDownloadURL;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
