package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.util.TypedValue;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CommonUtil {
    private static final String LINE_FEED = "\r\n";

    /**
     * "host:port" of the server's https side: the office host with port 8443 in the office,
     * otherwise the external host and port (the same addresses the wss connection uses).
     */
    public static String getHttpsIpPort(Context context) {
        if (PreferencesUtil.isInOffice(context)) {
            return PreferencesUtil.getHost(context) + ":8443";
        }
        return PreferencesUtil.getExternalHost(context) + ":" + PreferencesUtil.getExternalPort(context);
    }

    /**
     * Makes HttpsURLConnection accept the server's self-signed certificate and host name.
     */
    public static void trustAll() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustAllContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
    }

    /** A TLS context that accepts any certificate, as the server's is self-signed. */
    public static SSLContext trustAllContext() {
        TrustManager[] trustManagers = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            return sslContext;
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes one multipart/form-data text field. */
    public static void addFormField(PrintWriter writer, String boundary, String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED).append(value).append(LINE_FEED).flush();
    }

    /** Writes one multipart/form-data file part: headers through writer, the bytes to output. */
    public static void addFilePart(PrintWriter writer, OutputStream output, String boundary, String fieldName, File file) throws IOException {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED).flush();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
        output.flush();
        writer.append(LINE_FEED).flush();
    }

    /** Reads the stream to its end as UTF-8 text. */
    public static String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * The value of key in each object of a JSON array text, e.g. ("[{\"id\":1},{\"id\":2}]", "id")
     * gives {"1", "2"}. Blank or unreadable text gives null.
     */
    public static String[] getJsonDataArray(String json, String key) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            String[] values = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.getJSONObject(i).optString(key);
            }
            return values;
        }
        catch (JSONException e) {
            return null;
        }
    }

    public static int convertDpToPixel(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Two digits, e.g. 5 gives "05". */
    public static String getTimeFormat(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getDurationSeconds(int seconds) {
        long hour = seconds / 3600;
        String minSec = getTimeFormat(seconds / 60 % 60) + ":" + getTimeFormat(seconds % 60);
        return hour > 0 ? hour + ":" + minSec : minSec;
    }

    public static String getDurationMilliSeconds(int milliSeconds) {
        return getDurationSeconds(milliSeconds / 1000);
    }

    /** The time since startTime (epoch milliseconds), formatted as getDurationSeconds does. */
    public static String getDurationByTime(long startTime) {
        return getDurationSeconds((int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    /** The first locale of the app's configuration. */
    public static Locale getPreferredLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Chinese written in traditional characters: script Hant, or region TW, HK or MO. */
    public static boolean isTraditionalChinese(Context context) {
        Locale locale = getPreferredLocale(context);
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        return "Hant".equals(locale.getScript()) || "TW".equals(locale.getCountry())
                || "HK".equals(locale.getCountry()) || "MO".equals(locale.getCountry());
    }

    /** Western name order (given name first) for every language but Chinese, Japanese and Korean. */
    public static boolean isWesternStyleName(Context context) {
        String language = getPreferredLocale(context).getLanguage();
        return !"zh".equals(language) && !"ja".equals(language) && !"ko".equals(language);
    }
}
