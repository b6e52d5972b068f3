/*
 * Finds or downloads the audio file for one system call recording, then opens a playback dialog
 * for it. execute looks for a cached "<contactLogId>.mp3" under the system recording root and goes
 * straight to readyToRun on a hit. On a miss it builds an HTTPS download URL and wraps a
 * DownloadFileTask in a DownloadDialog. When the download completes and the file is on disk,
 * readyToRun is called. readyToRun swaps the new SystemRecordingDialog in through the hosting
 * activity when that activity implements SystemRecordingDialogHolder.
 */
package com.torbeto.mobile.ezuc.manager.action;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.SysRecordingItem;
import com.torbeto.mobile.ezuc.phone.SystemRecordingDialog;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.voicemail.DownloadDialog;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.Locale;

public class SystemRecordingAction {

    /**
     * Implemented by the hosting activity so readyToRun can read the previous-button state, close
     * the old recording dialog and register the new one.
     */
    public interface SystemRecordingDialogHolder {
        void setSysRecordingDialog(SystemRecordingDialog dialog);

        void closeSysVoiceDialog();

        int getSysPrevBtnState();
    }

    /**
     * Fragment manager tags for the download dialog and the playback dialog.
     */
    public static class Tag {
        static final String DOWNLOAD_DIALOG = "downloadDialog";
        static final String VOICE_DIALOG = "dialog";
    }

    private final FragmentActivity mActivity;
    private final String mTitle;
    private final Long mContactLogId;
    private final SysRecordingItem mSysRecordingItem;
    private final SystemRecordingDialog.VoiceDialogListener mVoiceDialogListener;
    private DownloadDialog mDownloadDialog;
    /**
     * Set by the task's setCancel callback and reset before each new download, so a completion
     * that follows a cancel shows the aborted toast instead of playing.
     */
    private boolean isCanceled;

    public SystemRecordingAction(FragmentActivity activity,
                                 String title,
                                 Long contactLogId,
                                 SysRecordingItem sysRecordingItem,
                                 SystemRecordingDialog.VoiceDialogListener listener) {

        mActivity = activity;
        mSysRecordingItem = sysRecordingItem;
        mContactLogId = contactLogId;
        mTitle = title;
        mVoiceDialogListener = listener;
    }

    /**
     * Must run on the UI thread, since it shows dialogs directly on a cache miss and may call
     * readyToRun on a hit.
     */
    public void execute() {
        File systemRecordingRootDir = MediaFileUtil.getSysRecordingRoot(mActivity);
        // The cache name comes only from the contact log id, e.g. id 42 gives "42.mp3", so a later
        // call for the same log reuses the file without downloading.
        String fileName = String.format(Locale.getDefault(), "%d.mp3", mContactLogId);
        File sysRecordingCacheFile = new File(systemRecordingRootDir, fileName);
        if (sysRecordingCacheFile.exists()) {
            Log.i("VoicemailManager", "play file:" + sysRecordingCacheFile.getAbsolutePath());
            readyToRun(sysRecordingCacheFile);
            return;
        }

        String urlPath = "/ucrm/file/downloadFile?k=" + mSysRecordingItem.getEncodedRecordKey() + "&s="
                + mSysRecordingItem.getRecordSiteId() + "&type=r";
        String https = "https://";
        String httpsIpPort = CommonUtil.getHttpsIpPort(mActivity);
        String downloadUrlBuild = https + httpsIpPort + urlPath;
        // The server is told whether the app is in office, from the stored preference.
        if (PreferencesUtil.isInOffice(mActivity)) {
            downloadUrlBuild += "&inOffice=true";
        } else {
            downloadUrlBuild += "&inOffice=false";
        }
        // Dismisses any download dialog left from an earlier call before the new one replaces the
        // field.
        closeProgressDialog();
        isCanceled = false;
        // The task is not started here; it is handed to the DownloadDialog below.
        DownloadFileTask downloadFileTask = new DownloadFileTask(mActivity, downloadUrlBuild, sysRecordingCacheFile, new DownloadFileTaskCallBack() {

            @Override
            public void setCancel() {
                isCanceled = true;
            }

            @Override
            public void onFileLengthGot(int contentLength) {
            }

            @Override
            public void onProgressUpdated(final int progress) {
                // Callback work is posted to the UI thread, because it touches dialogs and toasts
                // whatever thread the task calls back on.
                mActivity.runOnUiThread(() -> {
                    if (mDownloadDialog != null) {
                        mDownloadDialog.updateProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFileCompleted() {
                mActivity.runOnUiThread(() -> {
                    closeProgressDialog();
                    // A cancelled download can still report completion, so the flag is checked
                    // before the file is used.
                    if (isCanceled) {
                        ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), 0);
                        return;
                    }
                    // Completion alone is not trusted: the file must exist before playback, or the
                    // corrupted-path toast is shown.
                    if (sysRecordingCacheFile.exists()) {
                        readyToRun(sysRecordingCacheFile);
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

        mDownloadDialog = new DownloadDialog();
        mDownloadDialog.setDownloadTask(downloadFileTask);
        mDownloadDialog.show(mActivity.getSupportFragmentManager(), Tag.DOWNLOAD_DIALOG);
    }

    /**
     * dismissAllowingStateLoss lets a callback close the dialog even after the activity state is
     * saved. Nulling the field makes later progress updates skip it and makes a second close do
     * nothing.
     */
    protected void closeProgressDialog() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismissAllowingStateLoss();
            mDownloadDialog = null;
        }
    }

    /**
     * If the activity is not a holder, the previous-button state stays 0 and no old dialog is
     * closed or replaced.
     */
    public void readyToRun(final File recFile) {
        int sysPrevBtnState = 0;
        if (mActivity instanceof SystemRecordingDialogHolder) {
            SystemRecordingDialogHolder recordingDialogHolder = (SystemRecordingDialogHolder) mActivity;
            // The state is read before closeSysVoiceDialog is called, then passed into the new
            // dialog so it starts from the same button state.
            sysPrevBtnState = recordingDialogHolder.getSysPrevBtnState();
            recordingDialogHolder.closeSysVoiceDialog();
        }
        SystemRecordingDialog dialog = SystemRecordingDialog.newInstance(mTitle, sysPrevBtnState, recFile.getAbsolutePath(), mSysRecordingItem);
        dialog.setVoiceDialogListener(mVoiceDialogListener);
        if (mActivity instanceof SystemRecordingDialogHolder) {
            SystemRecordingDialogHolder recordingDialogHolder = (SystemRecordingDialogHolder) mActivity;
            // The holder receives the new dialog before it is shown, so a later
            // closeSysVoiceDialog can reach it.
            recordingDialogHolder.setSysRecordingDialog(dialog);
        }
        dialog.show(mActivity.getSupportFragmentManager(), Tag.VOICE_DIALOG);
    }

}
