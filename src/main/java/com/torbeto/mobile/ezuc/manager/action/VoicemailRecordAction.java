/*
 * Base action that gets a local audio file for one voicemail item and then hands it to a
 * subclass's readyToRun. execute tries an existing local file first, then a cache file, and
 * otherwise downloads into the cache file. The mode picks the progress UI: a DownloadDialog when
 * it is 0, otherwise a non-cancelable ProgressDialogFragment whose cancel listener aborts the
 * task. Download callbacks post back to the UI thread, clear whichever dialog is showing and, on
 * success, pass a file from duplicateVoiceItemCacheForAction to readyToRun.
 */
package com.torbeto.mobile.ezuc.manager.action;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.manager.VoicemailManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ProgressDialogFragment;
import com.torbeto.mobile.ezuc.voicemail.DownloadDialog;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;

public abstract class VoicemailRecordAction {

    public static class Tag {
        static final String DOWNLOAD_DIALOG = "downloadDialog";
    }

    /**
     * Shared with subclasses, which receive the item and file through readyToRun.
     */
    protected final FragmentActivity mActivity;
    protected final VoiceItem mVoiceItem;
    /**
     * 0 selects the DownloadDialog; any other value takes the ProgressDialogFragment branch in
     * execute.
     */
    private final int mMode;
    private DownloadDialog mVoicemailDownloadDialog;
    private ProgressDialogFragment mProgressDialog;
    /**
     * Set by setCancel and reset before each download, so a completion after a cancel shows the
     * aborted toast instead of calling readyToRun.
     */
    private boolean isCanceled;

    public VoicemailRecordAction(FragmentActivity activity, VoiceItem voiceItem, int mode) {
        mActivity = activity;
        mVoiceItem = voiceItem;
        mMode = mode;
    }

    /**
     * Subclass implements this method to be invoked when the record file is ready.
     *
     * @param voiceItem Voice item.
     * @param recFile   The voice file.
     */
    public abstract void readyToRun(final VoiceItem voiceItem, final File recFile);

