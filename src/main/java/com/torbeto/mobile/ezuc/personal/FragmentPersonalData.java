/*
 * Shows the signed-in user's own contact record as an editable profile screen: a name line with a
 * gender icon, a photo, a department panel, a contact-info panel and a single settings row.
 * refreshView looks up the contact by the stored user JID, rebuilds three Node lists and hands
 * each to ViewUtils.initialDataView with this fragment as the item listener, so initialItemView
 * can make rows clickable and tag them with their node for doEdit. Tapping the photo opens a
 * chooser; the camera or gallery result goes through a crop step and then a base64 upload, and
 * mUploadingPhoto keeps a wait dialog coming back in onResume until updateContactPhoto clears it.
 * EventBus registration in onCreateView and unregistration in onDestroyView bound the window in
 * which refresh and photo-change events reach this screen.
 */
package com.torbeto.mobile.ezuc.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteGenderType;
import com.torbeto.ezuc.bean.web.LiteTeleNumberType;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.bean.ActionNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.contact.ContactInfoActivity;
import com.torbeto.mobile.ezuc.contact.DialogFragmentAccoutError;
import com.torbeto.mobile.ezuc.contact.DialogFragmentDate;
import com.torbeto.mobile.ezuc.contact.DialogFragmentGender;
import com.torbeto.mobile.ezuc.contact.DialogFragmentPhoto;
import com.torbeto.mobile.ezuc.contact.MyBirthdayActivity;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.BitmapUtil;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.PhotoTask;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.UriUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.ezuc.util.WaitDialogFragment;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的頁面的個人資料頁。
 */
public class FragmentPersonalData extends BaseFragment implements View.OnClickListener, ViewUtils.ItemCreatedListener, ContactInfoActivity.IContactFragment, DialogFragmentDate.IDateSetListener {
    /**
     * Row type for the settings entry, kept apart from the values 1, 3, 4 and 5 that
     * initialEditView and doEdit also switch on.
     */
    private static final int ACTION_SETTING = 1000;

    /**
     * Fragment-manager tags for this screen's dialogs; onSaveInstanceState looks each one up by
     * tag to dismiss it, so a dialog shown under any other tag is not dismissed there.
     */
    private static class DialogTag {
        public static final String ACCOUNTERROR = "ACCOUNTERROR";
        public static final String CHOOSEDIALOG = "CHOOSEDIALOG";
        public static final String PROGRESS = "PROGRESS";
        public static final String CONFIRMHALT = "CONFIRMHALT";
        public static final String GENDERPICKER = "GENDERPICKER";
    }

    /**
     * Reloaded on every refreshView; null when the lookup fails, in which case the error dialog is
     * shown and the panels keep whatever rows they had before.
     */
    private LiteContact mContact;

    private LinearLayout mDepartmantView;
    private LinearLayout mContactInfoView;
    private LinearLayout mSettingView;
    private ImageView mPhotoImage;

    /**
     * Backing rows for the three panels, created in onCreateView before the first refreshView and
     * cleared and refilled on each refresh; the initial* helpers log and return early while these
     * are still null.
     */
    private ArrayList<Node> mDepartmentData;
    private ArrayList<Node> mInfoData;
    private ArrayList<Node> mSettingData;

    private TextView mName;
    /**
     * True from the moment a cropped photo is sent for upload until updateContactPhoto runs;
     * onResume re-shows the wait dialog whenever it is still set, which matters because
     * onSaveInstanceState dismisses that dialog.
     */
    private boolean mUploadingPhoto;
    /**
     * Registered in onCreate; the crop launcher is passed into cropPhoto by both the camera and
     * gallery callbacks, and the other two are handed to the photo chooser dialog.
     */
    private ActivityResultLauncher<Intent> photoCropLauncher;
    private ActivityResultLauncher<Intent> photoPickerLauncher;
    private ActivityResultLauncher<Intent> takePictureLauncher;

    /**
     * Runs the background fetch of the large photo; replaced on each updateContactPhoto and
     * destroyed and nulled in onDestroyView.
     */
    private TaskRunner mTaskRunner;

