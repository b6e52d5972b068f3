package com.torbeto.mobile.ezuc.callback;

import com.torbeto.mobile.ezuc.agent.ChatUploadSendFileTask;

/** Told how the upload of one chat file goes. */
public interface FileTransferCallBack {
    void notifyUploadFileSucceed(ChatUploadSendFileTask task);

    void notifyUploadFileFailed(ChatUploadSendFileTask task, String msg);

    void notifyUploadFileProgress(ChatUploadSendFileTask task, int percent);
}
