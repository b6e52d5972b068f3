package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

public class VersionCheckUtils {

    /** The installed app's version code. */
    public static UCPackageInfo getVersionInfo(Context context) {
        try {
            return new UCPackageInfo((int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)));
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the version check's result names the build with versionCode (its "versionCode"
     * equals it); a result without "versionCode" counts as the same build.
     */
    public static boolean isSameVersion(Bundle result, int versionCode) {
        return result.getInt("versionCode", versionCode) == versionCode;
    }
}
