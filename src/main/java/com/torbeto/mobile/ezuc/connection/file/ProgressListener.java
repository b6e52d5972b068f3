package com.torbeto.mobile.ezuc.connection.file;

public interface ProgressListener {
    /** transferred is the number of bytes written so far. */
    void transferred(long transferred);
}
