package com.torbeto.ezuc.bean.web;

/**
 * A caller on a conference call. callerType is "EMPLOYEE", "LOCATION" or another caller kind;
 * for employees callerDbId holds the employee id as text.
 */
public class LiteConferenceUserStatus {
    private String userNo;
    private boolean muted;
    private boolean admin;
    private String callerType;
    private String callerDbId;
    private String callerIdNumber;
    private String callerIdNumberSite;

    public String getUserNo() {
        return userNo;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getCallerType() {
        return callerType;
    }

    public String getCallerDbId() {
        return callerDbId;
    }

    public String getCallerIdNumber() {
        return callerIdNumber;
    }

    public String getCallerIdNumberSite() {
        return callerIdNumberSite;
    }
}
