/*
 * Uploads a fax file on a background thread in two HTTPS steps: a GET to checkFax with the stored
 * access key, then a multipart POST to submitFax. The POST carries tenant, user, site, phone
 * number, optional encoding type, access key and the file. The multipart body is built twice,
 * first into a memory buffer to learn its byte count and then through a ProgressOutputStream that
 * reports each percent change. Completion and failure go to the FaxTransferCallBack while the
 * thread holds this connection's monitor, which cancel also takes. Failures report code -1 for
 * transport and HTTP errors, or the server's returnCode and returnInfo.
 */
package com.torbeto.mobile.ezuc.connection.file;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.bean.FaxTransferInfo;
import com.torbeto.mobile.ezuc.callback.FaxTransferCallBack;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

public class FaxTransferConnection {
    /**
     * The application context is kept, so the upload thread holds no reference to an activity.
     */
    private final Context mCtx;
    /**
     * When null, results and progress are discarded; onDestroy and cancel clear it.
     */
    private FaxTransferCallBack callBack;
    /**
     * Holds the most recent upload thread; uploadFile replaces the reference without stopping an
     * earlier thread.
     */
    private Thread mThread;


    public FaxTransferConnection(Context mCtx) {
        this.mCtx = mCtx.getApplicationContext();
    }

    /**
     * Drops references only and does not interrupt the running thread, whose later notifications
     * then find no callback.
     */
    public void onDestroy() {
        mThread = null;
        this.callBack = null;
    }

