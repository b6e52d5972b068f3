/*
 * Downloads a login background image and logo from the server and stores them through FileUtil
 * when the server reports newer settings. call decides whether an update is needed, picks an image
 * size from the display's aspect ratio, then runs both downloads; each successful write bumps a
 * shared counter, and the stored timestamp changes only when both succeed. Requests use the tenant
 * endpoints when an enterprise number is stored and the product-only endpoints otherwise.
 */
package com.torbeto.mobile.ezuc.login;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the login background and logo from the server when they have changed. EnterpriseNo might be empty.
 */
public class CheckAppBackgroundTask implements Callable<Void> {
    /**
     * Formats use positional arguments: enterprise number, product type, then device type and
     * dimension; the no-tenant forms below drop the enterprise number and shift the rest forward.
     */
    private static final String UC_TENANT_APP_BACKGROUND_TIME = "/ucrm/skin/config?enterpriseNo=%1$s&productType=%2$d";

    private static final String UC_TENANT_APP_BACKGROUND_PHOTO =
            "/ucrm/skin/getBackground?enterpriseNo=%1$s&productType=%2$d&deviceType=%3$d&dimension=%4$d";
    private static final String UC_TENANT_APP_BACKGROUND_LOGO =
            "/ucrm/skin/getLogo?enterpriseNo=%1$s&productType=%2$d&deviceType=%3$d&dimension=%4$d";

    private static final String UC_NO_TENANT_APP_BACKGROUND_TIME = "/ucrm/skin/config?productType=%1$d";

    private static final String UC_NO_TENANT_APP_BACKGROUND_PHOTO =
            "/ucrm/skin/getBackground?productType=%1$d&deviceType=%2$d&dimension=%3$d";
    private static final String UC_NO_TENANT_APP_BACKGROUND_LOGO =
            "/ucrm/skin/getLogo?productType=%1$d&deviceType=%2$d&dimension=%3$d";

    private final Context mCtx;

    /**
     * Counts files written during the current update; reset before the downloads and compared with
     * 2 afterwards.
     */
    private int mSavedCount;

