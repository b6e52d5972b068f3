/*
 * Each call makes one blocking request. It first runs the in-office check, builds the URL from the
 * stored HTTPS host and port, and sends the enterprise number only in enterprise-number mode. Only
 * a fully parsed reply stores the option and posts the event. Every earlier exit returns -1 and
 * stores nothing.
 */
package com.torbeto.mobile.ezuc.login;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.HttpRequestUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Asks the server which passwords it accepts (GET /ucrm/mobileEmployeeAction/getAuthOption, reply
 * {rc:{returnCode}, data:{authOption}}), stores it and posts 5004. Gives the code, or -1 when the
 * server gave none; an unknown code is stored as UC_ONLY.
 */
public class CheckAuthOptionTask implements Callable<Integer> {
    private final Context mCtx;

    public CheckAuthOptionTask(Context ctx) {
        // The application context is kept, so the task holds no activity.
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public Integer call() {
        ConnectionAgent.getInstance(mCtx).checkInOfficeFlag("authOption");
        String url = "https://" + CommonUtil.getHttpsIpPort(mCtx) + "/ucrm/mobileEmployeeAction/getAuthOption";
        // The mode test ignores case, so "mode_ent_no" also matches; in any other mode no
        // enterprise number is sent.
        String enterpriseNo = "MODE_ENT_NO".equalsIgnoreCase(PreferencesUtil.getEnterpriseNoMode(mCtx))
                ? PreferencesUtil.getEnterpriseNo(mCtx) : null;
        String reply = new HttpRequestUtil(mCtx, enterpriseNo, url, null, null).call();
        if (reply == null) {
            return -1;
        }
        int code;
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject rc = json.optJSONObject("rc");
            JSONObject data = json.optJSONObject("data");
            // A missing returnCode defaults to -1, so it is rejected just like a nonzero code.
            if (rc == null || rc.optInt("returnCode", -1) != 0 || data == null || !data.has("authOption")) {
                return -1;
            }
            // A non-numeric value throws JSONException, which the catch turns into -1.
            code = data.getInt("authOption");
        }
        catch (JSONException e) {
            Log.e("CheckAuthOptionTask", "bad reply: " + reply, e);
            return -1;
        }
        // A code that AuthOption.getValue maps to null is stored as UC_ONLY, while the raw code is
        // still returned.
        PreferencesUtil.setAuthOption(mCtx, Objects.requireNonNullElse(AuthOption.getValue(code), AuthOption.UC_ONLY));
        EventBus.getDefault().post(new EventBusMessage(5004));
        return code;
    }
}
