package com.torbeto.ezuc.bean.web;

/**
 * A fax as the server lists it. Direction 0 is a received fax, any other value a sent one.
 * Sizes of 0 mean that file is not available.
 */
public class LiteFaxDoc {
    private long id;
    private int direction;
    private String phoneNumber;
    private int status;
    private long createTime;
    private boolean readFlag;
    private long fileSize;
    private long pdfFileSize;
    private long originalFileSize;
    private String originalFileName;

    public long getId() {
        return id;
    }

    public int getDirection() {
        return direction;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    /** Size of the TIFF file. */
    public long getFileSize() {
        return fileSize;
    }

    public long getPdfFileSize() {
        return pdfFileSize;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }
}
