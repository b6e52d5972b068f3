/*
 * Shows a bulletin's images in a full-screen pager whose pages are fixed once in onCreate: the
 * subject photo, stored as index -1, then each image attachment. Each page shows the local file
 * when it exists; otherwise it starts a download whose callback updates a status label and then
 * shows the image. A long press on an image reveals a function bar. From it the current image can
 * be saved to the media store, with a storage permission check below API level 29, or forwarded to
 * contacts chosen through an activity-result launcher. Both actions map the pager's current
 * position through mPhotoIndexList to the same subject-photo or attachment file.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.PickerDialogListAdapter;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendFileTask;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.chat.NormalImageView;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.CustomViewPager;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as both click and long-click listener: the pager adapter attaches it to each image for long
 * presses, and onClick routes the function bar buttons and the dim backdrop.
 */
public class ShowBulletinImageActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Request code for the storage permission request made in checkStoragePermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_DIALOUT = 1;
    /**
     * Maps pager position to image index: -1 for the subject photo, which comes first when
     * present, otherwise an attachment's getIndex(). Filled once in onCreate and handed to the
     * adapter by reference, so positions agree in both.
     */
    private final ArrayList<Integer> mPhotoIndexList = new ArrayList<>();
    /**
     * Storage warning dialog; stays non-null until dismissed, which stops
     * showPermisisonWarningDialog from building a second one.
     */
    private Dialog mNoPermissionDialog;
    private View imgBlur;
    private CustomViewPager photoPager;
    private PhotoPagerAdapter photoPagerAdapter;
    private ViewGroup layoutFunction;
    private Dialog mPickerDialog;
    /**
     * Registered at the top of onCreate because the Activity Result API needs registration before
     * the activity starts; the picker dialog passes it on so the picked contacts come back to the
     * lambda below.
     */
    private ActivityResultLauncher<Intent> launcher;
    private long mBulletinId;
    /**
     * Index of the image to open on, matched against mPhotoIndexList; -1 selects the subject
     * photo.
     */
    private int mAttIndx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Runs when the contact picker returns. It reads the pager position at that moment and
        // forwards the file for that image; a cancelled pick or an absent result Intent ends here
        // with nothing sent.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                return;
            }
            Intent data = result.getData();
            int position = photoPager.getCurrentItem();
            int imageIndex = mPhotoIndexList.get(position);

            long fileSize = 0;
            String fileName = null;
            String attPath = null;
            String url = null;
            // Subject photo: the name is built from the bulletin id, so id 42 gives
            // "bulletin_photo_42.png". If the photo has not been downloaded yet, nothing is sent
            // and the bar stays open.
            if (imageIndex == -1) { //主要露出圖打內文裡
                LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(this, mBulletinId);
                File imgFile = FileUtil.getBulletinSubjectPhoto(this, mBulletinId);
                if (!imgFile.exists()) {
                    return;
                }
                fileName = "bulletin_photo_" + mBulletinId + ".png";
                attPath = AppUtils.genThumbnailPhoto(this, imgFile);
                url = detail.getSubjectPhoto();
                fileSize = imgFile.length();
            } else {
                // Attachment: both the database record and the downloaded file are needed, because
                // the name and url come from the record and the thumbnail and size come from the
                // file.
                LiteBulletinAttachment attachment = UCDBBulletin.getBulletinAttachment(this, mBulletinId, imageIndex);
                File attFile = FileUtil.getBulletinAttachment(this, mBulletinId, imageIndex);
                if (attachment == null || !attFile.exists()) {
                    return;
                }
                fileName = attachment.getFileName();
                attPath = AppUtils.genThumbnailPhoto(this, attFile);
                url = attachment.getUrl();
                fileSize = attFile.length();
            }


            // A missing "jidList" leaves receiverList empty. The task is still passed to WebAgent,
            // but no chat is opened afterwards.
            ArrayList<String> forwardList = data.getExtras().getStringArrayList("jidList");
            List<ChatReceiver> receiverList = new ArrayList<>();
            if (forwardList != null) {
                for (String jid : forwardList) {
                    receiverList.add(new ChatReceiver(jid));
                }
            }
            ChatSendFileTask chatSendFileTask = new ChatSendFileTask(
                    receiverList, fileName, fileSize, attPath, 5);
            chatSendFileTask.setFileDownloadUrl(url);
            chatSendFileTask.setDuration(fileSize);
            WebAgent.getInstance(ShowBulletinImageActivity.this).sendChatFile(chatSendFileTask);

            // With several receivers, only the chat of the last one picked is opened.
            if (!receiverList.isEmpty()) {
                ChatReceiver lastReciever = receiverList.get(receiverList.size() - 1);
                AppUtils.startChat(ShowBulletinImageActivity.this, lastReciever.getReceiverJid(), null);
            }
            hideFunctionBar();
        });

        setContentView(R.layout.activity_show_image);

        View root = findViewById(android.R.id.content);
        View paddingView = findViewById(R.id.layoutFunction);

        // Padding is captured once, before the listener exists, so every insets pass adds to the
        // layout values instead of piling up. For example, bottom 16 plus a 48 px navigation bar
        // gives 64 on each pass, never 112.
        int initialLeft = paddingView.getPaddingLeft();
        int initialTop = paddingView.getPaddingTop();
        int initialRight = paddingView.getPaddingRight();
        int initialBottom = paddingView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // Ignoring visibility uses the full bar sizes even while the bars are hidden, so the
            // bar does not jump when they show or hide. The top padding keeps its layout value.
            Insets systemBars = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());
            paddingView.setPadding(
                    initialLeft + systemBars.left,
                    initialTop,
                    initialRight + systemBars.right,
                    initialBottom + systemBars.bottom
            );
            return insets;
        });
        // Asks for an insets pass so the padding is set before the first layout.
        ViewCompat.requestApplyInsets(root);

        Intent intent = getIntent();
        // Both extras are required, so the -1 defaults below are never reached through a missing
        // key.
        if (!intent.hasExtra("bulletinId") || !intent.hasExtra("bulletinAttIndex")) {
            Log.e(getClass().getSimpleName(), "ERROR: download url is null");
            finish();
            return;
        }

        mBulletinId = intent.getLongExtra("bulletinId", -1l);
        mAttIndx = intent.getIntExtra("bulletinAttIndex", -1);

        LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(this, mBulletinId);
        if (detail == null) {
            finish();
            return;
        }

        photoPager = (CustomViewPager) findViewById(R.id.photoPager);
        // The subject photo goes first when its url is not blank.
        if (StringUtils.isNotBlank(detail.getSubjectPhoto())) {
            mPhotoIndexList.add(-1);
        }
        // Only attachments whose name maps to an "image/" MIME type get a page, so pager positions
        // differ from attachment list positions. With a subject photo and files [a.pdf index 0,
        // b.jpg index 1], the list becomes [-1, 1].
        for (int i = 0; detail.getFiles() != null && i < detail.getFiles().size(); i++) {
            LiteBulletinAttachment attachment = detail.getFiles().get(i);
            String mimeType = FileUtil.getFileMimeType(attachment.getFileName());
            if (mimeType != null && mimeType.startsWith("image/")) {
                mPhotoIndexList.add(attachment.getIndex());
            }
        }
        photoPagerAdapter = new PhotoPagerAdapter(this, mPhotoIndexList, ShowBulletinImageActivity.this);
        photoPager.setAdapter(photoPagerAdapter);
        // Selects the page whose index equals mAttIndx. With no match the pager stays on position
        // 0; the loop does not break, so with equal entries the last one wins.
        for (int i = 0; i < mPhotoIndexList.size(); i++) {
            if (mPhotoIndexList.get(i) == mAttIndx) {
                photoPager.setCurrentItem(i);
            }
        }

        // The function bar starts hidden and appears only through a long press. Forward is shown
        // only when PreferencesUtil grants chat actions.
        layoutFunction = (ViewGroup) findViewById(R.id.layoutFunction);
        layoutFunction.setVisibility(View.GONE);
        View btnForward = findViewById(R.id.btnForward);
        if (PreferencesUtil.hasChatActionPermission(ShowBulletinImageActivity.this)) {
            btnForward.setVisibility(View.VISIBLE);
        } else {
            btnForward.setVisibility(View.GONE);
        }
        View btnSaveAs = findViewById(R.id.btnSaveAs);
        View btnCancel = findViewById(R.id.btn_cancel);
        btnForward.setOnClickListener(this);
        btnSaveAs.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        imgBlur = findViewById(R.id.imgBlur);
        imgBlur.setVisibility(View.GONE);
        imgBlur.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoPagerAdapter != null) {
            photoPagerAdapter.destroy();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        showFunctionBar();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the dim backdrop closes the bar the same way as Cancel.
        case R.id.imgBlur:
        case R.id.btn_cancel:
            hideFunctionBar();
            break;
        case R.id.btnForward:
            showPickerDialog();
            break;
        case R.id.btnSaveAs:
            checkStoragePermission();
            break;
        default:
            break;
        }
    }

    /**
     * On API 29 and above saving goes straight to saveImageAs without checking
     * WRITE_EXTERNAL_STORAGE. Below 29 a missing grant starts a request, and the save then waits
     * for onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        if ((Build.VERSION.SDK_INT < 29) && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    MY_PERMISSIONS_REQUEST_DIALOUT);
        } else {
            saveImageAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Saves only when every returned result is granted. Empty arrays, as from a cancelled
        // request, skip this and make the loop below do nothing.
        if (permissions.length > 0 && grantResults.length > 0) {
            boolean isGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                runOnUiThread(this::saveImageAs);
                return;
            }
        }
        // A denied storage permission whose rationale is not to be shown means the system will not
        // ask again, so a warning dialog explains it. A plain first denial shows nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) &&
                    (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !shouldShowRequestPermissionRationale(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                String appName = getString(R.string.app_name);
                String content = getString(R.string.permission_msg_no_storeage, appName);
                showPermisisonWarningDialog(getString(R.string.permission_title_no_storeage), content);
            }
        }
    }

    /**
     * Clearing the field lets a later denial build a new dialog. It is called from both the OK
     * button and the dismiss listener, and the second call does nothing because the field is
     * already null.
     */
    private void dismissPermissionDialog() {
        if (mNoPermissionDialog != null) {
            mNoPermissionDialog.dismiss();
            mNoPermissionDialog = null;
        }
    }

    private void showPermisisonWarningDialog(String title, String content) {
        if (mNoPermissionDialog != null) {
            return;
        }
        mNoPermissionDialog = DialogUtil.createSimpleMessageDialog(this, title, content);
        DialogUtil.setButton(DialogTag.PERMISSION_DENY, mNoPermissionDialog,
                null,
                null,
                getString(R.string.common_btn_ok), v -> dismissPermissionDialog());
        mNoPermissionDialog.setOnDismissListener(dialog -> dismissPermissionDialog());
    }

    /**
     * Each view's animation starts before its visibility changes, and the backdrop and bar always
     * switch together.
     */
    private void showFunctionBar() {
        imgBlur.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imgBlur.setVisibility(View.VISIBLE);
        layoutFunction.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.chatroom_image_func_in_from_down));
        layoutFunction.setVisibility(View.VISIBLE);
    }

    private void hideFunctionBar() {
        imgBlur.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        imgBlur.setVisibility(View.GONE);
        layoutFunction.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.chatroom_image_func_out_to_down));
        layoutFunction.setVisibility(View.GONE);
    }

    /**
     * Any earlier picker is dismissed first so only one exists. Rows 0 to 4 open the contact
     * picker in different modes, all with the shared launcher so the result reaches the forward
     * lambda in onCreate. Any other row only closes the dialog.
     */
    public void showPickerDialog() {
        if (mPickerDialog != null) {
            mPickerDialog.dismiss();
            mPickerDialog = null;
        }

        String[] dataList = getResources().getStringArray(R.array.picker_options_chat_forward);
        PickerDialogListAdapter adapter = new PickerDialogListAdapter(R.layout.simpledialog_listitem, 1);
        adapter.setContent(new ArrayList<>(Arrays.asList(dataList)));

        mPickerDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.chat_contact_selection),
        (AdapterView<?> parent, View view, int position, long id) -> {
            switch (position) {
            case 0:
                AppUtils.showContactsPicker(
                        this, null, SelectContactsActivity.PickerMode.UCPlusList.name(),
                        false, 1, launcher);
                break;
            case 1:
                AppUtils.showContactsPicker(
                        this, null, SelectContactsActivity.PickerMode.Favoirte.name(),
                        false, 1, launcher);
                break;
            case 2:
                AppUtils.showContactsPicker(this, null, SelectContactsActivity.PickerMode.MyChatRoom.name(),
                        false, 1, launcher);
                break;
            case 3:
                AppUtils.showContactsPicker(this, null, SelectContactsActivity.PickerMode.ConferenceRoom.name(),
                        false, 1, launcher);
                break;
            case 4:
                AppUtils.showContactsPicker(
                        this, null,
                        SelectContactsActivity.PickerMode.Empolyee.name(), false, 1, launcher);
                break;
            }

            if (mPickerDialog != null) {
                mPickerDialog.dismiss();
                mPickerDialog = null;
            }

        }, adapter);
    }

    /**
     * Resolves the current image the same way as the forward lambda. A subject photo passes a null
     * MIME type, while an attachment passes the type derived from its file name. If the file is
     * absent the method returns silently and the bar stays open.
     */
    private void saveImageAs() {
        int position = photoPager.getCurrentItem();
        int imageIndex = mPhotoIndexList.get(position);

        String mimeType = null;
        File imgFile;
        if (imageIndex == -1) { //主要露出圖打內文裡
            imgFile = FileUtil.getBulletinSubjectPhoto(this, mBulletinId);
        } else {
            LiteBulletinAttachment attachment = UCDBBulletin.getBulletinAttachment(this, mBulletinId, imageIndex);
            if (attachment != null) {
                mimeType = FileUtil.getFileMimeType(attachment.getFileName());
            }
            imgFile = FileUtil.getBulletinAttachment(this, mBulletinId, imageIndex);
        }
        if (!imgFile.exists()) {
            return;
        }
        // Any Throwable from the save becomes a long toast showing the file's absolute path. The
        // bar is hidden after success and after failure alike.
        try {
            AppUtils.savePictureToMediaStore(this, imgFile, mimeType);
            ToastUtil.show(
                    this,
                    getString(R.string.media_image_save_to_local_done),
                    Toast.LENGTH_SHORT);
        } catch (Throwable th) {
            Log.e(this.getClass().getSimpleName(), "ERROR:" + th.getLocalizedMessage(), th);
            ToastUtil.show(
                    this,
                    getString(R.string.media_save_to_local_failed) + " (" + imgFile.getAbsolutePath() + ")",
                    Toast.LENGTH_LONG);
        }
        hideFunctionBar();
    }

    /**
     * One page per entry of the shared index list. Each page's root view doubles as its key
     * object, which is why isViewFromObject compares identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private final Activity mAct;
        private final List<Integer> mPhotoIndexList;
        private final View.OnLongClickListener mListener;

        /**
         * In-flight downloads keyed by image index, so destroyItem can abort the task of a page
         * leaving the pager. The download callbacks also remove entries, and they post their UI
         * work through runOnUiThread.
         */
        private final ConcurrentHashMap<Integer, DownloadFileTask> downloadFileTaskMap = new ConcurrentHashMap<>();

        public PhotoPagerAdapter(Activity act, List<Integer> photoIdxList, View.OnLongClickListener listener) {
            mAct = act;
            this.mPhotoIndexList = photoIdxList;
            this.mListener = listener;
        }

        public void destroy() {
        }

        @Override
        public int getCount() {
            return (mPhotoIndexList != null) ? mPhotoIndexList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        /**
         * Wires the long press to the activity's function bar and a tap to closing the screen. A
         * missing or zero-length file starts a download; otherwise the local file is shown at
         * once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mAct);
            View layout = inflater.inflate(R.layout.activity_show_image_item, container, false);
            NormalImageView imageView = (NormalImageView) layout.findViewById(R.id.imageView);
            imageView.setOnLongClickListener(mListener);
            imageView.setOnViewTapListener((view, x, y) -> mAct.finish());
            TextView mTxtFileStatus = (TextView) layout.findViewById(R.id.txtFileStatus);
            mTxtFileStatus.setVisibility(View.GONE);
            int imageIndex = mPhotoIndexList.get(position);
            File imgFile;
            if (imageIndex == -1) { //主要露出圖打內文裡
                imgFile = FileUtil.getBulletinSubjectPhoto(mAct, mBulletinId);
            } else {
                imgFile = FileUtil.getBulletinAttachment(mAct, mBulletinId, imageIndex);
            }

            if (!imgFile.exists() || imgFile.length() <= 0) {
                initialDownloadTask(imageView, mTxtFileStatus, imageIndex);
            } else {
                imageView.setLocalImageData(null, imgFile.getAbsolutePath());
            }
            container.addView(layout);
            return layout;
        }

        /**
         * Starts a download for a page whose file is absent. If the bulletin or attachment record
         * is gone, or the attachment's url has no /ucrm path, it returns before the "downloading"
         * status is shown, so the page stays blank.
         */
        private void initialDownloadTask(NormalImageView imageView, TextView mTxtFileStatus, int imageIndex) {
            //重下載
            String downloadUrl = null;
            if (imageIndex == -1) {   //主要露出圖
                LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(mAct, mBulletinId);
                if (detail == null) {
                    return;
                }
                downloadUrl = detail.getSubjectPhoto();
                downloadUrl = "https://" + CommonUtil.getHttpsIpPort(mAct) +
                        downloadUrl.substring(downloadUrl.indexOf("/ucrm"));
                File file = FileUtil.getBulletinSubjectPhoto(mAct, mBulletinId);
                DownloadFileTask task = new DownloadFileTask(mAct, downloadUrl, file,
                        new MyDownloadFileTaskCallBack(imageIndex, imageView, mTxtFileStatus, file));
                // Stored before execution so destroyItem can abort it at any time; the callback
                // removes it again when the download ends.
                downloadFileTaskMap.put(imageIndex, task);
                task.executeOnExecutor();
            } else {
                LiteBulletinAttachment attachment = UCDBBulletin.getBulletinAttachment(mAct, mBulletinId, imageIndex);
                if (attachment == null || attachment.getUrl() == null || !attachment.getUrl().contains("/ucrm")) {
                    return;
                }
                downloadUrl = attachment.getUrl();
                downloadUrl = "https://" + CommonUtil.getHttpsIpPort(mAct) +
                        downloadUrl.substring(downloadUrl.indexOf("/ucrm"));
                File file = FileUtil.getBulletinAttachment(mAct, mBulletinId, imageIndex);
                DownloadFileTask task = new DownloadFileTask(mAct, downloadUrl, file,
                        new MyDownloadFileTaskCallBack(imageIndex, imageView, mTxtFileStatus, file));
                downloadFileTaskMap.put(imageIndex, task);
                task.executeOnExecutor();

            }
            // Reached only when a task was started, since every early return above skips it.
            mTxtFileStatus.setText(R.string.common_notice_downloading);
            mTxtFileStatus.setVisibility(View.VISIBLE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The index is read from the shared list at this position. remove may return null if a
            // callback removed the entry since the containsKey check, hence the null test.
            Integer imageIndex = mPhotoIndexList.get(position);
            if (downloadFileTaskMap.containsKey(imageIndex)) {
                DownloadFileTask task = downloadFileTaskMap.remove(imageIndex);
                if (task != null) {
                    task.abort();
                }
            }
            // The cast assumes the item layout's root is a RelativeLayout.
            RelativeLayout layout = (RelativeLayout) object;
            NormalImageView imageView = (NormalImageView) layout.findViewById(R.id.imageView);
            if (imageView != null) {
                imageView.onDestroy();
            }
            container.removeView(layout);
        }

        /**
         * One callback per download, holding that page's views. isCanceled is set through
         * setCancel and checked before each UI update; mSizeStr is filled by onFileLengthGot and
         * stays null until then.
         */
        class MyDownloadFileTaskCallBack implements DownloadFileTaskCallBack {
            private boolean isCanceled = false;
            private final File mFile;
            private final NormalImageView mImageView;
            private final TextView mTxtFileStatus;
            private String mSizeStr;
            private final int mIndexId;

            public MyDownloadFileTaskCallBack(
                    int indexId, NormalImageView imageView, TextView txtFile, File targetFile) {
                mIndexId = indexId;
                mFile = targetFile;
                mImageView = imageView;
                mTxtFileStatus = txtFile;
            }

            @Override
            public void setCancel() {
                isCanceled = true;
            }

            @Override
            public void onFileLengthGot(int length) {
                if (isCanceled || mAct == null) {
                    return;
                }
                // The formatted size is kept for the progress and completion messages that follow.
                mSizeStr = AppUtils.calculateFileSize(length);
                mAct.runOnUiThread(() -> {
                    mTxtFileStatus.setText(mSizeStr);
                    mTxtFileStatus.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onProgressUpdated(int progress) {
                if (isCanceled || mAct == null) {
                    return;
                }
                // Combines the stored size text with the progress value in the status format.
                String msg = getString(R.string.media_file_status_format, mSizeStr, progress);
                mAct.runOnUiThread(() -> {
                    mTxtFileStatus.setText(msg);
                });
            }

            @Override
            public void onDownloadFileCompleted() {
                // The map entry is removed before the cancel check, so a finished task never
                // lingers in the map.
                downloadFileTaskMap.remove(mIndexId);
                if (isCanceled || mAct == null) {
                    return;
                }
                // isCanceled is checked again at each thread hop because it can change between
                // posts. The image appears at once; a background thread waits 500 ms before fading
                // the "completed" label out on the UI thread.
                mAct.runOnUiThread(() -> {
                    if (isCanceled) {
                        return;
                    }
                    String notice = mAct.getString(R.string.media_file_status_completed_format, mSizeStr);
                    mTxtFileStatus.setText(notice);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(500l);
                            } catch (InterruptedException e) {
                                /* ignore */
                            }
                            if (isCanceled) {
                                return;
                            }
                            mAct.runOnUiThread(() -> {
                                if (isCanceled) {
                                    return;
                                }
                                mTxtFileStatus.startAnimation(
                                        AnimationUtils.loadAnimation(mAct, R.anim.chatroom_file_status_fade_out));
                                mTxtFileStatus.setVisibility(View.GONE);
                            });
                        }
                    }.start();
                    if (mImageView != null) {
                        mImageView.directShowImage(mFile.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onDownloadFileFailed() {
                // Failure, cancel and not-found end the same way: the entry is removed and the
                // label stays visible with the matching message.
                downloadFileTaskMap.remove(mIndexId);
                if (isCanceled || mAct == null) {
                    return;
                }
                mAct.runOnUiThread(() -> {
                    mTxtFileStatus.setText(mAct.getString(R.string.media_download_failed));
                    mTxtFileStatus.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onDownloadFileCancel() {
                downloadFileTaskMap.remove(mIndexId);
                if (isCanceled || mAct == null) {
                    return;
                }
                mAct.runOnUiThread(() -> {
                    mTxtFileStatus.setText(mAct.getString(R.string.media_file_download_aborted));
                    mTxtFileStatus.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onDownloadFileNotFound() {
                downloadFileTaskMap.remove(mIndexId);
                if (isCanceled || mAct == null) {
                    return;
                }
                mAct.runOnUiThread(() -> {
                    mTxtFileStatus.setText(mAct.getString(R.string.media_file_download_not_found));
                    mTxtFileStatus.setVisibility(View.VISIBLE);
                });
            }
        }
    }

    /**
     * Holds the tag passed to DialogUtil.setButton for the permission warning dialog.
     */
    private static class DialogTag {
        private static final String PERMISSION_DENY = "permissionDeny";
    }
}
