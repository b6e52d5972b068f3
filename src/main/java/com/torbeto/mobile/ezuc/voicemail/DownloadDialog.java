/*
 * Runs a DownloadFileTask under a cancellable horizontal progress bar. onStart launches the task,
 * and both the Cancel button and any other cancel lead to abort. setDownloadTask must come before
 * the onStart that should launch it.
 */
package com.torbeto.mobile.ezuc.voicemail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;

/**
 * Shows a download's progress: the task handed to it starts when the dialog first shows, and
 * cancelling the dialog aborts it. The task's callback closes the dialog.
 */
public class DownloadDialog extends DialogFragment {
    private DownloadFileTask mTask;
    private ProgressBar mProgressBar;
    /**
     * Stops a second launch, since onStart runs again each time the dialog returns to the
     * foreground.
     */
    private boolean mStarted;

    public void setDownloadTask(DownloadFileTask task) {
        mTask = task;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, a percentage can go straight into setProgress; for example, 37
        // fills 37 of 100 steps.
        mProgressBar.setMax(100);
        int padding = CommonUtil.convertDpToPixel(requireContext(), 20f);
        mProgressBar.setPadding(padding, padding, padding, 0);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.media_file_downloading)
                .setView(mProgressBar)
                .setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> abort())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null task leaves mStarted false, so a task set later still starts on a later onStart.
        if (!mStarted && mTask != null) {
            mStarted = true;
            mTask.executeOnExecutor();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The negative button dismisses rather than cancels, so this covers the back key and
        // outside touches.
        abort();
    }

    /** Percent done, 0 to 100. */
    public void updateProgress(int percent) {
        // The bar exists only after onCreateDialog; progress reported before then is dropped.
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    private void abort() {
        if (mTask != null) {
            mTask.abort();
        }
    }
}