    public CheckAppBackgroundTask(Context ctx) {
        // Keeps the application context so a task that outlives an activity holds no reference to
        // it.
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public Void call() {
        boolean updateNeeded;

        long lastUpdateTime = PreferencesUtil.getTenantAppBackgroundTime(mCtx);

        // A stored time of -1 means no timestamp has been saved, so the update is forced.
        updateNeeded = lastUpdateTime == -1L;

        double ratio = getRatio();

        int dimension = 1;

        // For example, 1080x2340 gives about 0.46 and keeps dimension 1, while 1200x1600 gives
        // 0.75 and selects 2.
        if (ratio > 0.65) {
            dimension = 2;
        }

        // Short-circuit evaluation skips the server check when the update is already forced.
        updateNeeded = updateNeeded || isUpdateRequired();

        Log.i("CheckAppBackgroundTask", "Check timestamp updateNeeded:" + updateNeeded);

        if (updateNeeded) {
            mSavedCount = 0;
            fetchAndSavePhotoBackgroundFromWeb(dimension);
            fetchAndSavePhotoLogoFromWeb(dimension);
            // The timestamp is saved only when both background and logo were written, so a partial
            // failure keeps the old value and the next run tries again.
            if (mSavedCount == 2) {
                // Local clock time is stored here and later compared with the server's
                // lastUpdateTime in isUpdateRequired.
                PreferencesUtil.setTenantAppBackgroundTime(mCtx, System.currentTimeMillis());
            }
        }

        return null;
    }

    private double getRatio() {
        WindowManager wm = (WindowManager)mCtx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Division in double avoids integer truncation; landscape sizes give values above 1.
        return ((double)point.x) / point.y;
    }

    private void fetchAndSavePhotoBackgroundFromWeb(int dimension) {
        String spec;
        int productType = PreferencesUtil.getProductType(mCtx);
        int deviceType = 0;
        String enterpriseNo = PreferencesUtil.getEnterpriseNo(mCtx);

        // A blank or missing enterprise number selects the no-tenant URL; otherwise the number is
        // URL-encoded as UTF-8 before formatting.
        if (StringUtils.isNotBlank(enterpriseNo)) {
            try {
                spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                        String.format(Locale.getDefault(), UC_TENANT_APP_BACKGROUND_PHOTO, URLEncoder.encode(enterpriseNo,
                                StandardCharsets.UTF_8.name()), productType, deviceType, dimension);
            }
            catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset every Java platform must support, so this branch
                // only wraps the checked exception.
                throw new RuntimeException(e);
            }
        }
        else {
            spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                    String.format(Locale.getDefault(), UC_NO_TENANT_APP_BACKGROUND_PHOTO, productType, deviceType, dimension);
        }

        Log.i("CheckAppBackgroundTask", spec);
        HttpURLConnection conn = null;
        try {
            CommonUtil.trustAll();

            conn = (HttpURLConnection)(new URL(spec)).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.connect();

            int resCode = conn.getResponseCode();

            // Any status other than 200 returns without writing, leaving the saved count
            // unchanged.
            if (resCode != 200) {
                return;
            }

            InputStream in = null;

            try {
                in = conn.getInputStream();
                FileUtil.writeRegistrationBackgtoundFile(mCtx, in);
                // Incremented only after the write call returns without throwing.
                mSavedCount++;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception x) {
                        Log.e("CheckAppBackgroundTask", "getPhotoFromWeb fail", x);
                    }
                }
            }

        }
        catch (Throwable err) {
            // Every failure, including connection and write errors, is logged and swallowed, so
            // the caller sees it only as a lower saved count.
            Log.e("CheckAppBackgroundTask", "getPhotoFromWeb fail", err);
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return on a non-200 status.
                conn.disconnect();
            }
        }
    }

    /**
     * Mirrors the background fetch with the logo endpoint and FileUtil's logo writer; counting and
     * error handling are the same.
     */
    private void fetchAndSavePhotoLogoFromWeb(int dimension) {
        String spec;
        int productType = PreferencesUtil.getProductType(mCtx);
        int deviceType = 0;
        String enterpriseNo = PreferencesUtil.getEnterpriseNo(mCtx);

        if (StringUtils.isNotBlank(enterpriseNo)) {
            try {
                spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                        String.format(Locale.getDefault(), UC_TENANT_APP_BACKGROUND_LOGO,
                                URLEncoder.encode(enterpriseNo, StandardCharsets.UTF_8.name()), productType, deviceType, dimension);
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                    String.format(Locale.getDefault(), UC_NO_TENANT_APP_BACKGROUND_LOGO, productType, deviceType, dimension);
        }

        HttpURLConnection conn = null;

        Log.i("CheckAppBackgroundTask", spec);
        try {
            CommonUtil.trustAll();

            conn = (HttpURLConnection)(new URL(spec)).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.connect();

            int resCode = conn.getResponseCode();

            if (resCode != 200) {
                return;
            }

            InputStream in = null;

            try {
                in = conn.getInputStream();
                FileUtil.writeRegistrationLogoFile(mCtx, in);
                mSavedCount++;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception x) {
                        Log.e("CheckAppBackgroundTask", "getPhotoFromWeb fail", x);
                    }
                }
            }

        }
        catch (Throwable err) {
            Log.e("CheckAppBackgroundTask", "getPhotoFromWeb fail", err);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Return true: need to update Return false: no need to update
     */
    private boolean isUpdateRequired() {
        // Returns false only when the server answers 200 with a JSON body whose returnCode is 0
        // and whose lastUpdateTime is not later than the stored time; every other outcome requests
        // an update.
        String spec;
        long oldLastUpdateTime = PreferencesUtil.getTenantAppBackgroundTime(mCtx);
        int productType = PreferencesUtil.getProductType(mCtx);
        String enterpriseNo = PreferencesUtil.getEnterpriseNo(mCtx);

        if (StringUtils.isNotBlank(enterpriseNo)) {
            try {
                spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                        String.format(Locale.getDefault(), UC_TENANT_APP_BACKGROUND_TIME, URLEncoder.encode(enterpriseNo,
                                StandardCharsets.UTF_8.name()), productType);
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            spec = "https://" + CommonUtil.getHttpsIpPort(mCtx) +
                    String.format(Locale.getDefault(), UC_NO_TENANT_APP_BACKGROUND_TIME, productType);
        }

        HttpURLConnection conn = null;

        try {
            CommonUtil.trustAll();

            conn = (HttpURLConnection)(new URL(spec)).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.connect();

            int resCode = conn.getResponseCode();

            // A 404 is treated like changed settings and forces a download.
            if (resCode == 404) {
                return true;
            }
            else if (resCode == 200) {
                String rsp = CommonUtil.convertStreamToString(conn.getInputStream());

                // No settings.
                if (StringUtils.isBlank(rsp)) {
                    return true;
                }

                try {
                    JSONObject rspObj = new JSONObject(rsp);

                    // For example, with a stored time of 1000, a server value of 1200 returns true
                    // and 1000 returns false; a missing key throws JSONException and also returns
                    // true.
                    if (rspObj.getInt("returnCode") != 0 || rspObj.getLong("lastUpdateTime") > oldLastUpdateTime) {
                        return true;
                    }

                    return false;
                }
                catch (JSONException x) {
                    return true;
                }
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            // Connection errors, timeouts and unreadable bodies all end here and force an update
            // rather than skip it.
            Log.e("CheckAppBackgroundTask", "ERROR:" + e.getMessage(), e);
            return true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
