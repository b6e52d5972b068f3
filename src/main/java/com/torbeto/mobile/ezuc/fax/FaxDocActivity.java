/*
 * Builds the fax screen around one FaxDocFragment and asks the web agent for the fax list each
 * time its view is built. Sending runs through the file picker, onFilePicked, InitFaxDialog and
 * then sendFax, and every upload outcome ends in uploadEnded. Opening and exporting go through
 * downloadAndRun, which uses the cached file or downloads it first. Uploads and downloads share
 * the single mProgressDialog: each start closes the one before, and transfer callbacks reach it
 * through runOnUiThread. markAsRead brings the database, the remote-mark queue, the server and the
 * list up to date in one step.
 */
package com.torbeto.mobile.ezuc.fax;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.bean.FaxTransferInfo;
import com.torbeto.mobile.ezuc.callback.FaxTransferCallBack;
import com.torbeto.mobile.ezuc.connection.file.FaxTransferConnection;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.ProgressDialogFragment;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.UriInfo;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fax list screen: hosts FaxDocFragment with every fax, searches it by number, sends new
 * faxes (file picker, InitFaxDialog, FaxTransferConnection) and downloads a fax's PDF, TIFF or
 * original before it is opened, exported or forwarded. It follows the fax sync events 8300 (new
 * faxes), 8301 (deleted ids) and 8302 (changed ids).
 */
