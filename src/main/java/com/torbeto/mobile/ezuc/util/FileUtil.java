package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files of the app. Per-user data lives under "&lt;app files&gt;/user_&lt;userId&gt;/": bulletin
 * files in "bulletin/&lt;bulletinId&gt;/" ("bulletin_photo_&lt;bulletinId&gt;.png" for the subject photo, "att_&lt;index&gt;" for
 * each attachment) and message channel photos as "channel/&lt;channelId&gt;". The tenant's login
 * background and logo are shared by every user: "&lt;app files&gt;/login_background" and
 * "&lt;app files&gt;/login_logo".
 */
public class FileUtil {

    /** The app's external files folder, or its internal one when external storage is missing. */
    static File getAppRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /** The logged-in user's folder, created when missing. */
    static File getUserDir(Context context, String name) {
        File dir = new File(new File(getAppRoot(context), "user_" + PreferencesUtil.getUserId(context)), name);
        dir.mkdirs();
        return dir;
    }

    /** The file name in the user's folder dir (see PhotoCache for the photos); the folder is created when missing. */
    public static File getUserFile(Context context, String dir, String name) {
        return new File(getUserDir(context, dir), name);
    }

    private static File getBulletinDir(Context context, long bulletinId) {
        return new File(getUserDir(context, "bulletin"), String.valueOf(bulletinId));
    }

    /** Where the bulletin's subject photo is cached; its folder exists so a download can write it. */
    public static File getBulletinSubjectPhoto(Context context, long bulletinId) {
        File dir = getBulletinDir(context, bulletinId);
        dir.mkdirs();
        return new File(dir, "bulletin_photo_" + bulletinId + ".png");
    }

    /** True when the subject photo is cached and not empty. */
    public static boolean existBulletinSubjectPhoto(Context context, long bulletinId) {
        File file = getBulletinSubjectPhoto(context, bulletinId);
        return file.exists() && file.length() > 0;
    }

    public static void deleteBulletinSubjectPhoto(Context context, long bulletinId) {
        getBulletinSubjectPhoto(context, bulletinId).delete();
    }

    /** Where attachment index of the bulletin is cached; its folder exists so a download can write it. */
    public static File getBulletinAttachment(Context context, long bulletinId, int index) {
        File dir = getBulletinDir(context, bulletinId);
        dir.mkdirs();
        return new File(dir, "att_" + index);
    }

    public static void deleteBulletinAttachment(Context context, long bulletinId, int index) {
        getBulletinAttachment(context, bulletinId, index).delete();
    }

    public static void deleteMessageChannelPhoto(Context context, long channelId) {
        new File(getUserDir(context, "channel"), String.valueOf(channelId)).delete();
    }

    public static void writeRegistrationBackgtoundFile(Context context, InputStream in) throws IOException {
        writeFile(in, new File(getAppRoot(context), "login_background"));
    }

    public static void deleteRegistrationBackgtoundFile(Context context) {
        new File(getAppRoot(context), "login_background").delete();
    }

    /** The saved login background, or null when none was fetched. */
    public static Bitmap readRegistrationBackgtoundFile(Context context) {
        return readBitmap(new File(getAppRoot(context), "login_background"));
    }

    /** The saved login logo, or null when none was fetched. */
    public static Bitmap readRegistrationLogoFile(Context context) {
        return readBitmap(new File(getAppRoot(context), "login_logo"));
    }

    private static Bitmap readBitmap(File file) {
        return file.length() > 0 ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void writeRegistrationLogoFile(Context context, InputStream in) throws IOException {
        writeFile(in, new File(getAppRoot(context), "login_logo"));
    }

    public static void deleteRegistrationLogoFile(Context context) {
        new File(getAppRoot(context), "login_logo").delete();
    }

    /** Writes the rest of in to dst. */
    static void writeFile(InputStream in, File dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Copies src over dst and returns whether it worked; copying a file onto itself does nothing.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
                return true;
            }
            try (InputStream in = new FileInputStream(src)) {
                writeFile(in, dst);
            }
            return true;
        }
        catch (IOException e) {
            Log.e("FileUtil", "copyFile " + src + " to " + dst + " failed", e);
            return false;
        }
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** For example 512 gives "512 Bytes", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". */
    public static String convertFileSizeDisplay(long size) {
        if (size < 1024) {
            return size + " Bytes";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The text after the last ".", or "" when there is none; "a/b.pdf" gives "pdf". */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The MIME type of the file name's extension; "application/octet-stream" when unknown. */
    public static String getFileMimeType(String fileName) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName).toLowerCase(Locale.US));
        return mime != null ? mime : "application/octet-stream";
    }
}
