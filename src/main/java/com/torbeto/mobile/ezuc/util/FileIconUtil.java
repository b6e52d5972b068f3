/*
 * Picks the drawable shown beside a file message, first from the file name's extension and
 * otherwise from the MIME type.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.mobile.ezuc.R;

import java.util.Locale;

public class FileIconUtil {

    /** The icon of a file message, chosen by the file name's extension, then by MIME type. */
    public static int getMsgIconResourceId(String fileName, String mimeType) {
        // A null name or one with no extension gives "", which falls to default; lowercasing with
        // Locale.US makes "Report.PDF" match "pdf" on any device locale.
        switch (FileUtil.getFileExtension(fileName).toLowerCase(Locale.US)) {
            case "pdf":
                return R.drawable.msg_pdf;
            case "doc":
            case "docx":
            case "rtf":
                return R.drawable.msg_word;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.msg_excel;
            case "ppt":
            case "pptx":
                return R.drawable.msg_powerpoint;
            case "txt":
            case "log":
                return R.drawable.msg_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.msg_zip;
            default:
                // Only unlisted extensions reach the MIME check, so "a.zip" sent as audio still
                // gets the zip icon.
                return mimeType != null && mimeType.startsWith("audio/") ? R.drawable.msg_mp3 : R.drawable.msg_default;
        }
    }
}
