/*
 * Clears stored data in one static call: connection preferences, user data, then the registration
 * background and logo files.
 */
package com.torbeto.mobile.ezuc.util;

import android.content.Context;

public class CleanUtil {
    public static void cleanAllData(Context context) {
        PreferencesUtil.cleanConnectionData(context);
        DataCleanUtil.cleanUserData(context);
        FileUtil.deleteRegistrationBackgtoundFile(context);
        FileUtil.deleteRegistrationLogoFile(context);
    }
}
