/*
 * Handles the answer request for an incoming call. It checks the microphone permission and
 * requests it if missing; once granted, it answers the chosen line if that line is still ringing
 * and brings PhoneActivity forward. It has no screen of its own beyond permission prompts, and it
 * finishes itself after each outcome, on some denials only once the warning dialog is dismissed.
 */
package com.torbeto.mobile.ezuc.phone;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.view.DialogUtil;

public class IncomingCallActionActivity extends AppCompatActivity {

    private Dialog mNoPermissionDialog;
    /**
     * A result carrying any other request code rejects the call.
     */
    private static final int REQ_RECORD_AUDIO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAnswerFlow();
    }

    private void handleAnswerFlow() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            answerAndOpenPhonePage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An unknown request code and an empty result array (an interrupted request) are both
        // treated as failure: the call on the resolved line is rejected and the activity closes.
        if (requestCode != REQ_RECORD_AUDIO) {
            getPhoneAgent().rejectCall(getLine());
            finish();
            return;
        }

        if (grantResults.length == 0) {
            getPhoneAgent().rejectCall(getLine());
            finish();
            return;
        }

        // Only the first result is read, because exactly one permission is requested.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            answerAndOpenPhonePage();
        } else {
            // Neither denial branch rejects the call. If no rationale would be shown any more, a
            // warning appears and finishing waits for its dismissal; otherwise the activity closes
            // at once.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                final String permissionDenyContent = getString(R.string.permission_msg_no_microphone, getString(R.string.app_name));
                showPermisisonWarningDialog(getString(R.string.permission_title_no_microphone), permissionDenyContent);
            } else {
                finish();
            }
        }
    }

    private static class DialogTag {
        private static final String PERMISSION_DENY = "permissionDeny";
    }


    private void showPermisisonWarningDialog(final String title, final String message) {
        if (mNoPermissionDialog != null) {
            return;
        }
        mNoPermissionDialog = DialogUtil.createSimpleMessageDialog(this, title, message);
        DialogUtil.setButton(DialogTag.PERMISSION_DENY, mNoPermissionDialog, null, null, getString(R.string.common_btn_ok), v -> dismissPermissionDialog());
        // Finishing here means closing the warning in any way also ends the activity.
        mNoPermissionDialog.setOnDismissListener(dialog -> {
            dismissPermissionDialog();
            finish();
        });
    }

    private void dismissPermissionDialog() {
        if (mNoPermissionDialog != null) {
            mNoPermissionDialog.dismiss();
            mNoPermissionDialog = null;
        }
    }

    private void answerAndOpenPhonePage() {
        getPhoneAgent().refreshDevs();

        CallLine mainCl = getPhoneAgent().getCallLine(getLine());
        // If the line is gone or no longer in the incoming state, answering is skipped, but the
        // phone page still opens.
        if (mainCl != null && mainCl.getState() == CallState.INCOMING_CALL) {
            getPhoneAgent().answerCall(mainCl.getLineId(), false);
        }

        Intent intent = new Intent(this, PhoneActivity.class);
        intent.putExtra("uc_in_foreground", true);
        // REORDER_TO_FRONT brings an existing PhoneActivity forward instead of stacking another
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /** The line the notification's Answer action names. */
    private int getLine() {
        // Java evaluates the default argument first, so getCurrentCallLine is called even when the
        // intent carries "line".
        return getIntent().getIntExtra("line", getPhoneAgent().getCurrentCallLine().getLineId());
    }

    private PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(this);
    }
}