    /**
     * Reloads the photo only when the changed JID equals the signed-in user's JID; events for
     * other contacts are ignored, and a null JID never matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ContactPhotoChangedEvent message) {
        String jid = message.getJid();
        String selfJid = PreferencesUtil.getUserJid(this.getActivity());
        if (jid != null && jid.equals(selfJid)) {
            updateContactPhoto();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {

        // Only tag 8001 triggers a full refresh; every other tag falls to the empty default and is
        // ignored.
        switch (message.getTag()) {
            case 8001 -> refreshView();
            default -> {
            }
        }
    }

    /**
     * Empty; refreshView(String), refreshFavoriteView and updateTitle from the contact-fragment
     * interface have no effect on this screen.
     */
    @Override
    public void refreshView(String jid) {
    }

    @Override
    public void refreshFavoriteView() {
    }

    @Override
    public void updateTitle() {
    }

    /**
     * Sets the host's title bar to the tab title and hides the search bar; nothing happens when
     * the host activity is not a UCBaseActivity.
     */
    private void initialGlobalView() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucActivity = (UCBaseActivity) activity;
            TitleBarController tc = ucActivity.getTitleBarController();
            tc.reset();
            tc.enableMainTitle(R.string.tab_more);
            ucActivity.getSearchBarController().showSearch(false);
        }
    }

    /**
     * Resets the title, search and status bars of a UCBaseActivity host; onCreateView calls this
     * before initialGlobalView so state left by the previous screen is wiped before this screen's
     * title is applied.
     */
    private void clearGlobalView() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucActivity = (UCBaseActivity) activity;
            ucActivity.getTitleBarController().reset();
            ucActivity.getSearchBarController().reset();
            ucActivity.getStatusBarController().reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //拍照後回來
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Camera result: a canceled capture ends here silently; on success the callback looks
            // for uc_photo.jpg under external storage, wraps it in a content URI through the app's
            // FileProvider authority and sends it to the crop step, which is told to write
            // uc_crop.jpg in the external cache.
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }

            FragmentActivity activity = getActivity();
            File photoFile = new File(Environment.getExternalStorageDirectory(), "uc_photo.jpg");
            if (photoFile.exists()) {
                Uri uri = FileProvider.getUriForFile(activity, "com.torbeto.mobileapp.ezphone.provider", photoFile);
                File cropFile = new File(activity.getExternalCacheDir(), "uc_crop.jpg");
                AppUtils.cropPhoto(uri, activity, photoCropLauncher, cropFile);
            } else {
                String message = "Can't find photo!";
                Log.e(this.getClass().getSimpleName(), message);
                ToastUtil.show(activity, message, Toast.LENGTH_SHORT);
            }
        });

        //從相簿選擇圖片後回來
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Gallery result: the picked image is copied from its returned URI into uc_photo.jpg
            // in the external cache so that the crop step receives a FileProvider URI for an
            // app-owned file; a result without a data intent, or a copy that reports failure,
            // stops here without any message.
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }

            FragmentActivity activity = getActivity();
            Intent data = result.getData();
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    String message = "Return null URI!";
                    Log.e(this.getClass().getSimpleName(), message);
                    ToastUtil.show(activity, message, Toast.LENGTH_SHORT);
                } else {
                    File cropFile = new File(activity.getExternalCacheDir(), "uc_photo.jpg");
                    if (UriUtil.readFileFromUri(activity, uri, cropFile)) {
                        Uri newUri = FileProvider.getUriForFile(activity, "com.torbeto.mobileapp.ezphone.provider", cropFile);
                        File outputFile = new File(activity.getExternalCacheDir(), "uc_crop.jpg");
                        AppUtils.cropPhoto(newUri, activity, photoCropLauncher, outputFile);
                    }
                }
            }
        });

        //從AppUtils.cropPhoto()呼叫回來
        photoCropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Crop result: the output is read back from uc_crop.jpg in the external cache, the
            // same path both earlier callbacks pass to cropPhoto, so the returned intent is not
            // consulted.
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            FragmentActivity activity = getActivity();

            File cropFile = new File(activity.getExternalCacheDir(), "uc_crop.jpg");
            if (!cropFile.exists()) {
                //取得圖片失敗
                String message = "Return null data!";
                Log.e(this.getClass().getSimpleName(), message);
                ToastUtil.show(activity, message, Toast.LENGTH_SHORT);
                return;
            }
            Uri imageUri = FileProvider.getUriForFile(activity, "com.torbeto.mobileapp.ezphone.provider", cropFile);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                if (bitmap != null) {
                    // Set before the upload call so onResume shows the wait dialog while the
                    // upload is pending; a null bitmap skips both the flag and the upload.
                    mUploadingPhoto = true;
                    getWebAgent().changePersonalPhoto(PreferencesUtil.getLoginID(activity), BitmapUtil.encodeTobase64(bitmap));
                }
            } catch (IOException e) {
                // A failed decode is only logged; mUploadingPhoto stays false, so no wait dialog
                // appears.
                Log.e("FragmentEditPhone", "ERROR:" + e.getMessage(), e);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A newly created view starts with no pending upload, so onResume shows no wait dialog
        // until a new crop result arrives.
        mUploadingPhoto = false;
        View v = inflater.inflate(R.layout.fragment_personal_data, container, false);

        clearGlobalView();
        initialGlobalView();

        mDepartmantView = v.findViewById(R.id.toppanel);
        mContactInfoView = v.findViewById(R.id.bottompanel);
        mSettingView = v.findViewById(R.id.panel_setting);
        mPhotoImage = v.findViewById(R.id.imgPhoto);
        mName = v.findViewById(R.id.name);
        mPhotoImage.setOnClickListener(this);
        mName.setOnClickListener(this);
        v.findViewById(R.id.edithint).setVisibility(View.VISIBLE);

        // Created before refreshView below, because the initial* helpers skip their work while
        // these lists are null.
        mInfoData = new ArrayList<>();
        mSettingData = new ArrayList<>();
        mDepartmentData = new ArrayList<>();

        // refreshView sets mContact, which updateContactPhoto then uses for the icon and the
        // large-photo fetch, so this order must be kept.
        refreshView();
        refreshFavoriteView();
        updateContactPhoto();

        // Paired with unregister in onDestroyView; EventBus throws when the same subscriber is
        // registered twice, so each created view must be destroyed before the next registration.
        EventBus.getDefault().register(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTaskRunner != null) {
            mTaskRunner.onDestroy();
            mTaskRunner = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUploadingPhoto) {
            showProgressDialog();
        }
    }

    /**
     * Rebuilds the screen from a fresh contact lookup: the name gets user_female only when the
     * gender is FEMALE and user_male for any other value, then the three panels are refilled and
     * rendered. The progress dialog is cancelled at the end in both branches, including a failed
     * lookup.
     */
    @Override
    public synchronized void refreshView() {
        Log.i(this.getClass().getSimpleName(), "refreshView");
        String jid = PreferencesUtil.getUserJid(this.getActivity());
        mContact = ContactManager.getContact(this.getActivity(), jid);
        if (mContact == null) {
            showAccoutError();
        } else {
            Log.i(this.getClass().getSimpleName(), "refreshView mContact.getGender() " + mContact.getGender());
            int resid = mContact.getGender() == LiteGenderType.FEMALE ? R.drawable.user_female : R.drawable.user_male;
            mName.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
            mName.setText(ContactManager.getTwoLineName(mContact));
            initialDepartmentData(mContact);
            initialContactInfoData();
            initialSettingData();

            // Each call passes this fragment as the ItemCreatedListener, whose initialItemView
            // sets up the text, styling and click handling of every row.
            ViewUtils.initialDataView(mDepartmantView, mDepartmentData, R.layout.adapter_item_contactdepartment, this);
            ViewUtils.initialDataView(mContactInfoView, mInfoData, R.layout.adapter_item_contactinfo, this);
            ViewUtils.initialDataView(mSettingView, mSettingData, R.layout.adapter_item_contactinfo, this);
        }
        cancelProgress();
    }

    /**
     * Draws the icon ViewUtils chooses for the contact first, then, only when the contact has its
     * photo flag set, fetches the large photo from the showBigPhoto endpoint with the contact id
     * and swaps it in. Any earlier runner is destroyed before a new one starts, so this fragment
     * holds at most one fetch; a null bitmap leaves the icon in place.
     */
    @Override
    public void updateContactPhoto() {
        Log.i(this.getClass().getSimpleName(), "updateContactPhoto");
        mUploadingPhoto = false;
        ViewUtils.setContactIcon(getActivity(), mContact, mPhotoImage);

        if (mContact != null && mContact.isPhotoFlag()) {
            if (mTaskRunner != null) {
                mTaskRunner.onDestroy();
            }
            mTaskRunner = MyApplication.newTaskRunner();
            mTaskRunner.executeAsync(new PhotoTask(getActivity(), "/ucrm/employee/showBigPhoto?employeeId=", mContact.getId(), mContact.getJid()), (bitmap -> {
                if (bitmap != null && mPhotoImage != null) {
                    mPhotoImage.setImageBitmap(bitmap);
                }
            }));
        }
        cancelProgress();
    }

    /**
     * Row order is telephone rows added by LiteContactHelper, then birthday (type 5), then email
     * (type 1); reads mContact without a null check, which refreshView only reaches after a
     * successful lookup.
     */
    private void initialContactInfoData() {
        if (mInfoData == null) {
            Log.e(this.getClass().getSimpleName(), "initialContactInfoData fail");
            return;
        }
        mInfoData.clear();
        LiteContactHelper.addTelephonesByContact(this.getActivity(), mInfoData, true, mContact.getMobilePhone(), mContact.getHomePhone(), mContact.getJid());
        String defaultValue = this.getString(R.string.common_not_yet_setting);
        String subText;
        boolean empty;

        // Birthday keeps an empty subtext when unset, so its row (a type other than 1 and
        // ACTION_SETTING) shows the not-yet-set hint from initialEditView, while email below puts
        // that text in directly.
        subText = mContact.getBirthDayStr();
        empty = TextUtils.isEmpty(subText);
        ActionNode actionNode = new ActionNode(mContact.getJid(), this.getString(R.string.abook_birthday), subText, empty, 5);
        actionNode.setResid(R.drawable.date);
        mInfoData.add(actionNode);

        subText = mContact.getEmail();
        empty = TextUtils.isEmpty(subText);
        if (!empty) {
            subText = mContact.getEmail();
        } else {
            subText = defaultValue;
        }
        actionNode = new ActionNode(mContact.getJid(), this.getString(R.string.abook_email), subText, empty, 1);
        actionNode.setHasAction(true);
        actionNode.setResid(R.drawable.email);
        mInfoData.add(actionNode);
    }

    /**
     * A single row with empty JID and subtext, typed ACTION_SETTING so that tapping it reaches
     * startSetting on the parent FragmentPersonal.
     */
    private void initialSettingData() {
        if (mSettingData == null) {
            Log.e(this.getClass().getSimpleName(), "initialSettingData fail");
            return;
        }
        mSettingData.clear();
        ActionNode node = new ActionNode("", this.getString(R.string.tab_more), "", false, ACTION_SETTING);
        node.setHasAction(true);
        mSettingData.add(node);
    }

    /**
     * The department path row is a plain Node, which initialEditView renders as text only and
     * never makes clickable; extension rows from LiteContactHelper follow it. The JID comes from
     * the parameter, while the path and extensions come from mContact, which refreshView passes in
     * as that same parameter.
     */
    private void initialDepartmentData(LiteContact contact) {
        if (mDepartmentData == null) {
            Log.e(this.getClass().getSimpleName(), "initialDepartmentData fail");
            return;
        }
        mDepartmentData.clear();

        Log.i(this.getClass().getSimpleName(), "initialDepartmentData:");

        Node node = new Node(contact.getJid(), this.getString(R.string.abook_department), mContact.getDepartmentNamePath(), false);
        mDepartmentData.add(node);

        LiteContactHelper.addExtNoByContact(this.getActivity(), mDepartmentData, true, mContact);
    }

    /**
     * Styles one row's summary text. ActionNodes get right-aligned black text and are set as the
     * row's tag; type 1 gets no arrow and no listener, while ACTION_SETTING and every other type
     * get an arrow and this fragment as click listener so doEdit can read the tag back. Plain
     * Nodes only get black text. Returns early when the fragment has no context.
     */
    private void initialEditView(View parent, TextView subview, Node item) {
        Context context = this.getContext();

        if (context == null) {
            return;
        }
        if (item instanceof ActionNode) {
            ActionNode node = (ActionNode) item;
            subview.setText(node.getSubText());
            subview.setTextColor(ContextCompat.getColor(context, R.color.Black));
            subview.setGravity(Gravity.END);
            if (node.getType() == 1) {
                subview.setHint(R.string.common_not_yet_setting);
                subview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (node.getType() == ACTION_SETTING) {
                subview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                parent.setClickable(true);
                parent.setOnClickListener(this);
            } else {
                subview.setHint(R.string.common_not_yet_setting);
                subview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                parent.setClickable(true);
                parent.setOnClickListener(this);
            }
            parent.setTag(node);
        } else {
            subview.setTextColor(ContextCompat.getColor(context, R.color.Black));
            subview.setText(item.getSubText());
        }
    }

    /**
     * Clears the listener and clickability before initialEditView, so only initialEditView decides
     * whether the row responds to taps; a layout without txtSummary leaves the row inert.
     */
    @Override
    public void initialItemView(Node node, View view) {
        TextView subview = view.findViewById(R.id.txtTitle);

        if (subview != null) {
            subview.setText(node.getMainText());
            subview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        subview = view.findViewById(R.id.txtSummary);
        view.setOnClickListener(null);
        view.setClickable(false);

        if (subview != null) {
            initialEditView(view, subview, node);
        }
    }

    /**
     * Shared by the photo, the name and every clickable row: the photo opens the picture-source
     * chooser, the name opens the gender picker, and any other view goes to doEdit through its
     * tag.
     */
    @Override
    public void onClick(View v) {
        this.getActivity();
        int viewId = v.getId();
        if (viewId == R.id.imgPhoto) {
            showChooseDialog();
        } else if (viewId == R.id.name) {
            showGenderPicker();
        } else {
            doEdit(v);
        }
    }

    /**
     * Dispatches on the tagged ActionNode's type: a view without an ActionNode tag does nothing,
     * and an unknown type only logs. Types 3 and 4 both ask the parent FragmentPersonal to edit
     * the phones; type 4 passes home then mobile with HOME, and type 3 passes mobile then home
     * with MOBILE. The parent-based branches do nothing when the parent is not a FragmentPersonal.
     */
    private void doEdit(View v) {
        Object tag = v.getTag();
        Fragment fragment;
        if (tag instanceof ActionNode) {
            int type = ((ActionNode) tag).getType();
            String mNumber, mSecondNumber;
            switch (type) {
                case 5 -> {
                    FragmentActivity parent = this.getActivity();
                    parent.startActivity(new Intent(parent, MyBirthdayActivity.class));
                }
                case 4 -> {
                    fragment = this.getParentFragment();
                    if (fragment instanceof FragmentPersonal) {
                        mNumber = LiteContactHelper.getNumbers(mContact.getHomePhone());
                        mSecondNumber = LiteContactHelper.getNumbers(mContact.getMobilePhone());
                        ((FragmentPersonal) fragment).startEditPhone(mNumber, mSecondNumber, LiteTeleNumberType.HOME.toString(), true);
                    }

                }
                case 3 -> {
                    fragment = this.getParentFragment();
                    if (fragment instanceof FragmentPersonal) {
                        mNumber = LiteContactHelper.getNumbers(mContact.getHomePhone());
                        mSecondNumber = LiteContactHelper.getNumbers(mContact.getMobilePhone());
                        ((FragmentPersonal) fragment).startEditPhone(mSecondNumber, mNumber, LiteTeleNumberType.MOBILE.toString(), true);
                    }
                }
                case ACTION_SETTING -> {
                    fragment = this.getParentFragment();
                    if (fragment instanceof FragmentPersonal) {
                        ((FragmentPersonal) fragment).startSetting();
                    }
                }
                default -> Log.i(this.getClass().getSimpleName(), "onItemClick do nothing");
            }
        }
    }

    /**
     * Dismisses the date picker under DATEPICKER and every DialogTag dialog before state is saved,
     * so none of them is restored after recreation; a pending upload gets its wait dialog back
     * through onResume instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FragmentManager fm = this.getParentFragmentManager();

        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("DATEPICKER");
        if (fragment != null) {
            fragment.dismiss();
        }
        fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.GENDERPICKER);
        if (fragment != null) {
            fragment.dismiss();
        }
        fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.ACCOUNTERROR);
        if (fragment != null) {
            fragment.dismiss();
        }
        fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.CHOOSEDIALOG);
        if (fragment != null) {
            fragment.dismiss();
        }
        fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.PROGRESS);
        if (fragment != null) {
            fragment.dismiss();
        }
        fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.CONFIRMHALT);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * 顯示取得聯絡人錯誤
     */
    private void showAccoutError() {
        // Each null lookup in refreshView shows a new instance under the same tag.
        FragmentManager fm = this.getParentFragmentManager();
        new DialogFragmentAccoutError().show(fm, DialogTag.ACCOUNTERROR);
    }


    private void showChooseDialog() {
        FragmentManager fragmentManager = this.getParentFragmentManager();
        // The launchers registered in onCreate are handed to the chooser so that its camera and
        // gallery choices report back to the callbacks above.
        DialogFragmentPhoto photo = new DialogFragmentPhoto(takePictureLauncher, photoPickerLauncher);
        photo.show(fragmentManager, DialogTag.CHOOSEDIALOG);
    }

    /**
     * 選擇男性或女性
     */
    private void showGenderPicker() {
        // Does nothing until a contact has loaded; the dialog is created with the current gender.
        if (mContact == null) {
            return;
        }
        FragmentManager fm = this.getParentFragmentManager();
        DialogFragmentGender dialog = DialogFragmentGender.newInstance(mContact.getGender());
        dialog.show(fm, DialogTag.GENDERPICKER);
    }

    private void showProgressDialog() {
        FragmentManager fm = this.getParentFragmentManager();

        // A new wait dialog is added only when none is found under PROGRESS or the one found is
        // detached, so two onResume calls during one upload leave a single dialog.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(DialogTag.PROGRESS);
        if (fragment == null || fragment.isDetached()) {
            AppUtils.showWaitingDialog(fm, getString(R.string.abook_notice_image_is_uploading), true, DialogTag.PROGRESS);
        }
    }

    private void cancelProgress() {
        // Only a WaitDialogFragment under PROGRESS is dismissed; refreshView and
        // updateContactPhoto both end here, so either a refresh event or a photo-change event ends
        // the upload wait.
        FragmentManager fm = this.getParentFragmentManager();
        Fragment fragment = fm.findFragmentByTag(DialogTag.PROGRESS);
        if (fragment instanceof WaitDialogFragment) {
            ((WaitDialogFragment) fragment).dismiss();
        }
    }

    /**
     * Clearing the date sends an empty string as the new birthday, while onDateSet passes the
     * chosen date string through unchanged.
     */
    @Override
    public void onDateClear() {
        getWebAgent().updatePersonalBirthday("");
    }


    @Override
    public void onDateSet(String date) {
        getWebAgent().updatePersonalBirthday(date);
    }

}
