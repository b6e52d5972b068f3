/*
 * Serves as the shared base for the call screens. On creation it starts a background looper thread
 * for DTMF work, registers with EventBus, and then calls the subclass's initialView and doAction
 * in that order. The caller photo first shows a local icon; when the contact has a photo flag, a
 * bitmap fetched on a task runner replaces it, and only the newest fetch keeps a live runner.
 * Microphone and camera checks gate a pending PermissionAction. That action is executed or
 * rejected from the check itself, from its explanation dialog, or from onRequestPermissionsResult,
 * and is cleared afterwards. onDestroy stops the thread, clears the photo, unregisters from the
 * bus and destroys the runner.
 */
package com.torbeto.mobile.ezuc.phone;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.ServiceHelper;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PhotoTask;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePhoneActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    protected Handler mHandler = null;
    protected ImageView mCallerPhoto;
    private TaskRunner taskRunner;

    /**
     * Holds the action waiting on a permission outcome; every path here that executes or rejects
     * it then sets it to null, so one assignment fires at most once.
     */
    protected PermissionAction permissionAction = null;
    /**
     * The same code is used for the microphone-only request and the microphone-plus-camera
     * request; onRequestPermissionsResult never reads it, so any result delivered to this activity
     * settles permissionAction.
     */
    private static final int MY_PERMISSIONS_REQUEST_DIALOUT = 1;

    /**
     * Non-null while a permission warning exists; showPermisisonWarningDialog uses it to avoid
     * stacking a second warning.
     */
    private Dialog mNoPermissionDialog;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(getClass().getSimpleName(), "PhoneActivity dispatchKeyEvent " + event.getKeyCode());
        // The current line is read for every key, not only for back.
        CallLine mainCl = getPhoneAgent().getCurrentCallLine();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Ignore the back key while a call is ringing (incoming or outgoing)
            if (mainCl.getState() == CallState.OUTGOING_CALL || mainCl.getState() == CallState.INCOMING_CALL) {
                // Returning false without calling super keeps the back key from reaching the
                // activity's default handling, so the screen stays up; other keys and other call
                // states go through super as usual.
                return false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(getClass().getSimpleName(), "PhoneActivity onResume.................");
        // Passes the concrete subclass's simple name rather than this base class's name.
        ServiceHelper.checkServiceStatus(getApplicationContext(), getClass().getSimpleName());
    }

    /**
     * Bound to handlerThread's looper, so DTMF work posted here runs off the UI thread.
     */
    protected Handler mDtmfHandler = null;
    protected HandlerThread handlerThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        handlerThread = new HandlerThread("torbeto_phone_dtmf");
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        handlerThread.start();

        mHandler = new Handler(Looper.getMainLooper());
        mDtmfHandler = new Handler(handlerThread.getLooper());

        // Registering before the subclass setup lets events posted during initialView or doAction
        // reach this activity.
        EventBus.getDefault().register(this);

        // initialView runs first so the views exist by the time doAction handles the launching
        // intent.
        initialView(savedInstanceState);
        doAction(getIntent());
    }

    /**
     * Clears the resource, bitmap, drawable and tag, so the view releases the previous image
     * before a new bitmap is set or the activity goes away.
     */
    private void photoCleanup() {
        if (mCallerPhoto != null) {
            mCallerPhoto.setImageResource(0);
            mCallerPhoto.setImageBitmap(null);
            mCallerPhoto.setImageDrawable(null);
            mCallerPhoto.setTag(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // quit() stops the looper, and anything still queued on mDtmfHandler is dropped.
            handlerThread.quit();
            handlerThread = null;
        }
        photoCleanup();
        EventBus.getDefault().unregister(this);
        if (this.taskRunner != null) {
            this.taskRunner.onDestroy();
            this.taskRunner = null;
        }
        // Set to null last; the photo callbacks check this field, so a result arriving after
        // destruction is ignored.
        mCallerPhoto = null;
    }


    protected abstract void doAction(Intent intent);

    protected abstract void initialView(Bundle savedInstanceState);



    /**
     * Any earlier runner is destroyed first, so a slower earlier fetch has no live runner left. A
     * null contact gets the default icon. Otherwise the contact's icon is shown at once, and if
     * its photo flag is set, the large photo is fetched by employee id and jid.
     */
    protected void fetchPhoto(LiteContact contact) {
        if (this.taskRunner != null) {
            this.taskRunner.onDestroy();
            this.taskRunner = null;
        }
        if (contact == null) {
            ViewUtils.setDefaultIcon(this, mCallerPhoto);

        } else {
            ViewUtils.setContactIcon(this, contact, mCallerPhoto);
            if (contact.isPhotoFlag()) {
                this.taskRunner = MyApplication.newTaskRunner();
                PhotoTask photoTask = new PhotoTask(BasePhoneActivity.this,
                        "/ucrm/employee/showBigPhoto?employeeId=", contact.getId(), contact.getJid());
                this.taskRunner.executeAsync(photoTask, new TaskRunner.Callback<Bitmap>() {
                    @Override
                    public void onComplete(Bitmap resultBitmap) {
                        // The placeholder is replaced only when a bitmap arrived and the view
                        // still exists; otherwise the icon set earlier stays.
                        if (resultBitmap != null && mCallerPhoto != null) {
                            photoCleanup();
                            mCallerPhoto.setImageBitmap(resultBitmap);
                        } else {
                            Log.i(getClass().getSimpleName(), "load image fail");
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the employee version, but it uses the contact endpoint and passes the id's
     * decimal string where the other passes the jid. A failed load is not logged here.
     */
    protected void fetchPhoto(LiteMyContact contact) {
        if (this.taskRunner != null) {
            this.taskRunner.onDestroy();
            this.taskRunner = null;
        }
        if (contact == null) {
            ViewUtils.setDefaultIcon(this, mCallerPhoto);
            return;
        }
        ViewUtils.setMyContactIcon(this, contact, mCallerPhoto);
        if (contact.isPhotoFlag()) {
            this.taskRunner = MyApplication.newTaskRunner();
            PhotoTask photoTask = new PhotoTask(this,
                    "/ucrm/contact/showBigPhoto?contactId=", contact.getId(), String.valueOf(contact.getId().longValue()));
            this.taskRunner.executeAsync(photoTask, bitmap -> {
                if (bitmap != null && mCallerPhoto != null) {
                    photoCleanup();
                    mCallerPhoto.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * With RECORD_AUDIO already granted, the pending action runs at once. Otherwise a dialog
     * explains the need first; it cannot be cancelled by back or by an outside touch, so only OK
     * or Cancel closes it. Cancel rejects the action; OK moves on to the system request.
     */
    public void checkMicPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String phoneVoiceUseMicMsg = getString(R.string.permission_use_mic, getString(R.string.app_name));
            builder.setMessage(phoneVoiceUseMicMsg).setCancelable(false).setTitle(R.string.permission_phone_voice_call_title).setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                dialog.dismiss();
                List<String> reqPermission = new ArrayList<String>();
                // Checked again because the grant may have changed while the dialog was open; if
                // it is now granted, the action runs without a request.
                if (ContextCompat.checkSelfPermission(BasePhoneActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    reqPermission.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!reqPermission.isEmpty()) {
                    // The outcome arrives in onRequestPermissionsResult, which executes or rejects
                    // the pending action.
                    requestPermissions(reqPermission.toArray(new String[]{}), MY_PERMISSIONS_REQUEST_DIALOUT);
                } else if (permissionAction != null) {
                    permissionAction.execute();
                    permissionAction = null;
                }

            }).setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> {
                dialog.dismiss();
                if (permissionAction != null) {
                    permissionAction.reject();
                    permissionAction = null;
                }
            });
            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else if (permissionAction != null) {
            permissionAction.execute();
            permissionAction = null;
        }
    }

    /**
     * Both CAMERA and RECORD_AUDIO must be granted for the action to run directly. Only the
     * missing ones are requested; for example, with the camera granted and the microphone not, the
     * list holds just RECORD_AUDIO.
     */
    public void checkMicVideoPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            if (permissionAction != null) {
                permissionAction.execute();
                permissionAction = null;
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String phoneVideoUseMicMsg = getString(R.string.permission_use_camera_mic, getString(R.string.app_name));
            builder.setMessage(phoneVideoUseMicMsg).setCancelable(false).setTitle(R.string.permission_phone_video_call_title).setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                dialog.dismiss();
                List<String> reqPermission = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(BasePhoneActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    reqPermission.add(Manifest.permission.CAMERA);
                }
                if (ContextCompat.checkSelfPermission(BasePhoneActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    reqPermission.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!reqPermission.isEmpty()) {
                    requestPermissions(reqPermission.toArray(new String[]{}), MY_PERMISSIONS_REQUEST_DIALOUT);
                } else if (permissionAction != null) {
                    permissionAction.execute();
                    permissionAction = null;
                }
            }).setNegativeButton(R.string.common_btn_cancel, (dialog, which) -> {
                dialog.dismiss();
                if (permissionAction != null) {
                    permissionAction.reject();
                    permissionAction = null;
                }
            });
            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((permissions.length > 0) && (grantResults.length > 0)) {
            boolean granted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                // Both outcomes are posted through runOnUiThread, so the action's execute or
                // reject runs on the UI thread.
                runOnUiThread(() -> {
                    if (permissionAction != null) {
                        permissionAction.execute();
                        permissionAction = null;
                    }
                });
            } else {
                runOnUiThread(() -> {
                    if (permissionAction != null) {
                        permissionAction.reject();
                        permissionAction = null;
                    }
                });
            }
        }

        // A second pass over the denials: for the microphone or camera, when the system would no
        // longer show a rationale, a warning explains the missing permission. Because only one
        // warning can exist at a time, denying both builds only the first one in array order.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        final String permissionDenyContent = getString(R.string.permission_msg_no_microphone, getString(R.string.app_name));
                        showPermisisonWarningDialog(getString(R.string.permission_title_no_microphone), permissionDenyContent);
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        final String permissionDenyContent = getString(R.string.permission_msg_no_camera, getString(R.string.app_name));
                        showPermisisonWarningDialog(getString(R.string.permission_title_no_camera), permissionDenyContent);
                    }
                }
            }
        }
    }

    private static class DialogTag {
        private static final String PERMISSION_DENY = "permissionDeny";
    }

    private void dismissPermissionDialog() {
        if (mNoPermissionDialog != null) {
            mNoPermissionDialog.dismiss();
            mNoPermissionDialog = null;
        }
    }

    /**
     * Only one warning exists at a time. The OK button and the dismiss listener both route to
     * dismissPermissionDialog, which nulls the field so a later denial can build a new warning;
     * the null check there makes the second call harmless.
     */
    private void showPermisisonWarningDialog(final String title, final String message) {
        if (mNoPermissionDialog != null) {
            return;
        }
        mNoPermissionDialog = DialogUtil.createSimpleMessageDialog(this, title, message);
        DialogUtil.setButton(DialogTag.PERMISSION_DENY, mNoPermissionDialog, null, null, getString(R.string.common_btn_ok), v -> dismissPermissionDialog());
        mNoPermissionDialog.setOnDismissListener(dialog -> dismissPermissionDialog());
    }

    /**
     * Looked up through getInstance on each call rather than cached in a field.
     */
    public WebAgent getWebAgent() {
        return WebAgent.getInstance(this);
    }

    public PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(this);
    }


}
