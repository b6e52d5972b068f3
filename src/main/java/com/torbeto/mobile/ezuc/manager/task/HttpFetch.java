package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** File downloads from the server over https, its certificate trusted as everywhere in the app. */
public class HttpFetch {

    /** The server's https address of path, with the login's access key added. */
    public static String serverUrl(Context ctx, String path) {
        return "https://" + CommonUtil.getHttpsIpPort(ctx) + path + (path.contains("?") ? "&" : "?")
                + "accessKey=" + encode(PreferencesUtil.getAccessKey(ctx));
    }

    /** A url the server gave ("http(s)://any-host/ucrm/..."), pointed at the address in use now. */
    static String rebase(Context ctx, String url) {
        return "https://" + CommonUtil.getHttpsIpPort(ctx) + url.substring(url.indexOf("/ucrm"));
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the body of url to file (through a ".part" file, so a failed download leaves the old
     * file) when the server answers 200. Returns the HTTP status, or -1 when there was no answer or
     * the file could not be written.
     */
    public static int download(String url, File file) {
        HttpURLConnection con = null;
        try {
            CommonUtil.trustAll();
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(30 * 1000);
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                File part = new File(file.getPath() + ".part");
                try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(file)) {
                    part.delete();
                    return -1;
                }
            }
            return code;
        }
        catch (IOException e) {
            // the query may hold the access key: only the path is logged
            Log.w("HttpFetch", url.split("\\?")[0] + ": " + e);
            return -1;
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
