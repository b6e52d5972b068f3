package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.HttpRequestUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Looks the enterprise number up in the enterprise directory (host R.string.enterprise_directory_host):
 * GET https://&lt;directory&gt;:8443/ucrm/enterprise/lookup?enterpriseNo=... answers
 * {"rc":{"returnCode":0},"data":{"host","externalHost","externalPort"}}, or a non-zero returnCode
 * for an unknown number. A known number is stored with its server's addresses and the number mode.
 * Gives 0 found, 1 the directory could not be asked, 2 unknown number.
 */
public class VerifyEnterpriseNoTask implements Callable<Integer> {
    private final Context mCtx;
    private final String mEnterpriseNo;

    public VerifyEnterpriseNoTask(Context ctx, String enterpriseNo) {
        mCtx = ctx.getApplicationContext();
        mEnterpriseNo = enterpriseNo;
    }

    @Override
    public Integer call() {
        String url = "https://" + mCtx.getString(R.string.enterprise_directory_host) + ":8443/ucrm/enterprise/lookup";
        String reply = new HttpRequestUtil(mCtx, mEnterpriseNo, url, null, null).call();
        if (reply == null) {
            return 1;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject rc = json.optJSONObject("rc");
            JSONObject data = json.optJSONObject("data");
            if (rc == null || rc.optInt("returnCode", -1) != 0 || data == null || StringUtils.isBlank(data.optString("host"))) {
                return 2;
            }
            String host = data.getString("host");
            PreferencesUtil.setEnterpriseNoMode(mCtx, "MODE_ENT_NO");
            PreferencesUtil.setEnterpriseNo(mCtx, mEnterpriseNo);
            PreferencesUtil.setEnterpriseIp(mCtx, "");
            PreferencesUtil.setServerAddress(mCtx, host, StringUtils.defaultIfBlank(data.optString("externalHost"), host),
                    String.valueOf(data.optInt("externalPort", 8443)));
            return 0;
        }
        catch (JSONException e) {
            Log.e("VerifyEnterpriseNoTask", "bad reply: " + reply, e);
            return 1;
        }
    }
}
