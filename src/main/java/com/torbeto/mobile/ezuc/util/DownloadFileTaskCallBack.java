/*
 * setCancel comes from abort on the aborting thread; every other method is called on the download
 * thread.
 */
package com.torbeto.mobile.ezuc.util;

/** Told about one file download. */
public interface DownloadFileTaskCallBack {
    void setCancel();

    void onFileLengthGot(int length);

    void onProgressUpdated(int percent);

    void onDownloadFileCompleted();

    void onDownloadFileFailed();

    void onDownloadFileCancel();

    void onDownloadFileNotFound();
}
