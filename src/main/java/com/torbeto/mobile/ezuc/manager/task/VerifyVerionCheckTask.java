package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torbeto.mobile.ezuc.login.IPValidator;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.HttpRequestUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Asks the server for the newest app version it offers: GET /ucrm/mobile/appVersion?productType=
 * &amp;appType=[&amp;enterpriseNo=] answers {"rc":{"returnCode":0},"data":{"versionCode","versionName"}}.
 * site is the enterprise number, or the server's IP address (then no number is sent). Gives a
 * Bundle with "versionCode" and "versionName", or null when there is no answer.
 */
public class VerifyVerionCheckTask implements Callable<Bundle> {
    private final Context mCtx;
    private final String mSite;

    public VerifyVerionCheckTask(Context ctx, String site) {
        mCtx = ctx.getApplicationContext();
        mSite = site;
    }

    @Override
    public Bundle call() {
        String url = "https://" + CommonUtil.getHttpsIpPort(mCtx) + "/ucrm/mobile/appVersion?productType="
                + PreferencesUtil.getProductType(mCtx) + "&appType=" + PreferencesUtil.getAppType(mCtx);
        String enterpriseNo = mSite == null || IPValidator.isIpAddress(mSite) ? null : mSite;
        String reply = new HttpRequestUtil(mCtx, enterpriseNo, url, null, null).call();
        if (reply == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject rc = json.optJSONObject("rc");
            JSONObject data = json.optJSONObject("data");
            if (rc == null || rc.optInt("returnCode", -1) != 0 || data == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("versionCode", data.getInt("versionCode"));
            bundle.putString("versionName", data.optString("versionName"));
            return bundle;
        }
        catch (JSONException e) {
            Log.e("VerifyVerionCheckTask", "bad reply: " + reply, e);
            return null;
        }
    }
}
