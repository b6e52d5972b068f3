package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.text.TextUtils;

import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.mobile.ezuc.db.UCDBSite;

public class PhoneNoUtil {

    /**
     * A trunk number as shown: with several sites, a number of a site other than the user's own is
     * led by that site's name ("Taipei 0212345678"); otherwise the number alone.
     */
    public static String getPhoneNumDisp(Context context, String siteId, String number) {
        if (TextUtils.isEmpty(siteId) || !TextUtils.isDigitsOnly(siteId)
                || Long.parseLong(siteId) == PreferencesUtil.getSipUsePbxSite(context)
                || UCDBSite.getAllSites(context).size() < 2) {
            return number;
        }
        LiteSite site = UCDBSite.getSite(context, Long.parseLong(siteId));
        return site != null && !TextUtils.isEmpty(site.getName()) ? site.getName() + " " + number : number;
    }

    /**
     * Keeps only what can be dialled: digits, "+", "*", "#" and the pause ",". For example
     * "+886 (2) 1234-5678" gives "+886212345678".
     */
    public static String cleanPhoneNo(String number) {
        return number == null ? "" : number.replaceAll("[^0-9+*#,]", "");
    }
}
