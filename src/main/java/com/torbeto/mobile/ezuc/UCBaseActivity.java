/*
 * Wraps every screen's lifecycle around the shared controllers. onCreate builds the bars before
 * EventBus registration and initialView. onResume makes sure MainService runs and refreshes the
 * status bar, and onPause and onDestroy undo what onResume and onCreate set up. Numbered EventBus
 * tags mostly ask StatusBarController to recheck. Only one PermissionAction waits at a time, and
 * each check path ends in runPermissionAction, which clears it before calling execute or reject.
 * The history-import dialog follows the static WebAgent.chatDataImportOptionRequired flag, so
 * whichever screen is resumed shows it.
 */
package com.torbeto.mobile.ezuc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.action.PermissionCheck;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.ezuc.util.StatusBarController;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: its layout (getViewLayoutId) goes under the shared title, status and
 * search bars of base_layout, and initialView builds it. The activity is on EventBus from onCreate
 * to onDestroy, so subclasses only add @Subscribe methods. It runs the permission checks that
 * PermissionCheck callers ask for.
 */
public abstract class UCBaseActivity extends AppCompatActivity implements PermissionCheck {
    /** The request code StatusBarController starts ConnectionRetryActivity with. */
    private static final int REQUEST_CONNECT_RETRY = 10001;
    /**
     * The request code for every runtime permission request here; onRequestPermissionsResult
     * ignores all other codes.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private TitleBarController mTitleBarController;
    private StatusBarController mStatusBarController;
    private SearchBarController mSearchBarController;
    /**
     * Cleared by runPermissionAction before the action runs, so an action that starts a new check
     * can set a fresh one.
     */
    private PermissionAction mPermissionAction;
    /**
     * Kept so that a second refusal warning is not stacked on the first, and so that onDestroy can
     * close it.
     */
    private Dialog mNoPermissionDialog;
    /**
     * Non-null while the import dialog is shown. It is dropped in onPause, and onResume builds it
     * again if the flag is still set.
     */
    private Dialog mImportDaysDialog;

    public abstract int getViewLayoutId();

    public abstract void initialView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout comes first and the subclass layout is inflated into baseContent, so
        // subclass views are found with findViewById like any other view.
        setContentView(R.layout.base_layout);
        ViewGroup content = findViewById(R.id.baseContent);
        getLayoutInflater().inflate(getViewLayoutId(), content, true);
        // A layout with its own title bar keeps it, so the controller drives that one.
        if (content.findViewById(R.id.backGroup) != null) {
            ((ViewGroup) findViewById(R.id.baseRoot)).removeView(findViewById(R.id.baseTitleBar));
        }
        // The controllers are built only after both layouts are in place and the spare title bar
        // may have been removed, since they look up views from either layout.
        mTitleBarController = new TitleBarController(this);
        mStatusBarController = new StatusBarController(this, findViewById(R.id.statusBarLayout),
                findViewById(R.id.moreStateBar), (TextView) findViewById(R.id.txtMoreStateBar),
                findViewById(R.id.importStateBar), (TextView) findViewById(R.id.txtImportStateBar),
                findViewById(R.id.phoneStateBar), findViewById(R.id.phonePanel));
        mSearchBarController = new SearchBarController(findViewById(R.id.searchBar));

        // Registered before initialView, so the subclass's @Subscribe methods already receive
        // events while it sets up.
        EventBus.getDefault().register(this);
        initialView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceHelper.checkServiceStatus(getApplicationContext(), getClass().getSimpleName());
        mStatusBarController.onResume();
        mStatusBarController.checkStatus();
        // Returns at once unless an import is pending and no dialog is open, so calling it on
        // every resume is cheap.
        showImportDaysDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusBarController.onPause();
        // The dialog is dismissed on leaving, but the flag stays set, so the next resumed screen,
        // this one or another, shows it again.
        if (mImportDaysDialog != null) {
            mImportDaysDialog.dismiss();
            mImportDaysDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        mStatusBarController.release();
        // Closes a refusal warning still on screen, so no dialog outlives the activity.
        dismissPermissionDialog();
    }

    /** Connection, network, login, sync and call changes redraw the status bars. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(EventBusMessage message) {
        switch (message.getTag()) {
            case 1004:
            case 1005:
            case 1006:
            case 1008:
            case 1009:
            case 1010:
            case 2001:
            case 2016:
            case 8100:
            case 8101:
            case 8102:
                mStatusBarController.checkStatus();
                break;
            // This event may arrive while the screen is in the background. The dialog is built
            // only when resumed, and onResume covers the other case.
            case 8103:
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showImportDaysDialog();
                }
                break;
            case 903:
            case 4031:
                mStatusBarController.speakerPhoneStateChanged();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(PhoneStateChangedEvent event) {
        mStatusBarController.checkStatus();
        mStatusBarController.updateView();
    }

    /** Back from ConnectionRetryActivity, the bars show the state it left. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT_RETRY) {
            mStatusBarController.checkStatus();
        }
    }

    /**
     * A first sync of an account with chat history waits for the user (8103, or a screen coming to
     * the front while WebAgent.chatDataImportOptionRequired): the days of history to import, at
     * first all of them, or none. The choice starts the import.
     */
    private void showImportDaysDialog() {
        // Returns when no import is pending or a dialog is already open, so repeated resumes and
        // events show at most one dialog.
        if (!WebAgent.chatDataImportOptionRequired || mImportDaysDialog != null) {
            return;
        }
        mImportDaysDialog = DialogUtil.createSimpleDialog(this, getString(R.string.init_data_import_days), R.layout.simpledialog_import_days);
        // Not cancelable, because only a button choice reaches importDays, which clears the flag.
        mImportDaysDialog.setCancelable(false);
        EditText days = mImportDaysDialog.findViewById(R.id.edit);
        // Prefilled with the stored day count, so the last choice shows again.
        days.setText(String.valueOf(PreferencesUtil.getSyncDaysCount(this)));
        // "None" imports 0 days. OK parses the field with NumberUtils.toLong, which gives 0 for
        // empty or non-numeric text, so "abc" also imports none.
        DialogUtil.setButton(mImportDaysDialog, getString(R.string.init_data_import_none), v -> importDays(0L),
                getString(R.string.common_btn_ok), v -> importDays(NumberUtils.toLong(days.getText().toString())));
    }

