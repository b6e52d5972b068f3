package com.torbeto.ezuc.bean.web;

/**
 * Attachment of a bulletin. id is the bulletin's id and index the attachment's position in it.
 */
public class LiteBulletinAttachment {
    private long id;
    private int index;
    private String fileName;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
