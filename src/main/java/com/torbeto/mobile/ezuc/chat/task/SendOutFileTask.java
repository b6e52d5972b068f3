/*
 * Copies a list of file: or content: URIs into a per-chat media folder and starts an upload for
 * each one, returning how many were skipped for exceeding the upload limit. call reads the limit
 * for each URI, resolves a source file, and checks its size once for file: URIs and twice for
 * content: URIs, first the reported size and then the file length. URIs with any other scheme, or
 * with no resolvable file, are logged and skipped without being counted. After copying, the temp
 * source is cleaned and the MIME type picks the upload call.
 */
package com.torbeto.mobile.ezuc.chat.task;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.util.FetchUriResult;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UriInfo;
import com.torbeto.mobile.ezuc.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SendOutFileTask implements Callable<Integer> {

    private final Context mContext;
    private final String mChatId;
    private final ArrayList<Uri> mUriList;
    // number of files skipped for exceeding the upload limit
    private int omittedSize;

    public SendOutFileTask(Context context, String chatId, ArrayList<Uri> uriList) {
        // Holds the application context rather than the caller's, so the task does not keep an
        // activity alive.
        mContext = context.getApplicationContext();
        mChatId = chatId;
        mUriList = uriList;
    }

    @Override
    public Integer call() {
        File rootSend = MediaFileUtil.getActualMediaFileDir(mContext, mChatId);
        // A false result also happens when the folder already exists; the copies below go into it
        // either way.
        boolean sendMkdir = rootSend.mkdir();

        Log.i(SendOutFileTask.class.getSimpleName(), "delete " + rootSend.getAbsolutePath() + " result is " + sendMkdir);

        for (Uri uri : mUriList) {
            String scheme = uri.getScheme();

            File src = null;
            String mimeType = null;

            // Read again for each URI; -1 disables all three size checks.
            long maxUploadSize = PreferencesUtil.getFileUploadUpperLimit(mContext);
            if ("file".equalsIgnoreCase(scheme)) {
                String path = uri.getPath();
                if (path != null) {
                    src = new File(path);
                    //check max file upload
                    if (maxUploadSize != -1) {
                        if (src.length() > maxUploadSize) {
                            omittedSize++;
                            continue;
                        }
                    }
                }
            } else if ("content".equalsIgnoreCase(scheme)) {

                // The limit is passed to the reader too, and the result may be null, which leaves
                // src null so the URI is skipped.
                FetchUriResult result = UriUtil.readFileFromUri(mContext, uri, maxUploadSize);
                if (result != null) {
                    UriInfo uriInfo = result.getUriInfo();
                    if (maxUploadSize != -1 && uriInfo != null && uriInfo.getFileSize() > maxUploadSize) {
                        omittedSize++;
                        continue;
                    }

                    src = result.getFile();
                    // double check file and length before upload
                    if (src != null) {
                        if (maxUploadSize != -1 && src.length() > maxUploadSize) {
                            omittedSize++;
                            continue;
                        }
                    }
                    // get mime type form uri
                    if (uriInfo != null && uriInfo.getMimeType() != null) {
                        mimeType = uriInfo.getMimeType();
                    }
                }
            }

            if (src != null) {
                if (mimeType == null) {
                    // When the URI reported no MIME type, the type is guessed from the file name.
                    mimeType = FileUtil.getFileMimeType(src.getName());
                }
            } else {
                Log.e(getClass().getSimpleName(), "src is null, skip!");
                continue;
            }

            File dst = new File(rootSend, src.getName());
            FileUtil.copyFile(src, dst);

            // always try to clean
            MediaFileUtil.cleanImportTempSrc(mContext, src);

            List<ChatReceiver> receiverList = new ArrayList<>();
            receiverList.add(new ChatReceiver(mChatId));
            String uploadFileName = src.getName();

            // TIFF and SVG images go through the generic file upload rather than the image upload,
            // and are matched before the general "image/" case.
            if (mimeType.startsWith("image/tiff") || mimeType.startsWith("image/svg")) {
                ChatActionUtil.uploadFile(mContext, receiverList, dst, 11, mimeType);

            } else if (mimeType.startsWith("image/")) {
                ChatActionUtil.uploadImage(mContext, receiverList, dst, mimeType);
            } else if (mimeType.startsWith("video/")) {
                ChatActionUtil.uploadVideo(mContext, receiverList, dst, mimeType);
            } else if (mimeType.equalsIgnoreCase("application/octet-stream")) {
                // An octet-stream file named ".3g2" is sent as a video with the type
                // "video/3gpp2"; any other octet-stream file goes as a generic file.
                if (uploadFileName.endsWith(".3g2")) {
                    ChatActionUtil.uploadVideo(mContext, receiverList, dst, "video/3gpp2");
                } else {
                    ChatActionUtil.uploadFile(mContext, receiverList, dst, 11, mimeType);
                }
            } else {
                ChatActionUtil.uploadFile(mContext, receiverList, dst, 11, mimeType);
            }
        }

        // Counts only size-limit skips, so a list of three URIs where one is too large and one has
        // no file returns 1.
        return omittedSize;
    }
}
