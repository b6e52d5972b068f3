package com.torbeto.mobile.ezuc.util;

/** The installed app's version, as sent at login and compared with the server's newest build. */
public class UCPackageInfo {
    private final int mVersionCode;

    public UCPackageInfo(int versionCode) {
        mVersionCode = versionCode;
    }

    public int getVersionCode() {
        return mVersionCode;
    }
}
