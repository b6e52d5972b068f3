package com.torbeto.mobile.ezuc.agent;

import java.io.File;
import java.util.List;

/**
 * A local file to upload first and then send as a file message; the upload sets the download URL.
 */
public class ChatUploadSendFileTask extends ChatSendFileTask {
    private final File mFile;

    public ChatUploadSendFileTask(List<ChatReceiver> receivers, File file, String thumbnail, int msgType, String mimeType) {
        super(receivers, file.getName(), file.length(), thumbnail, msgType);
        mFile = file;
        setMimeType(mimeType);
    }

    public File getFile() {
        return mFile;
    }

    /** The base64 thumbnail of an image or video, null for other files. */
    public String getThumbnail() {
        return getContent();
    }
}
