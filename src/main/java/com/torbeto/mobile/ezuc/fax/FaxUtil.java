package com.torbeto.mobile.ezuc.fax;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The fax list's files and queries. A fax's PDF, TIFF and original are downloaded from
 * /ucrm/fax/downloadFax?accessKey=&amp;id=&amp;type=pdf|tiff|original and cached as "fax_&lt;id&gt;.&lt;ext&gt;"
 * in the user's temp folder.
 */
public class FaxUtil {
    /** Extensions, lower case, of the files the server turns into a fax; set at each login. */
    public static final List<String> FAX_TYPES = new ArrayList<>();

    public static final String FILE_PDF = "pdf";
    public static final String FILE_TIFF = "tiff";
    public static final String FILE_ORIGINAL = "original";
    static final int PAGE_SIZE = 20;

    static boolean isFaxType(String fileName) {
        return FAX_TYPES.contains(FileUtil.getFileExtension(fileName).toLowerCase(Locale.US));
    }

    public static long getFileSize(FaxDoc doc, String kind) {
        return FILE_PDF.equals(kind) ? doc.getPdfFileSize() : FILE_TIFF.equals(kind) ? doc.getFileSize() : doc.getOriginalFileSize();
    }

    private static File getFaxDir(Context ctx) {
        File dir = new File(MediaFileUtil.getTempMediaFileDir(ctx), "fax");
        dir.mkdirs();
        return dir;
    }

    /** The original keeps its own extension, so its MIME type can be told from the name. */
    static File getFaxFile(Context ctx, FaxDoc doc, String kind) {
        String ext = FILE_ORIGINAL.equals(kind) ? FileUtil.getFileExtension(doc.getOriginalFileName()) : kind;
        return new File(getFaxDir(ctx), "fax_" + doc.getId() + "." + ext);
    }

    static void deleteFaxFiles(Context ctx, long faxDocId) {
        File[] files = getFaxDir(ctx).listFiles((dir, name) -> name.startsWith("fax_" + faxDocId + "."));
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    static String getDownloadUrl(Context ctx, FaxDoc doc, String kind) {
        return "https://" + CommonUtil.getHttpsIpPort(ctx) + "/ucrm/fax/downloadFax?accessKey=" + PreferencesUtil.getAccessKey(ctx)
                + "&id=" + doc.getId() + "&type=" + kind;
    }

    /**
     * Up to limit faxes (-1: all), highest id first, whose number contains searchKey (null: any).
     * Option 11 keeps the received faxes and 21 the sent ones; any other option keeps both.
     * idCondition ("id<?" or "id>?", with id) or null limits the ids.
     */
    static List<FaxDoc> queryFaxDocs(Context ctx, int option, String searchKey, String idCondition, long id, int limit) {
        StringBuilder where = new StringBuilder("1");
        List<String> args = new ArrayList<>();
        if (idCondition != null) {
            where.append(" AND ").append(idCondition);
            args.add(String.valueOf(id));
        }
        if (option == 11 || option == 21) {
            where.append(" AND direction=?");
            args.add(option == 11 ? "0" : "1");
        }
        List<FaxDoc> list = new ArrayList<>();
        Gson gson = new Gson();
        try (Cursor c = UCDBHelper.getInstance(ctx).getReadableDatabase().rawQuery(
                "SELECT json FROM fax_doc WHERE " + where + " ORDER BY id DESC", args.toArray(new String[0]))) {
            while ((limit < 0 || list.size() < limit) && c.moveToNext()) {
                FaxDoc doc = gson.fromJson(c.getString(0), FaxDoc.class);
                if (searchKey == null || StringUtils.contains(doc.getPhoneNumber(), searchKey)) {
                    list.add(doc);
                }
            }
        }
        return list;
    }
}