    /**
     * Runs on the UI thread, since it shows toasts and dialogs directly. Each successful path
     * gives readyToRun the file returned by duplicateVoiceItemCacheForAction, not the source file
     * itself.
     */
    public void execute() {
        File localVoiceItemFile = VoicemailManager.getLocalVoiceItemFile(mVoiceItem);
        // A non-null local file is the only source tried: if it does not exist, execute returns
        // without a download or a toast.
        if (localVoiceItemFile != null) {
            if (localVoiceItemFile.exists()) {
                Log.i("VoicemailManager", "play local rec file:" + localVoiceItemFile.getAbsolutePath());
                File cacheFile = VoicemailManager.duplicateVoiceItemCacheForAction(mActivity, mVoiceItem, localVoiceItemFile);
                readyToRun(mVoiceItem, cacheFile);
                return;
            }
        } else {
            File voiceItemFile = VoicemailManager.getVoiceItemCacheFile(mActivity, mVoiceItem);

            // Without a cache file there is nowhere to download to, so execute silently does
            // nothing.
            if (voiceItemFile == null) {
                return;
            }

            if (voiceItemFile.exists()) {
                Log.i("VoicemailManager", "play file:" + voiceItemFile.getAbsolutePath());
                File cacheFile = VoicemailManager.duplicateVoiceItemCacheForAction(mActivity, mVoiceItem, voiceItemFile);
                readyToRun(mVoiceItem, cacheFile);
                return;
            }

            String urlPath = mVoiceItem.getUrl();
            // A null URL and a URL lacking "/ucrm" both give index -1 and end in the
            // corrupted-path toast.
            int index = urlPath == null ? -1 : urlPath.indexOf("/ucrm");
            if (index < 0) {
                ToastUtil.show(mActivity, mActivity.getString(R.string.media_filepath_is_corrupted), 0);
                return;
            }
            urlPath = urlPath.substring(index);
            String https = "https://";
            String httpsIpPort = CommonUtil.getHttpsIpPort(mActivity);
            String downloadUrlBuild = https + httpsIpPort + urlPath;
            // The flag is appended with '&', so the stored path is expected to carry a query
            // already.
            if (PreferencesUtil.isInOffice(mActivity)) {
                downloadUrlBuild += "&inOffice=true";
            } else {
                downloadUrlBuild += "&inOffice=false";
            }
            // Clears any dialog from an earlier call before the fields are replaced.
            closeProgressDialog();
            isCanceled = false;
            DownloadFileTask downloadFileTask = new DownloadFileTask(mActivity, downloadUrlBuild, voiceItemFile, new DownloadFileTaskCallBack() {

                @Override
                public void setCancel() {
                    isCanceled = true;
                }

                @Override
                public void onFileLengthGot(int contentLength) {
                }

                @Override
                public void onProgressUpdated(final int progress) {
                    mActivity.runOnUiThread(() -> {
                        // Progress reaches the DownloadDialog only in mode 0 and the
                        // ProgressDialogFragment only in mode 1; for any other mode the progress
                        // dialog gets no updates.
                        if (mMode == 0) {
                            if (mVoicemailDownloadDialog != null) {
                                mVoicemailDownloadDialog.updateProgress(progress);
                            }
                        } else if (mMode == 1) {
                            if (mProgressDialog != null) {
                                mProgressDialog.updateProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFileCompleted() {
                    mActivity.runOnUiThread(() -> {
                        closeProgressDialog();
                        // Completion may still arrive after a cancel, so the flag decides before
                        // the file is used.
                        if (isCanceled) {
                            ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), 0);
                            return;
                        }
                        // The downloaded file must exist before it is duplicated and handed on;
                        // otherwise the corrupted-path toast is shown.
                        if (voiceItemFile.exists()) {
                            File cacheFile = VoicemailManager.duplicateVoiceItemCacheForAction(mActivity, mVoiceItem, voiceItemFile);
                            readyToRun(mVoiceItem, cacheFile);
                        } else {
                            ToastUtil.show(mActivity, mActivity.getString(R.string.media_filepath_is_corrupted), 0);
                        }
                    });
                }

                @Override
                public void onDownloadFileFailed() {
                    mActivity.runOnUiThread(() -> {
                        closeProgressDialog();
                        ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), 1);
                    });
                }

                @Override
                public void onDownloadFileCancel() {
                    mActivity.runOnUiThread(() -> {
                        closeProgressDialog();
                        ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), 1);
                    });
                }

                @Override
                public void onDownloadFileNotFound() {
                    mActivity.runOnUiThread(() -> {
                        closeProgressDialog();
                        ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_not_found), 1);
                    });
                }
            });
            // In mode 0 the task is only attached to the DownloadDialog and not started here; the
            // other branch starts it itself after showing its dialog.
            if (mMode == 0) {
                mVoicemailDownloadDialog = new DownloadDialog();
                mVoicemailDownloadDialog.setDownloadTask(downloadFileTask);
                mVoicemailDownloadDialog.show(mActivity.getSupportFragmentManager(), Tag.DOWNLOAD_DIALOG);
            } else {
                mProgressDialog = new ProgressDialogFragment(mActivity.getString(R.string.media_file_downloading));
                // Back press and outside taps cannot dismiss this dialog, so its cancel listener
                // is the way to stop the download.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCancelListener(() -> {
                    mProgressDialog.dismiss();
                    try {
                        // Any exception from abort is ignored, so cancelling never throws out of
                        // the listener; the dialog is already dismissed by then.
                        downloadFileTask.abort();
                    } catch (Exception ignore) {
                    }
                });
                mProgressDialog.show(mActivity.getSupportFragmentManager(), Tag.DOWNLOAD_DIALOG);
                downloadFileTask.executeOnExecutor();
            }

        }
    }

    /**
     * Closes both dialog kinds, since either may be showing depending on the mode.
     * dismissAllowingStateLoss works even after the activity state is saved, and nulling the
     * fields makes a repeated close do nothing.
     */
    protected void closeProgressDialog() {
        if (mVoicemailDownloadDialog != null) {
            mVoicemailDownloadDialog.dismissAllowingStateLoss();
            mVoicemailDownloadDialog = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

}
