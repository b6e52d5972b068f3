/*
 * A caller builds the task with a URL, target file and callback, then calls executeOnExecutor,
 * which queues download on a thread pool shared by every task. abort may come from any thread: it
 * only sets a volatile flag that the read loop checks after each read, and it calls setCancel at
 * once. A run reports how it ended through onDownloadFileNotFound, onDownloadFileFailed,
 * onDownloadFileCancel or onDownloadFileCompleted. On a 200 reply, onFileLengthGot and progress
 * calls come before that.
 */
package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one file over https (trusting the server's certificate) into the target file, through
 * a ".part" file so that a failed or aborted download leaves no target behind. The callback hears
 * about it on the download thread.
 */
public class DownloadFileTask {
    /**
     * Three threads serve all tasks, so a fourth download waits in the queue until one of them
     * finishes.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final String mUrl;
    private final File mTargetFile;
    /**
     * Not final because setDownloadFileTaskCallBack can replace it; abort uses the current one,
     * while a run that has started keeps the one it read at its start.
     */
    private DownloadFileTaskCallBack mCallBack;
    /**
     * Written by abort on the caller's thread and read on the download thread, so it must be
     * volatile for the loop to see it.
     */
    private volatile boolean mAborted;

    public DownloadFileTask(Context context, String url, File targetFile, DownloadFileTaskCallBack callBack) {
        mUrl = url;
        mTargetFile = targetFile;
        mCallBack = callBack;
    }

    public void setDownloadFileTaskCallBack(DownloadFileTaskCallBack callBack) {
        mCallBack = callBack;
    }

    /** Starts the download on the shared download threads. */
    public void executeOnExecutor() {
        EXECUTOR.execute(this::download);
    }

    /** Stops the download; the callback gets setCancel now and onDownloadFileCancel when it stops. */
    public void abort() {
        mAborted = true;
        if (mCallBack != null) {
            mCallBack.setCancel();
        }
    }

    private void download() {
        // Read once, so every report of this run goes to the same callback even if it is replaced
        // meanwhile.
        DownloadFileTaskCallBack callBack = mCallBack;
        // For example, a target of "/x/a.pdf" is written as "/x/a.pdf.part" and only renamed once
        // every byte has arrived.
        File partFile = new File(mTargetFile.getPath() + ".part");
        HttpURLConnection con = null;
        try {
            CommonUtil.trustAll();
            con = (HttpURLConnection) new URL(mUrl).openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(30 * 1000);
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                callBack.onDownloadFileNotFound();
                return;
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                callBack.onDownloadFileFailed();
                return;
            }
            // -1 when the reply gives no length; progress is then never reported.
            int length = con.getContentLength();
            callBack.onFileLengthGot(length);
            File dir = mTargetFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The chunk just read is dropped; a read that is blocked can delay noticing
                    // the abort for up to the 30 s read timeout.
                    if (mAborted) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // done is a long, so done * 100 cannot overflow; e.g. 8192 of 100000 bytes
                        // gives 8. The callback only hears when the whole percent changes.
                        int percent = (int) (done * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callBack.onProgressUpdated(percent);
                        }
                    }
                }
            }
            // The streams are already closed here, so the part file can be deleted.
            if (mAborted) {
                partFile.delete();
                callBack.onDownloadFileCancel();
                return;
            }
            // renameTo signals failure by returning false rather than by throwing, so it needs its
            // own branch.
            if (!partFile.renameTo(mTargetFile)) {
                partFile.delete();
                callBack.onDownloadFileFailed();
                return;
            }
            callBack.onDownloadFileCompleted();
        }
        catch (Exception e) {
            Log.e("DownloadFileTask", mUrl + ": " + e, e);
            partFile.delete();
            // An exception while aborting, such as a failed read, counts as a cancel, not a
            // failure.
            if (mAborted) {
                callBack.onDownloadFileCancel();
            }
            else {
                callBack.onDownloadFileFailed();
            }
        }
        finally {
            // Runs on every path, early returns included.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
