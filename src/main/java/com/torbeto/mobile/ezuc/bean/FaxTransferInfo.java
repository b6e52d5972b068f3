package com.torbeto.mobile.ezuc.bean;

import java.io.File;

/**
 * A fax to upload: the file, the destination number and, for text files, the encoding.
 */
public class FaxTransferInfo {
    private final File file;
    private final String phoneNumber;
    private final String encodingType;

    public FaxTransferInfo(File file, String phoneNumber, String encodingType) {
        this.file = file;
        this.phoneNumber = phoneNumber;
        this.encodingType = encodingType;
    }

    public File getFile() {
        return file;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEncodingType() {
        return encodingType;
    }
}
