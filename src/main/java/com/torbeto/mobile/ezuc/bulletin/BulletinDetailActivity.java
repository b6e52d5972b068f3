/*
 * Shows one bulletin read from the local bulletin database: subject, start time, read count, mark
 * state, an optional subject photo, the body text and a list of attachments. Opening it marks an
 * unread bulletin as read both locally and on the server, and event-bus messages that carry this
 * bulletin's id refresh parts of the screen or close it. A background task recomputes the unread
 * badge in the title bar. Tapping an attachment downloads it if it is not cached, then opens it in
 * an in-app image or video viewer or in an external app. A long press opens a forward/export/email
 * menu; mSelectIndex carries the chosen item (-1 for the subject photo) from that menu through the
 * contact-picker result and any download callback, and each download shows one shared progress
 * dialog.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.adapter.PickerDialogListAdapter;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendFileTask;
import com.torbeto.mobile.ezuc.bean.ForwardData;
import com.torbeto.mobile.ezuc.chat.ResizeImageView;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.task.BadgeBulletinUnreadCountTask;
import com.torbeto.mobile.ezuc.manager.task.GetBulletinSubjectPhotoTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.DownloadFileTask;
import com.torbeto.mobile.ezuc.util.DownloadFileTaskCallBack;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ProgressDialogFragment;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DateTimeUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, long-click and list-item listener and tells sources apart by view id.
 * Downloads report through three inner callback classes: open, share/email, and forward.
 */
