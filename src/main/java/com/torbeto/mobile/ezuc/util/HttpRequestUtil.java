/*
 * Fixes the URL, body and headers when built and runs the request only when call() is invoked, so
 * it can be submitted to an executor. call() opens the connection, applies the headers, sends any
 * body, then reads the reply. Every exception is caught there and turned into null, so callers
 * only need to test for null.
 */
package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * One https request to the server, trusting its certificate: a GET, or a POST of the JSON body
 * when there is one. A non-blank enterprise number is added as the query parameter enterpriseNo.
 * Gives the reply text, or null when the server was not reached or did not answer 200.
 */
public class HttpRequestUtil implements Callable<String> {
    private final String mUrl;
    private final JSONObject mBody;
    private final Map<String, String> mHeaders;

    public HttpRequestUtil(Context context, String enterpriseNo, String url, JSONObject body, Map<String, String> headers) {
        if (enterpriseNo != null && !enterpriseNo.trim().isEmpty()) {
            try {
                // The separator depends on whether a query already exists, e.g. ".../list?x=1"
                // with enterpriseNo "A 1" becomes ".../list?x=1&enterpriseNo=A+1".
                url += (url.contains("?") ? "&" : "?") + "enterpriseNo=" + URLEncoder.encode(enterpriseNo, "UTF-8");
            }
            catch (java.io.UnsupportedEncodingException e) {
                // Wrapping keeps the constructor free of checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        mUrl = url;
        mBody = body;
        mHeaders = headers;
    }

    @Override
    public String call() {
        HttpURLConnection con = null;
        try {
            CommonUtil.trustAll();
            con = (HttpURLConnection) new URL(mUrl).openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(30 * 1000);
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The method and doOutput are set before getOutputStream, which starts the request;
            // without a body the default GET is used.
            if (mBody != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any code other than 200, including other 2xx codes such as 204, yields null.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("HttpRequestUtil", mUrl + ": HTTP " + con.getResponseCode());
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                return CommonUtil.convertStreamToString(in);
            }
        }
        catch (Exception e) {
            Log.e("HttpRequestUtil", mUrl + ": " + e, e);
            return null;
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
