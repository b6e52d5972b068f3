package com.torbeto.mobile.ezuc.bean;

/**
 * A call recording kept by the PBX; it is downloaded by its encoded key and site.
 */
public class SysRecordingItem {
    private long contactRecordId;
    private long startTime;
    private String encodedRecordKey;
    private long recordSiteId;

    public long getContactRecordId() {
        return contactRecordId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getEncodedRecordKey() {
        return encodedRecordKey;
    }

    public long getRecordSiteId() {
        return recordSiteId;
    }
}
