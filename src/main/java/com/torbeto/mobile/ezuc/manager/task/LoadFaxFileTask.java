package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.UriInfo;
import com.torbeto.mobile.ezuc.util.UriUtil;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Copies the content a fax is sent from into the user's temporary folder, under its name. Gives
 * the copy, or null when the content cannot be read.
 */
public class LoadFaxFileTask implements Callable<File> {
    private final Context mCtx;
    private final UriInfo mUriInfo;

    public LoadFaxFileTask(Context ctx, UriInfo uriInfo) {
        mCtx = ctx.getApplicationContext();
        mUriInfo = uriInfo;
    }

    @Override
    public File call() {
        File file = new File(MediaFileUtil.getTempMediaFileDir(mCtx), new File(mUriInfo.getName()).getName());
        return UriUtil.readFileFromUri(mCtx, mUriInfo.getUri(), file) ? file : null;
    }
}
