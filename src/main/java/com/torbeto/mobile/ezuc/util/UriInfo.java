package com.torbeto.mobile.ezuc.util;

import android.net.Uri;

import java.io.Serializable;

/** What a content or file URI names: the URI, its display name, MIME type and size in bytes. */
public class UriInfo implements Serializable {
    private final String mUri;
    private final String mName;
    private final String mMimeType;
    private final long mFileSize;

    public UriInfo(Uri uri, String name, String mimeType, long fileSize) {
        mUri = uri.toString();
        mName = name;
        mMimeType = mimeType;
        mFileSize = fileSize;
    }

    public Uri getUri() {
        return Uri.parse(mUri);
    }

    public String getName() {
        return mName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /** -1 when unknown. */
    public long getFileSize() {
        return mFileSize;
    }
}