    private void importDays(long days) {
        // Cleared first, so no screen offers the dialog again once a choice is made.
        WebAgent.chatDataImportOptionRequired = false;
        mImportDaysDialog.dismiss();
        mImportDaysDialog = null;
        // Saved so that the next dialog starts from this value, then passed to WebAgent to start
        // the import.
        PreferencesUtil.setSyncDaysCount(this, days);
        getWebAgent().calculateOldestChatEventId(days);
    }

    public TitleBarController getTitleBarController() {
        return mTitleBarController;
    }

    public StatusBarController getStatusBarController() {
        return mStatusBarController;
    }

    public SearchBarController getSearchBarController() {
        return mSearchBarController;
    }

    public WebAgent getWebAgent() {
        return WebAgent.getInstance(this);
    }

    public PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(this);
    }

    /** The action runs, or is rejected, after the next check; it runs at most once. */
    @Override
    public void setPermissionAction(PermissionAction action) {
        // Overwrites any pending action without running or rejecting it.
        mPermissionAction = action;
    }

    @Override
    public void checkMicPermission() {
        checkPermissions(R.string.permission_phone_voice_call_title,
                getString(R.string.permission_use_mic, getString(R.string.app_name)),
                Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void checkMicAndCameraPermission() {
        // Video calls need both the camera and the mic; if only one is missing, only that one is
        // requested.
        checkPermissions(R.string.permission_phone_video_call_title,
                getString(R.string.permission_use_camera_mic, getString(R.string.app_name)),
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Contacts are asked for at once; a refusal rejects the action, which tells the user. */
    @Override
    public void checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            runPermissionAction(true);
        }
        else {
            // There is no explanation dialog here, and the answer arrives in
            // onRequestPermissionsResult. A contacts refusal never brings a warning, because the
            // warnings cover only the mic and the camera.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Runs the action when every permission is granted. Otherwise a non-cancelable explanation
     * comes first: OK requests the missing ones, Cancel rejects.
     */
    private void checkPermissions(int titleId, String message, String... permissions) {
        // For example, a video call with the mic granted but the camera refused gets [CAMERA]
        // here, so the dialog is shown.
        if (missingPermissions(permissions).isEmpty()) {
            runPermissionAction(true);
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(titleId).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    dialog.dismiss();
                    // Asked again: a permission may have been granted while the dialog was open.
                    List<String> missing = missingPermissions(permissions);
                    if (missing.isEmpty()) {
                        runPermissionAction(true);
                    }
                    else {
                        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                    }
                })
                .setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    runPermissionAction(false);
                })
                .create();
        // Without cancel or outside-touch dismissal, only the two buttons close the dialog, so a
        // button decides the pending action.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private List<String> missingPermissions(String... permissions) {
        // Keeps the given order and only the permissions not granted; an empty list means all of
        // them are granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void runPermissionAction(boolean granted) {
        // The action is taken and cleared before it runs, so a late or repeated result finds
        // nothing and cannot run it twice.
        PermissionAction action = mPermissionAction;
        mPermissionAction = null;
        if (action == null) {
            return;
        }
        if (granted) {
            action.execute();
        }
        else {
            action.reject();
        }
    }

    /**
     * One refused permission rejects the action. A refused mic or camera that the system will no
     * longer ask for sends the user to the settings with a warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, and an empty result (the system's answer to an interrupted
        // request), leave the action pending.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
            return;
        }
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            granted = false;
            // When the system will still ask again, the refusal only makes granted false and shows
            // no warning.
            if (shouldShowRequestPermissionRationale(permissions[i])) {
                continue;
            }
            // If both the mic and the camera are refused for good, only the mic warning shows,
            // because the second call finds a dialog already open.
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                showPermissionWarningDialog(getString(R.string.permission_title_no_microphone),
                        getString(R.string.permission_msg_no_microphone, getString(R.string.app_name)));
            }
            else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                showPermissionWarningDialog(getString(R.string.permission_title_no_camera),
                        getString(R.string.permission_msg_no_camera, getString(R.string.app_name)));
            }
        }
        // Decided once after the loop: one refused entry out of two is enough to reject.
        runPermissionAction(granted);
    }

    private void showPermissionWarningDialog(String title, String message) {
        if (mNoPermissionDialog != null) {
            return;
        }
        mNoPermissionDialog = DialogUtil.createSimpleMessageDialog(this, title, message);
        DialogUtil.setButton(mNoPermissionDialog, null, null, getString(R.string.common_btn_ok), v -> dismissPermissionDialog());
        // Clearing the field on any dismissal lets a later refusal show a new warning.
        mNoPermissionDialog.setOnDismissListener(dialog -> mNoPermissionDialog = null);
    }

    private void dismissPermissionDialog() {
        if (mNoPermissionDialog != null) {
            mNoPermissionDialog.dismiss();
            mNoPermissionDialog = null;
        }
    }
}