public class BulletinDetailActivity extends UCBaseActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Unread-count button returned by the title bar. It is null until initialGlobalView runs,
     * which is why the badge update checks it before use.
     */
    private TextView mBtnUnread;
    /**
     * At most one badge-count runner is kept. doCalculateBadgeCount destroys the previous one
     * before starting the next, and onDestroy releases the last one.
     */
    private TaskRunner bulletinCountTaskRunner = null;

    /**
     * Stays -1 until initialView reads the id from the saved bundle or the launching intent. Every
     * database lookup, file path and event filter in this class is keyed on it.
     */
    private long mBulletinId = -1;
    /**
     * Height of one attachment row. It is measured once from the first row and then reused for
     * every later resize, so all rows are taken to be that tall.
     */
    private int mItemHeight = 0;
    private BulletinAttachmentAdapter mFileAdapter = null;
    private ResizeImageView mSubjectPhoto = null;
    /**
     * Single progress dialog shared by all downloads. Each runMyDownload* method closes the
     * previous dialog before showing a new one, and every callback path dismisses it.
     */
    private ProgressDialogFragment mProgressDialog = null;
    private Dialog mMenuDialog = null;
    private Dialog mPickerDialog = null;

    /**
     * Null until a long press chooses an item. It is kept in the saved state so that a
     * contact-picker result delivered after the activity is recreated still knows which item to
     * forward.
     */
    private Integer mSelectIndex; // -1: subject photo
    /**
     * Receives the contact picker's result. registerForActivityResult must be called during
     * creation, before the activity is started, so this cannot move into a click handler.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check leaves the field null when no item had been chosen, rather than
        // restoring getInt's default of 0, which would point at an attachment index.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectIndex")) {
            mSelectIndex = savedInstanceState.getInt("selectIndex");
        }

        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result whose extras hold a "jidList" string list reaches
                    // forwardFile. A cancelled picker or missing extras does nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData()!=null) {
                        Bundle extras = result.getData().getExtras();
                        if(extras!=null){
                            ArrayList<String> jidList = extras.getStringArrayList("jidList");
                            if(jidList!=null){
                                forwardFile(jidList);
                            }
                        }
                    }
                });

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_bulletin_detail;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void  onSaveInstanceState(@NonNull final Bundle outState){
        // initialView reads this id back in preference to the intent extra whenever it is given a
        // saved bundle.
        outState.putLong("bulletinId", mBulletinId);
        if (mSelectIndex != null) {
            outState.putInt("selectIndex", mSelectIndex);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the main thread. Tags 6100, 6102 and 6104 always trigger a badge recount. The screen
     * itself is touched by 6102, 6103, 6104 and 6105 only when the message carries a long value
     * equal to mBulletinId; any other id, or no value, falls out of the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final EventBusMessage message){
        switch (message.getTag()){
            case 6100:
                doCalculateBadgeCount();
                break;
            case 6102:
                doCalculateBadgeCount();
                // For a different bulletin, the break leaves the screen open. For this bulletin,
                // the screen closes and the method returns at once.
                if( message.noLongData() || mBulletinId!= message.getLongData())
                    break;

                finish();
                return;
            case 6103: {
                if( message.noLongData() || mBulletinId!= message.getLongData())
                    break;

                // Reads the detail again from the database instead of taking it from the message,
                // so the read count, content and attachment list all reflect what is now stored.
                LiteBulletinDetail mBulletinDetail = UCDBBulletin.getBulletinDetail(BulletinDetailActivity.this, mBulletinId);
                if( mBulletinDetail !=null ){
                    TextView  mReadTxt =  findViewById(R.id.bulletinReadCount);
                    mReadTxt.setText(this.getResources().getString(R.string.chat_title_msg_read) + " " + mBulletinDetail.getCount());
                    TextView mContentTxt = findViewById(R.id.bulletinContent);
                    mContentTxt.setText(mBulletinDetail.getContent());

                    mFileAdapter.setContent(mBulletinDetail.getFiles());
                    mFileAdapter.notifyDataSetChanged();
                    // Resizes the list so it fits the new attachment count; the cached row height
                    // is reused.
                    setListViewHeight(findViewById(R.id.bulletin_attachment_list));
                }
                break;
            }
            case 6104: {
                doCalculateBadgeCount();
                if( message.noLongData() || mBulletinId!= message.getLongData())
                    break;

                // Reloads the header to pick up the current mark state, then reloads the detail
                // for the read count. Either row can be missing; that part is then left unchanged.
                LiteBulletinHeader mBulletinHeader = UCDBBulletin.getBulletinHeader(BulletinDetailActivity.this, mBulletinId);
                if( mBulletinHeader !=null ){
                    ImageView mImageMark = findViewById(R.id.markStatusImg);
                    if( mBulletinHeader.isMark() )
                        mImageMark.setImageDrawable(ContextCompat.getDrawable(BulletinDetailActivity.this, R.drawable.bulletin_list_marked));
                    else
                        mImageMark.setImageDrawable(ContextCompat.getDrawable(BulletinDetailActivity.this, R.drawable.bulletin_list_unmarked));
                }

                LiteBulletinDetail mBulletinDetail2 = UCDBBulletin.getBulletinDetail(BulletinDetailActivity.this, mBulletinId);
                if( mBulletinDetail2 !=null ){
                    TextView  mReadTxt =  findViewById(R.id.bulletinReadCount);
                    mReadTxt.setText(this.getResources().getString(R.string.chat_title_msg_read) + " " + mBulletinDetail2.getCount());
                }
                break;
            }
            case 6105: {
                if( message.noLongData() || mBulletinId!= message.getLongData())
                    break;

                // Shows the photo only when the cached subject-photo file exists and is non-empty.
                // Otherwise the view stays as it was.
                File subjectFile=FileUtil.getBulletinSubjectPhoto(this,mBulletinId);
                if( subjectFile.exists() && subjectFile.length()>0 ) {
                    mSubjectPhoto.setLocalImageData(null,subjectFile.getAbsolutePath());
                    mSubjectPhoto.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public void initialGlobalView(String title){
        // Resets the title bar before configuring it, so no state from a previous screen remains.
        // The back control and the unread button both close this screen with the same slide-out
        // animation.
        TitleBarController mTitleBarController = getTitleBarController();
        mTitleBarController.reset();
        mTitleBarController.enableMainTitle(title);
        mTitleBarController.enableNaviBackGroup(v -> onBackClicked());

        // The returned view is kept so that doUpdateBadgeUnreadCount can write counts into it
        // later.
        mBtnUnread = mTitleBarController.enableUnreadBtn(view -> onBackClicked());

        getSearchBarController().showSearch(false);
    }

    private void onBackClicked() {
        // overridePendingTransition is called right after finish so that this exit uses the
        // left-to-right slide.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        //1. get bulletinID from savedBundle or intent

        if( savedInstanceState !=null ) {
            // A saved bundle takes priority over the intent. An intent without the extra gives -1,
            // and an id without both a header and a detail row ends the screen just below.
            mBulletinId = savedInstanceState.getLong("bulletinId");
        }else
            mBulletinId = getIntent().getLongExtra("bulletinId", -1);

        // 2. read bulletin content & display
        LiteBulletinHeader mBulletinHeader = UCDBBulletin.getBulletinHeader(this, mBulletinId);
        LiteBulletinDetail mBulletinDetail = UCDBBulletin.getBulletinDetail(this, mBulletinId);

        // Both rows are required. Returning here skips all view setup, the read marking and the
        // badge recount.
        if ( mBulletinHeader==null || mBulletinDetail == null){
            finish();
            return;
        }

        TextView mSubject =  findViewById(R.id.bulletinSubject);
        mSubject.setText(mBulletinHeader.getSubject());
        // DEFAULT_BOLD is applied in code, so the subject is bold whatever the layout's text
        // style.
        mSubject.setTypeface(Typeface.DEFAULT_BOLD);

        TextView mTime = findViewById(R.id.bulletinTime);
        mTime.setText(DateTimeUtil.getBulletinTimeStr(this, mBulletinHeader.getStart()));

        TextView  mReadTxt =  findViewById(R.id.bulletinReadCount);
        ImageView mImageMark= findViewById(R.id.markStatusImg);
        // Read-count text is the localized read label, a space, then the count; a count of 12
        // gives the label followed by " 12".
        mReadTxt.setText(this.getResources().getString(R.string.chat_title_msg_read) + " " + mBulletinDetail.getCount());

        // Tapping the mark icon toggles the marked state in onClick. The icon drawn here mirrors
        // the header's current flag.
        mImageMark.setOnClickListener(this);
        if(mBulletinHeader.isMark() )
            mImageMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bulletin_list_marked));
        else
            mImageMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bulletin_list_unmarked));


        //initial subject photo & method
        mSubjectPhoto=findViewById(R.id.subjectPhotoImg);
        // A tap opens the image viewer with index -1. A long press opens the item menu for the
        // subject photo.
        mSubjectPhoto.setOnLongClickListener(this);
        mSubjectPhoto.setOnClickListener(this);
        // The photo view is shown only when the detail has a non-blank subject-photo path. A
        // cached non-empty file is displayed at once; otherwise a fetch task is registered with
        // TaskController and started, and the view stays visible but empty for now.
        if(StringUtils.isNotBlank(mBulletinDetail.getSubjectPhoto()))
        {
            mSubjectPhoto.setVisibility(View.VISIBLE);
            File subjectFile=FileUtil.getBulletinSubjectPhoto(this,mBulletinId);
            if( subjectFile.exists() && subjectFile.length()>0 ) {
                mSubjectPhoto.setLocalImageData(null,subjectFile.getAbsolutePath());
            }
            else {
                // The task is added to TaskController before start is called.
                GetBulletinSubjectPhotoTask subjectRunner = new GetBulletinSubjectPhotoTask(this, mBulletinId, mBulletinDetail.getSubjectPhoto());
                TaskController.getInstance().addTask(subjectRunner);
                subjectRunner.start();
            }
        }else
            mSubjectPhoto.setVisibility(View.GONE);


        TextView  mContentTxt =  findViewById(R.id.bulletinContent);
        String hubWebContent=mBulletinDetail.getContent();
        // Non-null content goes through AppUtils.convertMsg into a spannable. A null content falls
        // back to the header's plain summary.
        if(hubWebContent!=null )
        {
            mContentTxt.setText(AppUtils.convertMsg(new SpannableString(hubWebContent), hubWebContent, false, null, false));
        }else
            mContentTxt.setText(mBulletinHeader.getSummary());
        // LinkMovementMethod lets link spans in the text respond to taps.
        mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());

        ListView fileList = findViewById(R.id.bulletin_attachment_list);
        if( fileList!= null ){
            mFileAdapter = new BulletinAttachmentAdapter();
            // This activity serves as both the click and long-click listener for the list.
            // mFileAdapter is only created when the list view exists in the layout.
            fileList.setAdapter(mFileAdapter);
            fileList.setOnItemClickListener(this);
            fileList.setOnItemLongClickListener(this);

            mFileAdapter.setContent(mBulletinDetail.getFiles());
            mFileAdapter.notifyDataSetChanged();

            // Sets the list's height to fit every row at once.
            setListViewHeight(fileList);
        }

        // 3. global bar initial
        initialGlobalView(mBulletinHeader.getTypeName());

        // 4. unread -> read, locally and on the server
        if(!mBulletinHeader.isRead())
        {
            // Order of the read marking: update the local row first, queue a remote mark of type 0
            // for this bulletin, send the read request through the web agent, then post event 6104
            // carrying this id so that subscribers refresh mark and read-count views.
            UCDBBulletin.markBulletinAsReaded(this, mBulletinId);
            UCDBRemoteMark.addRemoteMark(this, 0, mBulletinId);
            getWebAgent().markBulletinAsRead(mBulletinId);

            EventBus.getDefault().post( new EventBusMessage( 6104 , mBulletinId));
        }

        // Runs on every successful open, whether or not the bulletin was already read.
        doCalculateBadgeCount();
    }

    private void doCalculateBadgeCount() {
        // Destroying the older runner first means only the latest count reaches the badge.
        if (this.bulletinCountTaskRunner != null){
            this.bulletinCountTaskRunner.onDestroy();
        }
        this.bulletinCountTaskRunner = MyApplication.newTaskRunner();
        this.bulletinCountTaskRunner.executeAsync(
                new BadgeBulletinUnreadCountTask(this),
                this::doUpdateBadgeUnreadCount);
    }

    private void doUpdateBadgeUnreadCount(Integer result) {
        // A null or non-positive count hides the button with INVISIBLE, which keeps its layout
        // space, and resets its text to "0". Counts above 99 are capped in the text: 7 shows "7",
        // 150 shows "99+".
        if (result != null && result > 0) {

            final String countStr = (result > 99) ? "99+" : String.valueOf(result);
            if (mBtnUnread != null) {
                mBtnUnread.setVisibility(View.VISIBLE);
                mBtnUnread.setText(countStr);
            }

        } else {
            if (mBtnUnread != null) {
                mBtnUnread.setText(String.valueOf(0));
                mBtnUnread.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Whether an attachment's stored url has the server's /ucrm path; if not, the corrupted-path
     * toast is shown.
     */
    private boolean hasServerPath(String url) {
        // Callers cut the stored url from its first "/ucrm" onward to build the download address,
        // so a blank url or one lacking that segment is rejected here; "x/ucrm/f.pdf" passes and
        // becomes "/ucrm/f.pdf" at the caller.
        if (StringUtils.isBlank(url) || !url.contains("/ucrm")) {
            ToastUtil.show(this, getString(R.string.media_filepath_is_corrupted), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void setListViewHeight(ListView listView) {
        // Silently returns when there is no list view or no adapter, leaving the height unchanged.
        if( listView == null )
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if( listAdapter == null )
            return;

        int totalHeight = 0;
        if( listAdapter.getCount() > 0){
            // Only the first call inflates and measures a row; later calls multiply the cached
            // height.
            if( mItemHeight == 0 ) {
                View firstListItem = listAdapter.getView(0, null, listView);
                // measure(0, 0) passes MeasureSpec UNSPECIFIED in both directions, so the row
                // reports its natural height.
                firstListItem.measure(0, 0);
                mItemHeight = firstListItem.getMeasuredHeight();
            }
            totalHeight =  mItemHeight * listAdapter.getCount();
        }

        // 设置Item项的分割线高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Total height is rows times row height plus one divider between each pair of rows. For 3
        // rows of 120 px with 2 px dividers: 360 + 2 × 2 = 364. With no rows, Math.max keeps the
        // divider term at 0, so the height is 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {

        // Toggle the mark. The current state is re-read from the database rather than from the
        // icon.
        if(v.getId() == R.id.markStatusImg){
            ImageView image = findViewById(R.id.markStatusImg);
            LiteBulletinHeader mBulletinHeader = UCDBBulletin.getBulletinHeader(this, mBulletinId);
            // The header row is gone, so the screen closes.
            if( mBulletinHeader ==null ){
                finish();
                return;
            }

            if( mBulletinHeader.isMark() ){
                // Clears the pending remote mark of the opposite type before adding the new one,
                // so only the latest of types 4 and 5 stays queued for this bulletin.
                UCDBRemoteMark.deleteRemoteMark(this, 4, mBulletinId);
                UCDBRemoteMark.addRemoteMark(this, 5, mBulletinId);

                UCDBBulletin.markBulletinAsMarked(this, mBulletinId, false);
                image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bulletin_list_unmarked));
                getWebAgent().markBulletinAsUnmark( mBulletinId );

            }else{
                UCDBRemoteMark.deleteRemoteMark(this, 5, mBulletinId);
                UCDBRemoteMark.addRemoteMark(this, 4, mBulletinId);

                UCDBBulletin.markBulletinAsMarked(this, mBulletinId, true);
                image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bulletin_list_marked));
                getWebAgent().markBulletinAsMark( mBulletinId );
            }

            // Posts 6104 with this id so that other subscribers refresh the mark and read count.
            EventBus.getDefault().post( new EventBusMessage( 6104 , mBulletinId));
            return;
        }

        if (v.getId() == R.id.subjectPhotoImg) {
            // Index -1 tells the image viewer to show the subject photo instead of an attachment.
            showBulletinImageViewer(BulletinDetailActivity.this,-1);
        }

    }

    @Override
    public boolean onLongClick(View v){
        if (v.getId() == R.id.subjectPhotoImg) {
            // Returning true consumes the long press, so no click follows it.
            handleMenuAction(-1);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.bulletin_attachment_list) {

            // A null item ends the click without any action.
            LiteBulletinAttachment mAtt = mFileAdapter.getItem(position);
            if( mAtt==null )
                return;

            // Cache path for the attachment, built from the attachment's own id and index. An
            // uncached file is downloaded, with the progress dialog shown; a cached one is opened
            // by its MIME type.
            File mAttFile = FileUtil.getBulletinAttachment(this, mAtt.getId(), mAtt.getIndex());
            if ( mAttFile.exists()==false) {
                String url = mAtt.getUrl();
                if (!hasServerPath(url)) {
                    return;
                }
                String fileURL = "https://" + CommonUtil.getHttpsIpPort(this) + url.substring(url.indexOf("/ucrm"));
                DownloadFileTask mTask = new DownloadFileTask(this, fileURL, mAttFile, null);
                // autoOpen is true, so when the download completes the callback opens the file
                // through the same MIME branches used below for a cached file.
                runMyDownloadFileTask(mTask, mAtt, true);
            }else{
                // The MIME type is guessed from the file name. A null result does nothing. Images
                // and videos open in in-app viewers keyed by the attachment index. Any other type
                // is first copied to the share directory and then handed to an external app.
                final String mime = FileUtil.getFileMimeType(mAtt.getFileName());
                if(mime!=null){
                    if (mime.startsWith("image/")) {
                        showBulletinImageViewer(BulletinDetailActivity.this, mAtt.getIndex());
                        return;
                    }else if (mime.startsWith("video/")){
                        showBulletinVideoViewer(BulletinDetailActivity.this, mAtt.getIndex());
                        return;
                    }else {
                        File mShareData = copyFileToShare(mAtt);
                        if (mShareData != null && mShareData.exists()) {
                            AppUtils.startOpenFile(BulletinDetailActivity.this, mShareData, FileUtil.getFileMimeType(mShareData.getName()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true even when the position has no item, so a long press never falls through to
        // a click.
        LiteBulletinAttachment mAtt = mFileAdapter.getItem(position);
        if( mAtt==null )
            return true;

        handleMenuAction( mAtt.getIndex() );
        return true;
    }


    private void closeProgressDialog(){
        // Nulling the field after dismissing keeps a later call from dismissing the same dialog
        // twice.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Completes an export or email after its download. Index -1 uses the cached subject photo
     * directly; any other index copies the attachment to the share directory first. Type 0 opens
     * the share chooser; any other type emails the file to the signed-in user.
     */
    class BulletinShareFileTaskCallBack implements DownloadFileTaskCallBack{
        final int mIndex;
        final int mType;

        /**
         * Set through setCancel. When it is set, completion only closes the dialog and shares
         * nothing.
         */
        boolean isCanceled = false;

        public BulletinShareFileTaskCallBack(int index , int type){
            mIndex = index;
            mType = type;
        }

        @Override
        public void setCancel() {
            isCanceled = true;
        }

        @Override
        public void onFileLengthGot(final int length) {

            BulletinDetailActivity.this.runOnUiThread(() -> {
            });
        }

        @Override
        public void onProgressUpdated(final int percent) {

            // Download callbacks switch to the UI thread before touching the dialog or showing
            // toasts. Progress percentages go to whichever dialog is current.
            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.updateProgress(percent);
                }
            });
        }

        @Override
        public void onDownloadFileCompleted() {

            // The dialog is dismissed before the cancel check, so it closes on every completion.
            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if( isCanceled )
                    return;

                File mShareData = null;
                if( mIndex == -1 ){
                    mShareData = FileUtil.getBulletinSubjectPhoto(BulletinDetailActivity.this, mBulletinId);
                }else{
                    // The attachment row is looked up again by bulletin id and index. If it has
                    // disappeared, mShareData stays null and nothing is shared.
                    LiteBulletinAttachment mAtt = UCDBBulletin.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mIndex);
                    if( mAtt!=null ) {
                        mShareData = copyFileToShare(mAtt);
                    }
                }

                if ( mShareData != null && mShareData.exists() ) {

                    if( mType == 0 ) {
                        final String mime = FileUtil.getFileMimeType(mShareData.getName());
                        AppUtils.startShareFile(BulletinDetailActivity.this, getString(R.string.common_btn_export), mShareData, mime);
                    } else {

                        LiteContact mEmployee = PreferencesUtil.getUserInfo(BulletinDetailActivity.this);
                        String shortName = ContactManager.getContactShortName(BulletinDetailActivity.this, mEmployee);

                        String title = getString(R.string.chat_action_doc2email_title, new Object[]{shortName});
                        String body = getString(R.string.chat_action_doc2email_body, new Object[]{mShareData.getName(), shortName});
                        // The mail is addressed to the signed-in user's own address from the saved
                        // user info. The subject and body templates are filled with the user's
                        // short name and the file name.
                        String[] emails = new String[]{ mEmployee.getEmail() };

                        AppUtils.startEmailFileApp(BulletinDetailActivity.this, emails, title, body, mShareData);
                    }
                }
            });
        }

        @Override
        public void onDownloadFileFailed() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_download_failed), Toast.LENGTH_LONG);
            });
        }

        @Override
        public void onDownloadFileCancel() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_aborted), Toast.LENGTH_LONG);
            });
        }

        @Override
        public void onDownloadFileNotFound() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_not_found), Toast.LENGTH_LONG);
            });
        }
    }

    /**
     * Completes a forward after its download. It fills in the thumbnail and size exactly as
     * forwardFile does for a cached file, then sends the file through doForwardProcess.
     */
    class BulletinForwardFileTaskCallBack implements DownloadFileTaskCallBack{
        final ForwardData mForwardData;

        boolean isCanceled = false;

        public BulletinForwardFileTaskCallBack(ForwardData data){
            mForwardData = data;
        }

        @Override
        public void setCancel() {
            isCanceled = true;
        }

        @Override
        public void onFileLengthGot(final int length) {

            BulletinDetailActivity.this.runOnUiThread(() -> {
            });
        }

        @Override
        public void onProgressUpdated(final int percent) {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.updateProgress(percent);
                }
            });
        }

        @Override
        public void onDownloadFileCompleted() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A cancelled download forwards nothing. Its ForwardData is simply dropped.
                if( isCanceled )
                    return;

                File mMediaFile;
                // Index -1 means the subject photo; any other index is the attachment cache file
                // for this bulletin.
                if( mForwardData.getIndex() == -1 ){
                    mMediaFile = FileUtil.getBulletinSubjectPhoto(BulletinDetailActivity.this, mBulletinId);
                }else{
                    mMediaFile = FileUtil.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mForwardData.getIndex());
                }

                // If no file exists after completion, nothing is sent and no message is shown.
                if( mMediaFile.exists() ){
                    // Type 5 gets a photo thumbnail; type 4 gets a video frame compressed to JPEG
                    // at quality 50 and Base64-encoded; any other type gets only its size. A frame
                    // that cannot be extracted leaves the content null.
                    if ( mForwardData.getMsgType() == 5) {
                        String thumbnail = AppUtils.genThumbnailPhoto(BulletinDetailActivity.this, mMediaFile);
                        mForwardData.setFileContent(thumbnail);
                        mForwardData.setFileSize(mMediaFile.length());
                    }else if(mForwardData.getMsgType() == 4){
                        Bitmap bitmap = AppUtils.createVideoThumbnail(mMediaFile.getAbsolutePath());
                        String thumbnail = null;
                        if (bitmap != null) {
                            byte[] bitmapForThumbnail = FileUtil.convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 50);
                            thumbnail = Base64.encodeToString(bitmapForThumbnail, Base64.DEFAULT);
                        }
                        mForwardData.setFileContent(thumbnail);
                        mForwardData.setFileSize(mMediaFile.length());
                    }else{
                        mForwardData.setFileSize(mMediaFile.length());
                    }
                    doForwardProcess(mForwardData);
                }
            });
        }

        @Override
        public void onDownloadFileFailed() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_download_failed), Toast.LENGTH_LONG);
            });
        }

        @Override
        public void onDownloadFileCancel() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_aborted), Toast.LENGTH_LONG);
            });
        }

        @Override
        public void onDownloadFileNotFound() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_not_found), Toast.LENGTH_LONG);
            });
        }
    }

    /**
     * Drives a tap-triggered attachment download. On completion it opens the file when autoOpen is
     * set.
     */
    class BulletinDownloadFileTaskCallBack implements DownloadFileTaskCallBack {
        final LiteBulletinAttachment mAtt;
        final boolean autoOpen;

        boolean isCanceled = false;

        public BulletinDownloadFileTaskCallBack(LiteBulletinAttachment att , boolean auto) {
            mAtt = att;
            autoOpen = auto;
        }

        @Override
        public void setCancel() {
            isCanceled = true;
        }

        @Override
        public void onFileLengthGot(final int length) {

            BulletinDetailActivity.this.runOnUiThread(() -> {
            });
        }

        @Override
        public void onProgressUpdated(final int percent) {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.updateProgress(percent);
                }
            });
        }

        @Override
        public void onDownloadFileCompleted() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // With autoOpen false, or after a cancel, the file stays in the cache without
                // being opened.
                if( autoOpen == false || isCanceled )
                    return;

                // Same MIME routing as the cached branch of onItemClick: image viewer, video
                // viewer, or copy to the share directory and open externally. A null MIME type
                // opens nothing.
                final String mime = FileUtil.getFileMimeType(mAtt.getFileName());
                if(mime!=null){
                    if (mime.startsWith("image/")) {
                        showBulletinImageViewer(BulletinDetailActivity.this, mAtt.getIndex());
                        return;
                    }else if (mime.startsWith("video/")){
                        showBulletinVideoViewer(BulletinDetailActivity.this, mAtt.getIndex());
                        return;
                    }else {
                        File shareFile = copyFileToShare(mAtt);
                        if (shareFile != null && shareFile.exists()) {
                            AppUtils.startOpenFile(BulletinDetailActivity.this, shareFile, FileUtil.getFileMimeType(shareFile.getName()));
                        }
                    }
                }

            });
        }

        @Override
        public void onDownloadFileFailed() {
            BulletinDetailActivity.this.runOnUiThread(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_download_failed), Toast.LENGTH_LONG);
                });
        }

        @Override
        public void onDownloadFileCancel() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_aborted), Toast.LENGTH_LONG);
            });
        }

        @Override
        public void onDownloadFileNotFound() {

            BulletinDetailActivity.this.runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(BulletinDetailActivity.this, getString(R.string.media_file_download_not_found), Toast.LENGTH_LONG);
            });
        }
    }

    public void runMyDownloadShareDataTask( final int index , final DownloadFileTask task , int type){
        // Closes any earlier dialog, shows a new one whose cancel action aborts this task, and
        // attaches the callback before starting the task. Exceptions thrown by abort are
        // swallowed, so cancelling never crashes.
        closeProgressDialog();
        DownloadFileTaskCallBack callback = new BulletinShareFileTaskCallBack(index , type);
        mProgressDialog = AppUtils.showDownloadingDialog(this, new ProgressDialogFragment.OnCancelListener() {
            private DownloadFileTask mytask;
            @Override
            public void onCancel(){
                try {
                    mytask.abort();
                }catch (Exception ignored){
                }
            }
            // The anonymous listener has no constructor. init stores the task in the listener and
            // returns the listener, so it can be passed straight to showDownloadingDialog.
            private ProgressDialogFragment.OnCancelListener init(DownloadFileTask task ){
                mytask = task;
                return  this;
            }
        }.init(task), null);
        task.setDownloadFileTaskCallBack(callback);
        task.executeOnExecutor();
    }

    public void runMyDownloadForwardDataTask(final ForwardData data , final DownloadFileTask task){
        // Same dialog-then-start sequence as the share download, but the callback forwards the
        // file once it is downloaded.
        closeProgressDialog();
        DownloadFileTaskCallBack callback = new BulletinForwardFileTaskCallBack(data);
        mProgressDialog = AppUtils.showDownloadingDialog(this, new ProgressDialogFragment.OnCancelListener() {
            private DownloadFileTask mytask;
            @Override
            public void onCancel(){
                try {
                    mytask.abort();
                }catch (Exception ignored){
                }
            }
            private ProgressDialogFragment.OnCancelListener init(DownloadFileTask task ){
                mytask = task;
                return  this;
            }
        }.init(task), null);
        task.setDownloadFileTaskCallBack(callback);
        task.executeOnExecutor();
    }

    public void runMyDownloadFileTask(final DownloadFileTask task , LiteBulletinAttachment attachment , boolean autoOpen){
        // Same sequence again. The callback receives the attachment and autoOpen so that it can
        // open the file after the download.
        closeProgressDialog();

        DownloadFileTaskCallBack callback = new BulletinDownloadFileTaskCallBack(attachment , autoOpen);
        mProgressDialog = AppUtils.showDownloadingDialog(this, new ProgressDialogFragment.OnCancelListener() {
            private DownloadFileTask mytask;
            @Override
            public void onCancel(){
                try {
                    mytask.abort();
                }catch (Exception ignored){
                }
            }
            private ProgressDialogFragment.OnCancelListener init(DownloadFileTask task ){
                mytask = task;
                return  this;
            }
        }.init(task), null);
        task.setDownloadFileTaskCallBack(callback);
        task.executeOnExecutor();
    }

    public File copyFileToShare(LiteBulletinAttachment att)
    {
        // Returns null when the attachment is not cached or its name is rejected. Otherwise the
        // file is copied into the temp media directory under the attachment's own name, and that
        // copy is returned.
        File mAttFile = FileUtil.getBulletinAttachment(this, mBulletinId, att.getIndex());
        if ( mAttFile.exists()) {
            File mShareDir = new File(MediaFileUtil.getTempMediaFileDir(this), "");
            File mShareFile = new File(mShareDir, att.getFileName());
            // A file name such as "../x" would resolve outside the share directory, so it is
            // logged and refused.
            if (!isInsideDirectory(mShareDir, mShareFile)) {
                Log.w(this.getClass().getSimpleName(), "invalid attachment file name:" + att.getFileName());
                return null;
            }
            FileUtil.copyFile(mAttFile , mShareFile);
            Log.i(this.getClass().getSimpleName(), "copyFile ok src:" + mAttFile.getAbsolutePath() + " to:" + mShareFile.getAbsolutePath());
            return  mShareFile;
        }
        return null;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links before the
            // comparison. If resolving fails with an IOException, the file is treated as outside.
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator prevents prefix matches on sibling folders: for base
            // "/a/share", the file "/a/share2/f" is refused while "/a/share/f" passes.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void showBulletinImageViewer(Context context, int attIndex){
        // The viewers receive the bulletin id and an attachment index; -1 selects the subject
        // photo.
        Intent intent = new Intent(context, ShowBulletinImageActivity.class);
        Bundle mExtras = new Bundle();
        mExtras.putLong("bulletinId", mBulletinId);
        mExtras.putInt("bulletinAttIndex", attIndex);
        intent.putExtras(mExtras);

        context.startActivity(intent);
    }

    public void showBulletinVideoViewer(Activity activity, int attIndex){
        Intent intent = new Intent(activity, ShowBulletinVideoActivity.class);
        Bundle mExtras = new Bundle();
        mExtras.putLong("bulletinId", mBulletinId);
        mExtras.putInt("bulletinAttIndex", attIndex);
        intent.putExtras(mExtras);

        activity.startActivity(intent);
    }

    /**
     * Handle bulletin file / photo menu action.
     *
     * @param attIndex -1 for the subject photo, otherwise the attachment index
     */
    private void handleMenuAction(int attIndex) {
        // The target is stored before any dialog appears. The forward, export and email paths and
        // the saved state all read it back from this field.
        mSelectIndex = attIndex;

        dismissMenuDialog();

        // Without chat-action permission there is no Forward item, so export and email move to
        // positions 0 and 1. Each switch must follow its own list's order.
        if (PreferencesUtil.hasChatActionPermission(this)) {
            ArrayList<String> items = new ArrayList<String>(3);
            items.add(getString(R.string.common_btn_forward));
            items.add(getString(R.string.common_btn_export));
            items.add(getString(R.string.common_btn_email));

            String title = getString(R.string.bulletin_file_menu_title);
            mMenuDialog = DialogUtil.createSimpleListViewDialog(this, title, items,
                    (parent, view, position, id) -> {
                        switch (position) {
                            case 0: /* Forward */
                                // Forward first asks for the kind of contact list. The chosen
                                // picker's result returns through launcher into forwardFile.
                                showPickerDialog(DialogTag.IMAGEPICKER);
                                break;
                            case 1: /* Export (Share) */
                                shareMediaFile();
                                break;
                            case 2: /* Email */
                                emailMediaFile();
                                break;
                            default:
                        }
                        dismissMenuDialog();
                    });
        }else {

            ArrayList<String> items = new ArrayList<String>(3);
            items.add(getString(R.string.common_btn_export));
            items.add(getString(R.string.common_btn_email));

            String title = getString(R.string.bulletin_file_menu_title);
            mMenuDialog = DialogUtil.createSimpleListViewDialog(this, title, items,
                    (parent, view, position, id) -> {
                        switch (position) {
                            case 0: /* Export (Share) */
                                shareMediaFile();
                                break;
                            case 1: /* Email */
                                emailMediaFile();
                                break;
                            default:
                        }
                        dismissMenuDialog();
                    });
        }
    }

    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * Show the PickerDialog for "Forward" action.
     */
    public void showPickerDialog(String tag) {

        // Any earlier picker dialog is closed first, so only one is ever open.
        if (mPickerDialog != null) {
            mPickerDialog.dismiss();
            mPickerDialog = null;
        }

        // Positions 0 to 4 of the string array map to the switch cases below, so the array's order
        // must match them. Every picker allows a single selection and reports through launcher.
        String[] pickerRoutines = getResources().getStringArray(R.array.picker_options_chat_forward);
        PickerDialogListAdapter adapter =
                new PickerDialogListAdapter(R.layout.simpledialog_listitem, 1);
        adapter.setContent(new ArrayList<>(Arrays.asList(pickerRoutines)));
        String title = getString(R.string.chat_contact_selection);

        mPickerDialog = DialogUtil.createSimpleListViewDialog(this, title, (parent, view, position, id) -> {
                    switch (position) {
                        case 0: /* UC Plus List */
                            AppUtils.showContactsPicker(this, null,
                                    SelectContactsActivity.PickerMode.UCPlusList.name(), false, 1, launcher);
                            break;
                        case 1: /* Favorite */
                            AppUtils.showContactsPicker(this, null,
                                    SelectContactsActivity.PickerMode.Favoirte.name(), false, 1, launcher);
                            break;
                        case 2: /* ChatRoom List */
                            AppUtils.showContactsPicker(this, null,
                                    SelectContactsActivity.PickerMode.MyChatRoom.name(), false, 1, launcher);
                            break;
                        case 3: /* ConferenceVoice */
                            AppUtils.showContactsPicker(BulletinDetailActivity.this, null,
                                    SelectContactsActivity.PickerMode.ConferenceRoom.name(), false, 1, launcher);
                            break;
                        case 4: /* Employee */
                            AppUtils.showContactsPicker(BulletinDetailActivity.this, null,
                                    SelectContactsActivity.PickerMode.Empolyee.name(), false, 1, launcher);
                            break;
                        default:
                    }
                    // The picker closes after any choice, including positions that have no case.
                    if (mPickerDialog != null) {
                        mPickerDialog.dismiss();
                        mPickerDialog = null;
                    }
                },
                adapter, tag);
    }

    /**
     * Forward photo / video / file to the selected chat contacts.
     */
    private void forwardFile(ArrayList<String> jids){
        // An empty or null selection forwards nothing.
        if( jids == null || jids.isEmpty() ){
            return;
        }

        ForwardData mData = new ForwardData();
        mData.setSelectedJids(jids);

        // The subject photo is always sent as message type 5 with index -1, named
        // "bulletin_photo_<id>.png"; bulletin id 42 gives "bulletin_photo_42.png".
        if( mSelectIndex == -1 ){
            LiteBulletinDetail mDetail = UCDBBulletin.getBulletinDetail(BulletinDetailActivity.this, mBulletinId);
            if( mDetail == null )
                return;

            // 1) check filepath is valid
            if (StringUtils.isBlank(mDetail.getSubjectPhoto())) {
                ToastUtil.show(this, getString(R.string.media_filepath_is_corrupted), Toast.LENGTH_SHORT);
                return;
            }

            mData.setFileName("bulletin_photo_"+mBulletinId+".png");
            String fileURL = mDetail.getSubjectPhoto();
            // The forward data keeps the stored url unchanged. Only the local download below
            // rewrites it into an https address.
            mData.setFileDownloadURL(fileURL);
            mData.setMsgType(5);
            mData.setIndex(-1);

            File mMediaFile = FileUtil.getBulletinSubjectPhoto(BulletinDetailActivity.this, mBulletinId);

            // 2) The bulletin photo is cached locally
            if (mMediaFile.exists()) {
                String thumbnail = AppUtils.genThumbnailPhoto(BulletinDetailActivity.this, mMediaFile);
                mData.setFileContent(thumbnail);
                mData.setFileSize(mMediaFile.length());
            }else{

                String url = mDetail.getSubjectPhoto();
                String fileHttpsURL = "https://" + CommonUtil.getHttpsIpPort(this) + url.substring(url.indexOf("/ucrm"));
                DownloadFileTask mTask = new DownloadFileTask(this, fileHttpsURL, mMediaFile, null);
                // The forward callback finishes the job once the download completes, so this path
                // returns without forwarding now.
                runMyDownloadForwardDataTask(mData, mTask);
                return;
            }

        }else{

            LiteBulletinAttachment mAtt = UCDBBulletin.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mSelectIndex);
            if( mAtt == null )
                return;

            // 1) check filepath is valid
            if (StringUtils.isBlank(mAtt.getUrl())) {
                ToastUtil.show(this, getString(R.string.media_filepath_is_corrupted), Toast.LENGTH_SHORT);
                return;
            }

            mData.setFileName( mAtt.getFileName() );
            String fileURL = mAtt.getUrl();
            mData.setFileDownloadURL(fileURL);

            // Message type follows the MIME type: image gives 5, video gives 4, and anything else,
            // or an unknown type, gives 11.
            final String mime = FileUtil.getFileMimeType(mAtt.getFileName());
            if(mime!=null){
                if (mime.startsWith("image/")) {
                    mData.setMsgType(5);
                }else if (mime.startsWith("video/")){
                    mData.setMsgType(4);
                }else {
                    mData.setMsgType(11);
                }
            }else{
                mData.setMsgType(11);
            }
            mData.setIndex(mAtt.getIndex());

            File mMediaFile = FileUtil.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mSelectIndex);

            // 2) The attachment is cached locally
            if (mMediaFile.exists()) {
                // Same thumbnail rules as the forward callback: photo thumbnail for 5, a JPEG
                // frame at quality 50 in Base64 for 4, and size only otherwise.
                if ( mData.getMsgType() == 5) {
                    String thumbnail = AppUtils.genThumbnailPhoto(BulletinDetailActivity.this, mMediaFile);
                    mData.setFileContent(thumbnail);
                    mData.setFileSize(mMediaFile.length());
                }else if(mData.getMsgType() == 4){
                    Bitmap bitmap = AppUtils.createVideoThumbnail(mMediaFile.getAbsolutePath());
                    String thumbnail = null;
                    if (bitmap != null) {
                        byte[] bitmapForThumbnail = FileUtil.convertBitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG, 50);
                        thumbnail = Base64.encodeToString(bitmapForThumbnail, Base64.DEFAULT);
                    }
                    mData.setFileContent(thumbnail);
                    mData.setFileSize(mMediaFile.length());
                }else{
                    mData.setFileSize(mMediaFile.length());
                }
            }else{

                String url = mAtt.getUrl();
                if (!hasServerPath(url)) {
                    return;
                }
                String fileHttpsURL = "https://" + CommonUtil.getHttpsIpPort(this) + url.substring(url.indexOf("/ucrm"));

                DownloadFileTask mTask = new DownloadFileTask(this, fileHttpsURL, mMediaFile, null);
                runMyDownloadForwardDataTask(mData, mTask);
                return;
            }
        }

        // Reached only when the file was already cached, so size and thumbnail are already filled
        // in.
        doForwardProcess(mData);
    }

    public void doForwardProcess(ForwardData data){
        // Builds one ChatReceiver per selected jid and sends a single chat-file task to all of
        // them. It then opens a chat with the last receiver; for jids [a, b, c] the chat opens
        // with c.
        ArrayList<String> targetJID = data.getSelectedJids();

        // Send the file message to the selected receivers.
        List<ChatReceiver> receivers = new ArrayList<ChatReceiver>();
        // With a null jid list the task is still sent, but with no receivers and no chat opened.
        if( targetJID!=null )
        {
            for (String jid : targetJID) {
                receivers.add( new ChatReceiver(jid) );
            }
        }
        ChatSendFileTask task = new ChatSendFileTask(receivers, data.getFileName(),
                data.getFileSize(), data.getFileContent(), data.getMsgType());

        task.setFileDownloadUrl(data.getFileDownloadURL());
        task.setDuration(data.getFileSize());

        getWebAgent().sendChatFile(task);

        // Launch the chat session with the last receiver.
        if( receivers.isEmpty() == false ) {
            // Only the last receiver gets a chat window; the others just receive the file.
            String lastReceiver = receivers.get(receivers.size() - 1).getReceiverJid();
            AppUtils.startChat(this, lastReceiver, null);
        }
    }


    /**
     * Share the media file.
     */
    private void shareMediaFile() {

        // The subject photo is shared directly from its cache path. An attachment is copied first
        // so that the shared file carries its real name. A missing file is downloaded with type 0,
        // and the share callback then finishes the export.
        File mShareFile;
        if( mSelectIndex == -1 ){
            LiteBulletinDetail mDetail = UCDBBulletin.getBulletinDetail(BulletinDetailActivity.this, mBulletinId);
            if( mDetail == null )
                return;

            mShareFile = FileUtil.getBulletinSubjectPhoto(this, mBulletinId);
            if ( mShareFile.exists()==false) {

                String fileURL = mDetail.getSubjectPhoto();
                fileURL = "https://" + CommonUtil.getHttpsIpPort(this) + fileURL.substring(fileURL.indexOf("/ucrm"));

                DownloadFileTask myTask = new DownloadFileTask(this, fileURL, mShareFile, null);
                // Index -1 makes the callback take the subject photo from its cache path.
                runMyDownloadShareDataTask(-1 , myTask, 0);
                return;
            }
        }else{
            LiteBulletinAttachment mAtt = UCDBBulletin.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mSelectIndex);
            if( mAtt == null )
                return;

            mShareFile = FileUtil.getBulletinAttachment(this, mBulletinId, mSelectIndex);
            if ( mShareFile.exists()==false) {

                String url = mAtt.getUrl();
                if (!hasServerPath(url)) {
                    return;
                }
                String fileURL = "https://" + CommonUtil.getHttpsIpPort(this) + url.substring(url.indexOf("/ucrm"));

                DownloadFileTask myTask = new DownloadFileTask(this, fileURL, mShareFile, null);
                // The callback receives the attachment index so that it can look the row up again
                // and copy the file once the download is done.
                runMyDownloadShareDataTask(mAtt.getIndex(), myTask , 0);
                return;
            }

            mShareFile = copyFileToShare(mAtt);
        }

        // A null copy result, meaning the file is not cached or its name was refused, produces the
        // same toast as a missing file.
        if ( mShareFile == null || mShareFile.exists() == false ) {
            ToastUtil.show(this, getString(R.string.media_file_not_exist), Toast.LENGTH_LONG);
            return;
        }

        final String mime = FileUtil.getFileMimeType(mShareFile.getName());
        AppUtils.startShareFile(this, getString(R.string.common_btn_export), mShareFile, mime);
    }

    /**
     * Email the media file.
     */
    private void emailMediaFile() {
        // Follows the same lookup, download and copy steps as shareMediaFile. Downloads pass type
        // 1, so the callback sends an email instead of opening the share chooser.
        File mShareFile;
        if( mSelectIndex == -1 ){
            LiteBulletinDetail mDetail = UCDBBulletin.getBulletinDetail(BulletinDetailActivity.this, mBulletinId);
            if( mDetail == null )
                return;

            mShareFile = FileUtil.getBulletinSubjectPhoto(this, mBulletinId);
            if ( mShareFile.exists()==false) {

                String fileURL = mDetail.getSubjectPhoto();
                fileURL = "https://" + CommonUtil.getHttpsIpPort(this) + fileURL.substring(fileURL.indexOf("/ucrm"));

                DownloadFileTask myTask = new DownloadFileTask(this, fileURL, mShareFile, null);
                runMyDownloadShareDataTask(-1 , myTask , 1);
                return;
            }
        }else{

            LiteBulletinAttachment mAtt = UCDBBulletin.getBulletinAttachment(BulletinDetailActivity.this, mBulletinId, mSelectIndex);
            if( mAtt == null )
                return;

            mShareFile = FileUtil.getBulletinAttachment(this, mBulletinId, mSelectIndex);
            if ( mShareFile.exists()==false) {

                String url = mAtt.getUrl();
                if (!hasServerPath(url)) {
                    return;
                }
                String fileURL = "https://" + CommonUtil.getHttpsIpPort(this) + url.substring(url.indexOf("/ucrm"));

                DownloadFileTask myTask = new DownloadFileTask(this, fileURL, mShareFile, null);
                runMyDownloadShareDataTask(mAtt.getIndex(), myTask , 1);
                return;
            }

            mShareFile = copyFileToShare(mAtt);
        }

        if ( mShareFile == null || mShareFile.exists() == false ) {
            ToastUtil.show(this, getString(R.string.media_file_not_exist), Toast.LENGTH_LONG);
            return;
        }

        //
        // Start the Email application;
        //
        LiteContact mEmployee = PreferencesUtil.getUserInfo(this);
        String shortName = ContactManager.getContactShortName(this,mEmployee);

        String title = getString(R.string.chat_action_doc2email_title, new Object[] { shortName });
        String body = getString(R.string.chat_action_doc2email_body, new Object[] { mShareFile.getName(), shortName });
        // The signed-in user's saved contact supplies both the short name used in the templates
        // and the only recipient address.
        String[] emails = new String[] { mEmployee.getEmail() };

        AppUtils.startEmailFileApp(this, emails, title, body, mShareFile);
    }

    @Override
    protected void onDestroy() {
        // Releases the subject-photo view and the badge runner. Nulling the runner keeps it from
        // being destroyed a second time.
        super.onDestroy();
        if( mSubjectPhoto != null){
            mSubjectPhoto.onDestroy();
        }
        if(bulletinCountTaskRunner != null){
            bulletinCountTaskRunner.onDestroy();
            bulletinCountTaskRunner = null;
        }
    }

    // ***************** INNER CLASS *****************
    private static class DialogTag {
        /**
         * Tag strings passed to DialogUtil when the picker dialog is built. The menu's Forward
         * item passes IMAGEPICKER.
         */
        static final String IMAGEPICKER = "imagepicker";
        static final String VIDEOPICKER = "videopicker";
        static final String FILEPICKER = "filepicker";
    }
}
