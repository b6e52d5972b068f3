/*
 * Base for chat-message menu actions that need the message's file on the device. execute runs
 * executeActionAfterDownload at once when the file is already present; otherwise it downloads into
 * the media path and runs it only after a completed, uncancelled download has left the file in
 * place. Download results arrive through the DownloadFileTaskCallBack methods, each of which moves
 * to the UI thread before touching the progress dialog or showing a toast. mTargetFile links
 * execute to the completion callback, and isCanceled, set by setCancel, turns a completion into an
 * aborted notice.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import android.widget.Toast;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.ProgressDialogFragment;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public abstract class FileBaseMenuAation implements DownloadFileTaskCallBack {

	public abstract void executeActionAfterDownload();

	/**
	 * Set only by setCancel and never reset, so every later completion on this instance reports an
	 * abort.
	 */
	private boolean isCanceled = false;

	protected final Message mMessage;

	private ProgressDialogFragment mProgressDialog;

	protected final ChatRoomActivity mActivity;

	private File mTargetFile;

	public FileBaseMenuAation(ChatRoomActivity chatRoomActivity, Message msg) {
		mActivity = chatRoomActivity;
		mMessage = msg;
	}

	/**
	 * When the file exists no dialog or download is started; otherwise the target switches from
	 * the display file to the actual media file before downloading.
	 */
	public void execute() {
		mTargetFile = getMessageFile();
		if (mTargetFile.exists()) {

			executeActionAfterDownload();
			return;
		}

		mTargetFile = getActualFile();
		runDownloadFileTask(mTargetFile);
	}

	/**
	 * The local fetch path is used only when the display file is missing and that path is
	 * non-null; it may not exist either, and then execute downloads.
	 */
	private File getMessageFile() {
		File messageFile = MediaFileUtil.getFileToDisplay(mActivity, mActivity.getChatId(), mMessage.getMainType(), mMessage.getId(), mMessage.getFileDownloadURL(), mMessage.getFileNameForDisp());

		if (!messageFile.exists() && mMessage.getFileLocalPathToFetch() != null) {
			messageFile = new File(mMessage.getFileLocalPathToFetch());

		}
		return messageFile;
	}

	private File getActualFile() {
		return MediaFileUtil.getActualMediaFile(mActivity, mActivity.getChatId(), mMessage.getMainType(), mMessage.getId());
	}

	/**
	 * Not used by execute; subclasses can call it to get a duplicate of the message file.
	 */
	public File getCopyFile() {
		return MediaFileUtil.duplicateMessageFile(mActivity, mActivity.getChatId(), mMessage);
	}

	public void runDownloadFileTask(File targetFile) {

		String mMedia = mMessage.getFileDownloadURL();
		// A blank URL, or one without the /ucrm path, shows the corrupted-path toast and starts no download.
		if (StringUtils.isBlank(mMedia) || !mMedia.contains("/ucrm")) {
			ToastUtil.show(mActivity, mActivity.getString(R.string.media_filepath_is_corrupted), Toast.LENGTH_SHORT);
			return;
		}

		final String uctdHttpUrl = CommonUtil.getHttpsIpPort(mActivity);

		// keep the path from /ucrm on and prefix it with the current server address
		mMedia = "https://" + uctdHttpUrl + mMedia.substring(mMedia.indexOf("/ucrm"));

		DownloadFileTask downloadFileTask = new DownloadFileTask(mActivity, mMedia, targetFile, this);

		// Closes any dialog from an earlier download so only one is tracked.
		closeProgressDialog();

		// The listener gets the task through init so cancelling the dialog can abort it; any
		// exception from abort is ignored.
		mProgressDialog = AppUtils.showDownloadingDialog(mActivity, new ProgressDialogFragment.OnCancelListener() {

			DownloadFileTask mytask;

			@Override
			public void onCancel() {
				try {
					mytask.abort();
				} catch (Exception e) {
				}
			}

			private ProgressDialogFragment.OnCancelListener init(DownloadFileTask mytask) {
				this.mytask = mytask;
				return this;
			}
		}.init(downloadFileTask), null);
		// Started after the dialog exists so the first progress update finds it.
		downloadFileTask.executeOnExecutor();

	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onProgressUpdated(final int progressNum) {
		mActivity.runOnUiThread(() -> {
			// Progress can arrive after the dialog has been closed, hence the null check.
			if (mProgressDialog != null)
				mProgressDialog.updateProgress(progressNum);
		});
	}

	@Override
	public void setCancel() {
		isCanceled = true;
	}

	@Override
	public void onDownloadFileCompleted() {
		// After closing the dialog and refreshing, one outcome is chosen: a cancelled download
		// toasts an abort, a missing file toasts a corrupted path, and only a present file runs
		// the subclass action.
		mActivity.runOnUiThread(() -> {
			closeProgressDialog();
			mActivity.refreshView();
			if (isCanceled) {
				ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), Toast.LENGTH_SHORT);
			} else if (mTargetFile.exists() == false) {
				ToastUtil.show(mActivity, mActivity.getString(R.string.media_filepath_is_corrupted), Toast.LENGTH_SHORT);

			} else {
				executeActionAfterDownload();
			}

		});
	}

	@Override
	public void onDownloadFileFailed() {
		mActivity.runOnUiThread(() -> {
			closeProgressDialog();
			ToastUtil.show(mActivity, mActivity.getString(R.string.media_download_failed), Toast.LENGTH_LONG);
		});
	}

	@Override
	public void onDownloadFileCancel() {
		mActivity.runOnUiThread(() -> {
			closeProgressDialog();
			ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_aborted), Toast.LENGTH_LONG);
		});
	}
	
	@Override
	public void onDownloadFileNotFound() {
		mActivity.runOnUiThread(() -> {
			closeProgressDialog();
			ToastUtil.show(mActivity, mActivity.getString(R.string.media_file_download_not_found), Toast.LENGTH_LONG);
		});
	}

	@Override
	public void onFileLengthGot(int fileLength) {
		
	}

}