    public void setCallBack(FaxTransferCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Each call starts a separate thread named after the file path.
     */
    public void uploadFile(FaxTransferInfo fileInfo) {
        mThread = new UploadFileThread(mCtx, fileInfo);
        mThread.start();
    }

    /**
     * Writes the form fields in a fixed order with the file part last, leaving out encodingType
     * when it is null. Both passes call it with the same arguments and boundary, so the counted
     * size matches the bytes actually sent.
     */
    private void applyFormField(PrintWriter printWriter, OutputStream output, String boundary, FaxTransferInfo fileInfo, String accessKey) throws IOException {
        CommonUtil.addFormField(printWriter, boundary, "tenantId", PreferencesUtil.getTenantId(mCtx).toString());
        CommonUtil.addFormField(printWriter, boundary, "employeeId", String.valueOf(PreferencesUtil.getUserId(mCtx)));
        CommonUtil.addFormField(printWriter, boundary, "siteId", String.valueOf(PreferencesUtil.getSipUsePbxSite(mCtx)));
        CommonUtil.addFormField(printWriter, boundary, "phoneNumber", fileInfo.getPhoneNumber());
        if (fileInfo.getEncodingType() != null) {
            CommonUtil.addFormField(printWriter, boundary, "encodingType", fileInfo.getEncodingType());
        }
        CommonUtil.addFormField(printWriter, boundary, "accessKey", accessKey);
        CommonUtil.addFilePart(printWriter, output, boundary, "upload", fileInfo.getFile());
    }

    class UploadFileThread extends Thread implements ProgressListener {
        final FaxTransferInfo fileInfo;
        final Context mCtx;
        long totalSize;

        /**
         * Starting at -1 lets the first computed percent, even 0, be reported.
         */
        int lastPercent = -1;

        public UploadFileThread(Context mCtx, FaxTransferInfo fileInfo) {
            this.fileInfo = fileInfo;
            this.mCtx = mCtx;
            this.setName("UC-UploadFaxThread[" + fileInfo.getFile().getAbsolutePath()+"]");
        }

        @Override
        public void run() {
            HttpURLConnection con = null;

            String checkFaxUrl = "https://" + CommonUtil.getHttpsIpPort(mCtx) + "/ucrm/fax/checkFax";
            String submitFaxUrl = "https://" + CommonUtil.getHttpsIpPort(mCtx) + "/ucrm/fax/submitFax";
            String accessKey = PreferencesUtil.getAccessKey(mCtx);

            try {
                CommonUtil.trustAll();

                // The check step sends the access key as a query parameter; only its response code
                // is used.
                con = (HttpURLConnection) new URL(checkFaxUrl + "?accessKey=" + accessKey).openConnection();
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.setConnectTimeout(10 * 1000);
                con.setReadTimeout(10 * 1000);
                con.connect();

                int responseCode = con.getResponseCode();
                // Any status other than 200 reports failure with -1 and stops before the POST.
                if (responseCode != 200) {
                    synchronized (FaxTransferConnection.this) {
                        if (callBack != null) {
                            callBack.notifyUploadFileFailed(fileInfo, -1, null);
                        }
                    }

                    return;
                }
            } catch (Throwable r) {
                Log.e("FaxTransferConnection", "getPhotoFromWeb fail", r);
                synchronized (FaxTransferConnection.this) {
                    if (callBack != null) {
                        callBack.notifyUploadFileFailed(fileInfo, -1, null);
                    }
                }
                return;
            } finally {
                // The finally block also runs on the early returns, so the check connection is
                // always closed before con is reused for the POST.
                if (con != null) {
                    con.disconnect();
                }
            }

            InputStream input = null;
            try {
                CommonUtil.trustAll();

                con = (HttpURLConnection) new URL(submitFaxUrl).openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setConnectTimeout(100 * 1000);
                con.setReadTimeout(100 * 1000);

                // A fresh random boundary for each upload, shared by both passes.
                String boundary = "===" + UUID.randomUUID().toString() + "===";
                con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                con.connect();

                try (ByteArrayOutputStream sizeBuffer = new ByteArrayOutputStream();
                     PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(sizeBuffer, StandardCharsets.UTF_8), true)) {
                    // 先写到buff里，取得总数
                    applyFormField(printWriter, sizeBuffer, boundary, fileInfo, accessKey);
                    printWriter.append("--").append(boundary).append("--").append("\r\n").flush();
                    // The byte length of the complete body becomes the denominator for progress
                    // percentages.
                    totalSize = sizeBuffer.toByteArray().length;
                }

                // The second pass writes the same body to the network, and ProgressOutputStream
                // calls transferred as bytes go out.
                try (OutputStream uploadOutput = new ProgressOutputStream(con.getOutputStream(), this);
                     PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(uploadOutput, StandardCharsets.UTF_8), true)) {
                    applyFormField(printWriter, uploadOutput, boundary, fileInfo, accessKey);
                    printWriter.append("--").append(boundary).append("--").append("\r\n").flush();
                }

                // The response code is read only after the body has been fully written and
                // flushed.
                int responseCode = con.getResponseCode();
                if (responseCode != 200) {
                    synchronized (FaxTransferConnection.this) {
                        if (callBack != null) {
                            callBack.notifyUploadFileFailed(fileInfo, -1, null);
                        }
                    }
                    return;
                }

                input = con.getInputStream();
                String response = CommonUtil.convertStreamToString(input);
                Log.i("FaxTransferConnection", response);
                JSONObject respJson = new JSONObject(response);
                // A returnCode of 0 means success; any other value is passed on with returnInfo. A
                // missing key throws and ends in the catch below with -1.
                int returnCode = respJson.getInt("returnCode");

                synchronized (FaxTransferConnection.this) {
                    if (callBack != null) {
                        if (returnCode == 0) {
                            callBack.notifyUploadFileSucceed(fileInfo);
                        } else {
                            String errorMessage = respJson.getString("returnInfo");
                            callBack.notifyUploadFileFailed(fileInfo, returnCode, errorMessage);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any exception here, including a JSON parse error, is reported as a failure with
                // code -1.
                Log.e("FaxTransferConnection", "notifyUploadFileFailed", e);
                synchronized (FaxTransferConnection.this) {
                    if (callBack != null) {
                        callBack.notifyUploadFileFailed(fileInfo, -1, null);
                    }
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        Log.e("FaxTransferConnection", "getPhotoFromWeb fail", e);
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        public void transferred(long transferred) {
            // The value is truncated toward zero: 500 of 2000 bytes gives 25, and 1999 of 2000
            // gives 99.
            int percent = (int) ((transferred / (double) totalSize) * 100d);
            // Only changes in the whole percent are reported, so many small writes produce one
            // callback per percent.
            if (percent != lastPercent) {
                lastPercent = percent;
                // Reads the field once without locking, so the check and the call see the same
                // callback even if it is cleared concurrently.
                FaxTransferCallBack cb = callBack;
                if (cb != null) {
                    cb.notifyUploadFileProgress(fileInfo, percent);
                }
            }

        }
    }

    /**
     * Interrupts the thread and clears the callback under the monitor, so any completion
     * notification that has not yet started is dropped.
     */
    public synchronized void cancel() {
        mThread.interrupt();
        mThread = null;
        callBack = null;
    }
}