public class FaxDocActivity extends UCBaseActivity implements SearchBarController.ISearchAction {
    /**
     * Tag under which InitFaxDialog is shown in the fragment manager.
     */
    private static final String INIT_FAX_DIALOG = "initFaxDialog";

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. GetContent hands back a Uri, or null when the user backs out.
     */
    private final ActivityResultLauncher<String> mFilePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);
    private final ActivityResultLauncher<Intent> mSpeechLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // getData can be null, for example when recognition is cancelled, so the result
                // list is read only when an intent came back.
                ArrayList<String> texts = result.getData() == null ? null
                        : result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Anything but an OK result with at least one text is ignored, and only the first
                // candidate is used.
                if (result.getResultCode() == RESULT_OK && texts != null && !texts.isEmpty()) {
                    searchNumber(texts.get(0));
                }
            });

    /**
     * Created on first start and looked up again after recreation, so every call below reaches the
     * fragment that is on screen.
     */
    private FaxDocFragment mFaxDocFragment;
    private String mSearchKey;
    /**
     * Kept across the picker round trip, because the picker's result carries only a Uri; null
     * means the dialog gets no default number.
     */
    private String mNewFaxNumber;
    /**
     * The one dialog shown for the current upload or download, or null when none is shown.
     */
    private ProgressDialogFragment mProgressDialog;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_fax_doc;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        TitleBarController titleBarController = getTitleBarController();
        titleBarController.reset();
        titleBarController.enableMainTitle(R.string.fax_doc_label_external);
        titleBarController.enableNaviBackGroup(v -> {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        });
        getSearchBarController().showSearch(true);
        getSearchBarController().setSearchListener(this);

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding another would put a second one in the container.
        if (savedInstanceState == null) {
            mFaxDocFragment = new FaxDocFragment();
            Bundle args = new Bundle();
            args.putInt("type", 0);
            mFaxDocFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.faxDocContent, mFaxDocFragment).commit();
        }
        else {
            mFaxDocFragment = (FaxDocFragment) getSupportFragmentManager().findFragmentById(R.id.faxDocContent);
        }
        // Runs on recreation too, so a restored screen still asks the server for the current list.
        getWebAgent().getFaxDocList();
    }

    /** The number the list is narrowed to, or null. */
    public String getSearchKey() {
        return mSearchKey;
    }

    @Override
    public void searchAction(String text) {
        // Blank or whitespace-only input becomes null, and other input is trimmed: " 0912 "
        // becomes "0912".
        mSearchKey = StringUtils.trimToNull(text);
        // Reloads in search mode; getSearchKey gives the new key.
        mFaxDocFragment.loadData(FaxDocFragment.RELOAD_TYPE_SEARCH);
    }

    @Override
    public void deleteSearchAction() {
    }

    @Override
    public void speakSearchAction() {
        // A device with no speech recognizer throws ActivityNotFoundException here, which becomes
        // a short toast.
        try {
            mSpeechLauncher.launch(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
        }
        catch (ActivityNotFoundException e) {
            ToastUtil.show(this, R.string.fax_notice_no_app, Toast.LENGTH_SHORT);
        }
    }

    /** Puts the number in the search bar, which narrows the list to it. */
    public void searchNumber(String number) {
        // Goes through the search bar's text instead of calling searchAction directly, so the bar
        // shows the number that was searched.
        getSearchBarController().getInputSearch().setText(number);
    }

    public void onNewFaxBtnClick() {
        newFax(null);
    }

    /** Picks the file to fax; number, if any, is the dialog's default. */
    public void newFax(String number) {
        mNewFaxNumber = number;
        // Any MIME type is offered, because the allowed fax types are checked by file name after
        // picking.
        mFilePicker.launch("*/*");
    }

    private void onFilePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        // Fallbacks used when the provider gives no row: the Uri's last path segment as the name,
        // and -1 as an unknown size.
        String name = uri.getLastPathSegment();
        long size = -1;
        // try-with-resources accepts a null resource, so a provider that returns no cursor only
        // leaves the fallbacks in place.
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                size = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
            }
        }
        // A file of another type is refused, and the toast lists FaxUtil.FAX_TYPES joined with ",
        // ".
        if (!FaxUtil.isFaxType(name)) {
            ToastUtil.show(this, getString(R.string.fax_notice_type_not_allowed, StringUtils.join(FaxUtil.FAX_TYPES, ", ")),
                    Toast.LENGTH_LONG);
            return;
        }
        UriInfo uriInfo = new UriInfo(uri, name, getContentResolver().getType(uri), size);
        InitFaxDialog dialog = InitFaxDialog.newInstance(uriInfo, mNewFaxNumber);
        // The dialog hands its result to sendFax when it finishes.
        dialog.setFinishListener(this::sendFax);
        dialog.show(getSupportFragmentManager(), INIT_FAX_DIALOG);
    }

    /** Uploads the fax with a progress dialog whose cancel stops it; the list then syncs. */
    private void sendFax(FaxTransferInfo info) {
        // A new connection per send; the cancel action below stops this one.
        FaxTransferConnection connection = new FaxTransferConnection(this);
        closeProgressDialog();
        // Cancelling stops the transfer and cleans up at once with a null message, so no toast is
        // shown.
        mProgressDialog = AppUtils.showDownloadingDialog(this, () -> {
            connection.cancel();
            uploadEnded(info, null);
        }, getString(R.string.fax_notice_uploading));
        connection.setCallBack(new FaxTransferCallBack() {
            @Override
            public void notifyUploadFileSucceed(FaxTransferInfo info) {
                runOnUiThread(() -> uploadEnded(info, getString(R.string.fax_notice_upload_done)));
                // Refreshes the list so the new outgoing fax shows up.
                getWebAgent().getFaxDocList();
            }

            @Override
            public void notifyUploadFileFailed(FaxTransferInfo info, int code, String msg) {
                // The server's text is appended only when there is one: msg "busy" gives the
                // failure text followed by ": busy".
                String text = getString(R.string.fax_notice_upload_failed) + (msg != null ? ": " + msg : "");
                runOnUiThread(() -> uploadEnded(info, text));
            }

            @Override
            public void notifyUploadFileProgress(FaxTransferInfo info, int percent) {
                runOnUiThread(() -> {
                    // Progress that arrives after the dialog was closed by cancel or by the end of
                    // the upload is dropped.
                    if (mProgressDialog != null) {
                        mProgressDialog.updateProgress(percent);
                    }
                });
            }
        });
        // Started only after the callback is set, so no report is missed.
        connection.uploadFile(info);
    }

    /** The file read from the picked content is an imported copy, removed once sent. */
    private void uploadEnded(FaxTransferInfo info, String message) {
        // Reached on success, failure and cancel alike; a null message skips the toast.
        closeProgressDialog();
        MediaFileUtil.cleanImportTempSrc(this, info.getFile());
        if (message != null) {
            ToastUtil.show(this, message, Toast.LENGTH_LONG);
        }
    }

    /** Drops a deleted fax from the list, with its cached files. */
    public void deleteFaxDoc(long faxDocId) {
        // Cached files go before the list entry.
        FaxUtil.deleteFaxFiles(this, faxDocId);
        mFaxDocFragment.deleteFaxDoc(faxDocId);
    }

    public void downloadAndRunOriginal(FaxDoc faxDoc, BiConsumer<FaxDoc, File> runner) {
        downloadAndRun(faxDoc, FaxUtil.FILE_ORIGINAL, runner);
    }

    /**
     * Runs runner with the fax's file of that kind (FaxUtil.FILE_*), downloading it first, with a
     * progress dialog, when it is not cached.
     */
    public void downloadAndRun(FaxDoc faxDoc, String kind, BiConsumer<FaxDoc, File> runner) {
        File file = FaxUtil.getFaxFile(this, faxDoc, kind);
        // A zero-length file counts as missing, so an empty leftover is downloaded again.
        if (file.exists() && file.length() > 0) {
            runner.accept(faxDoc, file);
            return;
        }
        // The download goes straight to the cache path, so the next call finds the file there.
        DownloadFileTask task = new DownloadFileTask(this, FaxUtil.getDownloadUrl(this, faxDoc, kind), file, null);
        closeProgressDialog();
        mProgressDialog = AppUtils.showDownloadingDialog(this, task::abort, null);
        // runner runs only after a completed download, on the UI thread, once the dialog has
        // closed.
        task.setDownloadFileTaskCallBack(new FaxDownloadCallBack(() -> runner.accept(faxDoc, file)));
        task.executeOnExecutor();
    }

    /** Opens the file in another app; a received fax counts as read then. */
    public void openFaxFile(FaxDoc faxDoc, File file) {
        try {
            AppUtils.startOpenFile(this, file, FileUtil.getFileMimeType(file.getName()));
        }
        catch (ActivityNotFoundException e) {
            ToastUtil.show(this, R.string.fax_notice_no_app, Toast.LENGTH_SHORT);
            // Returning here keeps a fax that could not be opened unread.
            return;
        }
        markAsRead(faxDoc);
    }

    public void exportFaxFile(FaxDoc faxDoc, File file) {
        AppUtils.startShareFile(this, getString(R.string.common_btn_export), file, FileUtil.getFileMimeType(file.getName()));
    }

    /**
     * Saves the read flag, keeps a remote mark (type 13) until the server confirms it and tells
     * the badges (8304) and the conversation list.
     */
    private void markAsRead(FaxDoc faxDoc) {
        // Only a received fax that is still unread goes on; otherwise nothing is stored, queued or
        // sent.
        if (faxDoc.getDirection() != 0 || faxDoc.isReadFlag()) {
            return;
        }
        try {
            // Serializing as LiteFaxDoc writes only the base class's fields, so the markDeleted
            // check mark is not stored.
            JSONObject json = new JSONObject(new Gson().toJson(faxDoc, LiteFaxDoc.class));
            // Only the stored JSON changes; the list picks it up through updateFaxDoc below.
            json.put("readFlag", true);
            UCDBFaxDoc.updateFaxDoc(this, faxDoc.getId(), json);
        }
        catch (JSONException e) {
            // On a JSON failure the fax stays unread everywhere: nothing is queued, sent or
            // posted.
            Log.e("FaxDocActivity", "markAsRead " + faxDoc.getId(), e);
            return;
        }
        // Queued before the request, so the mark exists even if the request never completes.
        UCDBRemoteMark.addRemoteMark(this, 13, faxDoc.getId());
        getWebAgent().updateFaxReadStatus(String.valueOf(faxDoc.getId()));
        mFaxDocFragment.updateFaxDoc(new String[]{String.valueOf(faxDoc.getId())});
        EventBus.getDefault().post(new EventBusMessage(8304));
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
    }

    /**
     * Tags 8301 and 8302 carry a List of Long, which getListString does not cover, so the payload
     * is cast directly; a poster that sends another type makes the loop throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaxEvent(EventBusMessage message) {
        switch (message.getTag()) {
            case 8300:
                mFaxDocFragment.loadData(FaxDocFragment.RELOAD_TYPE_FETCH_NEW);
                break;
            case 8301:
                // Each deleted id also loses its cached files.
                for (Long id : (List<Long>) message.object) {
                    deleteFaxDoc(id);
                }
                break;
            case 8302: {
                // updateFaxDoc takes String ids, so [12, 15] becomes {"12", "15"}.
                List<String> ids = new ArrayList<>();
                for (Long id : (List<Long>) message.object) {
                    ids.add(String.valueOf(id));
                }
                mFaxDocFragment.updateFaxDoc(ids.toArray(new String[0]));
                break;
            }
            default:
                break;
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss still works after the activity has saved its state.
            // Clearing the field makes a second call and later progress updates do nothing.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /** Reports a fax download on the UI thread and runs onDone once the file is there. */
    private class FaxDownloadCallBack implements DownloadFileTaskCallBack {
        private final Runnable mOnDone;

        FaxDownloadCallBack(Runnable onDone) {
            mOnDone = onDone;
        }

        @Override
        public void setCancel() {
        }

        @Override
        public void onFileLengthGot(int length) {
        }

        @Override
        public void onProgressUpdated(int percent) {
            runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.updateProgress(percent);
                }
            });
        }

        @Override
        public void onDownloadFileCompleted() {
            runOnUiThread(() -> {
                closeProgressDialog();
                // The dialog is closed before the runner, so the opened app or share sheet follows
                // with no dialog left behind.
                mOnDone.run();
            });
        }

        @Override
        public void onDownloadFileFailed() {
            ended(R.string.media_download_failed);
        }

        @Override
        public void onDownloadFileCancel() {
            ended(R.string.media_file_download_aborted);
        }

        @Override
        public void onDownloadFileNotFound() {
            ended(R.string.media_file_download_not_found);
        }

        /**
         * Shared by failure, cancel and not-found: the dialog closes, a toast names the cause, and
         * the runner never runs.
         */
        private void ended(int messageId) {
            runOnUiThread(() -> {
                closeProgressDialog();
                ToastUtil.show(FaxDocActivity.this, messageId, Toast.LENGTH_LONG);
            });
        }
    }
}
