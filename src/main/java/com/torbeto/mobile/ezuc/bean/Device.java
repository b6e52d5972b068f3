package com.torbeto.mobile.ezuc.bean;

/**
 * A phone device of the user. deviceType: 0 hardphone, 1 mobile, 2 computer.
 */
public class Device {
    /** The PBX site the device is on. */
    private Long siteId;
    private String deviceId;
    private String descr;
    private int deviceType;
    private boolean registered;

    public Long getSiteId() {
        return siteId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDescr() {
        return descr;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isRegistered() {
        return registered;
    }
}
