/*
 * Each send runs on its own new thread: upload makes a thumbnail for images and videos, builds one
 * ChatUploadSendFileTask shared by all receivers, gives each receiver a new packet id and an
 * outgoing message, then transfer posts the file and reports progress, failure or success to the
 * callback. imageBitmap and videoBitmap shrink pictures toward THUMBNAIL_SIZE, and thumbnail turns
 * them into base64 JPEG text.
 */
package com.torbeto.mobile.ezuc.agent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Base64;
import android.util.Log;

import com.torbeto.mobile.ezuc.callback.FileConnectionListener;
import com.torbeto.mobile.ezuc.callback.FileTransferCallBack;
import com.torbeto.mobile.ezuc.connection.file.ProgressOutputStream;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Sends a local file, image or video to chat receivers: each receiver gets a message with status
 * "UPLOADING", the file is posted once to https://&lt;server&gt;/ucrm/file/uploadFile (multipart:
 * accessKey, file part "upload"; reply {returnCode, returnInfo, fileDownloadUrl}), and on success
 * FileConnectionListener has WebAgent send the file message.
 */
public class ChatActionUtil {
    private static final String TAG = "ChatActionUtil";
    /**
     * Target longest side in pixels: video frames are scaled to at most this, images are
     * subsampled by powers of two while half the current size is still at least this.
     */
    private static final int THUMBNAIL_SIZE = 320;

    /** msgType 11 for a plain file. */
    public static void uploadFile(Context ctx, List<ChatReceiver> receivers, File file, int msgType, String mimeType) {
        upload(ctx, receivers, file, msgType, mimeType);
    }

    public static void uploadImage(Context ctx, List<ChatReceiver> receivers, File file, String mimeType) {
        // 5 marks an image, which upload thumbnails from the decoded file.
        upload(ctx, receivers, file, 5, mimeType);
    }

    public static void uploadVideo(Context ctx, List<ChatReceiver> receivers, File file, String mimeType) {
        // 4 marks a video, which upload thumbnails from one of its frames.
        upload(ctx, receivers, file, 4, mimeType);
    }

    private static void upload(Context context, List<ChatReceiver> receivers, File file, int msgType, String mimeType) {
        // Only the application context reaches the worker thread, so the calling activity is not
        // kept by it.
        Context ctx = context.getApplicationContext();
        new Thread(() -> {
            // Thumbnails are made on the worker because decoding can be slow; any other msgType
            // gets null.
            String thumbnail = msgType == 5 ? thumbnail(imageBitmap(file)) : msgType == 4 ? thumbnail(videoBitmap(file)) : null;
            // One task for all receivers, so the file is posted once however many receivers there
            // are.
            ChatUploadSendFileTask task = new ChatUploadSendFileTask(receivers, file, thumbnail, msgType, mimeType);
            for (ChatReceiver receiver : receivers) {
                // Ids are set before the messages are added and before the transfer starts, so
                // both see the same id per receiver.
                receiver.setPacketId(WebAgent.newPacketId());
                ChatEventManager.addOutgoingFileMsg(ctx, receiver, task, file.getAbsolutePath(), "UPLOADING");
            }
            transfer(ctx, task, new FileConnectionListener(ctx));
        }, "UC-UploadChatFile[" + file.getName() + "]").start();
    }

    private static void transfer(Context ctx, ChatUploadSendFileTask task, FileTransferCallBack callBack) {
        HttpURLConnection con = null;
        try {
            CommonUtil.trustAll();
            con = (HttpURLConnection) new URL("https://" + CommonUtil.getHttpsIpPort(ctx) + "/ucrm/file/uploadFile").openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(100 * 1000);
            // Chunked streaming sends the body as it is written instead of buffering the whole
            // file to learn its length first.
            con.setChunkedStreamingMode(8192);
            String boundary = "===" + UUID.randomUUID() + "===";
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // At least 1, so an empty file does not divide by zero in the percent below.
            final long total = Math.max(1L, task.getFile().length());
            // An array so the lambda can change it; -1 makes the first report, even 0%, go out.
            final int[] lastPercent = {-1};
            try (OutputStream out = new ProgressOutputStream(con.getOutputStream(), transferred -> {
                // For a 1,000,000-byte file, 250,000 bytes written gives 25; min caps it at 100,
                // and only changes are reported, so there are at most 101 calls.
                int percent = (int) Math.min(100L, transferred * 100L / total);
                if (percent != lastPercent[0]) {
                    lastPercent[0] = percent;
                    callBack.notifyUploadFileProgress(task, percent);
                }
            });
                 PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true)) {
                CommonUtil.addFormField(writer, boundary, "accessKey", PreferencesUtil.getAccessKey(ctx));
                CommonUtil.addFilePart(writer, out, boundary, "upload", task.getFile());
                // The closing boundary ends with two dashes; the streams close at the end of this
                // block, finishing the body before the response is read.
                writer.append("--").append(boundary).append("--").append("\r\n").flush();
            }
            // Any status but 200 fails the task with the code as reason, without reading the body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callBack.notifyUploadFileFailed(task, "HTTP " + con.getResponseCode());
                return;
            }
            JSONObject reply;
            try (InputStream in = con.getInputStream()) {
                reply = new JSONObject(CommonUtil.convertStreamToString(in));
            }
            // returnCode 0 means success; otherwise returnInfo, or null when it is absent, becomes
            // the reason.
            if (reply.getInt("returnCode") != 0) {
                callBack.notifyUploadFileFailed(task, reply.optString("returnInfo", null));
                return;
            }
            // The URL is stored before the success call so the success handler can send the
            // message with it.
            task.setFileDownloadUrl(reply.getString("fileDownloadUrl"));
            callBack.notifyUploadFileSucceed(task);
        }
        catch (Exception e) {
            Log.e(TAG, "upload failed: " + task.getFileName(), e);
            // Any exception, such as a missing reply field, reports failure with its message.
            callBack.notifyUploadFileFailed(task, e.getLocalizedMessage());
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static Bitmap imageBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // A 4000x3000 image: 2000, 1000 and 500 are at least 320, so sample becomes 8 and decodes
        // to 500x375; an unreadable file keeps sample 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static Bitmap videoBitmap(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // Scale never exceeds 1, so small frames are not enlarged; 1920x1080 gives 320/1920,
            // about 0.1667, so 320x180.
            float scale = Math.min(1f, THUMBNAIL_SIZE / (float) Math.max(frame.getWidth(), frame.getHeight()));
            // At least 1 per side, since createScaledBitmap rejects a zero width or height from
            // very thin frames.
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        }
        catch (RuntimeException e) {
            Log.e(TAG, "no video frame: " + file, e);
            return null;
        }
        finally {
            try {
                // release has its own try, so a failure there cannot replace the bitmap being
                // returned.
                retriever.release();
            }
            catch (Exception e) {
                Log.w(TAG, "release: " + e);
            }
        }
    }

    /** Base64 JPEG text, null without a bitmap. */
    private static String thumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Quality 50 keeps the text short; Base64.DEFAULT wraps the output in lines.
        return Base64.encodeToString(FileUtil.convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 50), Base64.DEFAULT);
    }
}
