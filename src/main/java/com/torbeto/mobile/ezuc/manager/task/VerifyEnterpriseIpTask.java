package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torbeto.mobile.ezuc.util.HttpRequestUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Checks that a server answers at the typed address: GET https://&lt;ip&gt;:8443/ucrm/skin/config
 * must answer {"returnCode":...}. The address is then stored as the server (in the office and
 * outside, port 8443) with the address mode. Gives 0 it answered, 1 the device has no network,
 * 3 nothing answers there as a server.
 */
public class VerifyEnterpriseIpTask implements Callable<Integer> {
    private final Context mCtx;
    private final String mIp;

    public VerifyEnterpriseIpTask(Context ctx, String ip) {
        mCtx = ctx.getApplicationContext();
        mIp = ip;
    }

    @Override
    public Integer call() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return 1;
        }
        String url = "https://" + mIp + ":8443/ucrm/skin/config?productType=" + PreferencesUtil.getProductType(mCtx);
        String reply = new HttpRequestUtil(mCtx, null, url, null, null).call();
        try {
            if (reply == null || !new JSONObject(reply).has("returnCode")) {
                return 3;
            }
        }
        catch (JSONException e) {
            return 3;
        }
        PreferencesUtil.setEnterpriseNoMode(mCtx, "MODE_ENT_IP");
        PreferencesUtil.setEnterpriseIp(mCtx, mIp);
        PreferencesUtil.setEnterpriseNo(mCtx, "");
        PreferencesUtil.setServerAddress(mCtx, mIp, mIp, "8443");
        return 0;
    }
}
