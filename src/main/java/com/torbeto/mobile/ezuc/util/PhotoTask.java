package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbeto.mobile.ezuc.manager.task.HttpFetch;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Fetches a contact's big photo from the server (path is the query up to the id, for example
 * "/ucrm/employee/showBigPhoto?employeeId=") into the user's photo folder under key and decodes it.
 * Without an answer the photo fetched before is used; null when there is none.
 */
public class PhotoTask implements Callable<Bitmap> {
    private final Context mCtx;
    private final String mPath;
    private final Long mId;
    private final String mKey;

    public PhotoTask(Context context, String path, Long id, String key) {
        mCtx = context.getApplicationContext();
        mPath = path;
        mId = id;
        mKey = key;
    }

    @Override
    public Bitmap call() {
        File file = FileUtil.getUserFile(mCtx, "photo", "big_" + mKey);
        HttpFetch.download(HttpFetch.serverUrl(mCtx, mPath + mId), file);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
