package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.Message;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * Media folders of the logged-in user (see FileUtil): "chat/&lt;chatId&gt;/" holds each message's
 * file as "&lt;mainType&gt;_&lt;msgId&gt;.media" and, under its display name, in the folder
 * "&lt;mainType&gt;_&lt;msgId&gt;/"; "temp/" holds copies made for sharing; "sysrecording/" the
 * system recordings. Files read from content URIs are imported into the app cache's "import/".
 */
public class MediaFileUtil {

    /** The chat's media folder, created when missing. */
    public static File getActualMediaFileDir(Context context, String chatId) {
        File dir = new File(FileUtil.getUserDir(context, "chat"), chatId);
        dir.mkdirs();
        return dir;
    }

    /** Where the message's file is downloaded to. */
    public static File getActualMediaFile(Context context, String chatId, int mainType, long msgId) {
        return new File(getActualMediaFileDir(context, chatId), mainType + "_" + msgId + ".media");
    }

    /**
     * The message's file under its display name; the downloaded file itself when the message has
     * no display name.
     */
    public static File getFileToDisplay(Context context, String chatId, int mainType, long msgId, String downloadUrl, String fileNameForDisp) {
        if (StringUtils.isBlank(fileNameForDisp)) {
            return getActualMediaFile(context, chatId, mainType, msgId);
        }
        File dir = new File(getActualMediaFileDir(context, chatId), mainType + "_" + msgId);
        return new File(dir, new File(fileNameForDisp).getName());
    }

    /**
     * Copies the message's downloaded file (or the local file it was sent from) to its display
     * name and returns the copy; null when neither file exists or the copy fails.
     */
    public static File duplicateMessageFile(Context context, String chatId, Message message) {
        File src = getActualMediaFile(context, chatId, message.getMainType(), message.getId());
        if (!src.exists() && message.getFileLocalPathToFetch() != null) {
            src = new File(message.getFileLocalPathToFetch());
        }
        if (!src.exists()) {
            return null;
        }
        File dst = getFileToDisplay(context, chatId, message.getMainType(), message.getId(), message.getFileDownloadURL(), message.getFileNameForDisp());
        dst.getParentFile().mkdirs();
        return FileUtil.copyFile(src, dst) ? dst : null;
    }

    /** Folder for copies handed to other apps, created when missing. */
    public static File getTempMediaFileDir(Context context) {
        return FileUtil.getUserDir(context, "temp");
    }

    /** Folder of the cached system recordings, created when missing. */
    public static File getSysRecordingRoot(Context context) {
        return FileUtil.getUserDir(context, "sysrecording");
    }

    /** Folder that files read from content URIs are imported into, created when missing. */
    static File getImportTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "import");
        dir.mkdirs();
        return dir;
    }

    /** Deletes src if it is an imported copy (a file of the import folder); other files stay. */
    public static void cleanImportTempSrc(Context context, File src) {
        if (getImportTempDir(context).equals(src.getAbsoluteFile().getParentFile())) {
            src.delete();
        }
    }
}
