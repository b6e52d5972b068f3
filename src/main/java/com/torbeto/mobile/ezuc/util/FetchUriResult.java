package com.torbeto.mobile.ezuc.util;

import java.io.File;

/** A URI's info and the local copy read from it (null when it was not copied). */
public class FetchUriResult {
    private final File mFile;
    private final UriInfo mUriInfo;

    public FetchUriResult(File file, UriInfo uriInfo) {
        mFile = file;
        mUriInfo = uriInfo;
    }

    public File getFile() {
        return mFile;
    }

    public UriInfo getUriInfo() {
        return mUriInfo;
    }
}
