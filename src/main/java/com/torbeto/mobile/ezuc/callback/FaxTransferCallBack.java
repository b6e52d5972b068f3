package com.torbeto.mobile.ezuc.callback;

import com.torbeto.mobile.ezuc.bean.FaxTransferInfo;

/** Told about a fax upload; called on the upload thread. */
public interface FaxTransferCallBack {
    void notifyUploadFileSucceed(FaxTransferInfo info);

    /** code is the server's return code, or -1 when the upload itself failed. */
    void notifyUploadFileFailed(FaxTransferInfo info, int code, String msg);

    void notifyUploadFileProgress(FaxTransferInfo info, int percent);
}
