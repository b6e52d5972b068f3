/*
 * Collects an enterprise number or IP address during login, verifies it in the background, and on
 * success loads the authentication options before moving to the account page. The OK button
 * disables the field, shows a waiting dialog and calls fetchEnterpriseInfo, which picks the IP or
 * number task and sends the integer status to onCheckCompleted. That callback re-enables the field
 * and branches on the status: success starts CheckAuthOptionTask, a connection error shows a
 * dialog whose OK button comes back through onClick by its tag, and invalid input puts an error on
 * the field. Both task runners and both dialogs are released in onDestroyView.
 */
package com.torbeto.mobile.ezuc.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseIpTask;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.WaitDialogFragment;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import org.apache.commons.lang3.StringUtils;

public class FragmentEnterprise extends BaseFragment implements View.OnClickListener {
    /**
     * Runner for the current verification task; fetchEnterpriseInfo destroys any previous runner
     * before creating a new one for each submit.
     */
    private TaskRunner taskRunner;
    private EditText mEditText;
    private Dialog mConnectionErrDialog;
    private WaitDialogFragment mWaitingDialog;

    /**
     * Runner for the auth-option load that starts only after a status of 0, kept separate from the
     * verification runner.
     */
    private TaskRunner mLoadAuthOptionTaskRunner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise, container, false);
        mEditText = (EditText) view.findViewById(R.id.edit);
        View okBtn = view.findViewById(R.id.btn_ok);
        View guest = view.findViewById(R.id.guest);
        View cs = view.findViewById(R.id.servicecenter);
        guest.setOnClickListener(this);
        cs.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runners and dialogs are torn down here because the task callbacks use mEditText and the
        // dialogs, which belong to this view.
        if (mLoadAuthOptionTaskRunner != null) {
            mLoadAuthOptionTaskRunner.onDestroy();
            mLoadAuthOptionTaskRunner = null;
        }
        if (taskRunner != null){
            taskRunner.onDestroy();
            taskRunner = null;
        }
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
        if (mConnectionErrDialog != null) {
            mConnectionErrDialog.dismiss();
            mConnectionErrDialog = null;
        }
        super.onDestroyView();
    }

    private void fetchEnterpriseInfo(String text) {
        Context context = getContext();
        // getContext() is null once the fragment is detached, and the tasks need a context, so
        // nothing is started then.
        if (context == null)
            return;

        if (taskRunner != null)
            taskRunner.onDestroy();

        taskRunner = MyApplication.newTaskRunner();
        // Text that IPValidator accepts as an IP address goes to the IP task, and anything else is
        // treated as an enterprise number; the submitted text is captured by the lambda and
        // reaches onCheckCompleted as obj.
        if (IPValidator.isIpAddress(text))
            taskRunner.executeAsync(new VerifyEnterpriseIpTask(context, text), integer -> this.onCheckCompleted(text, integer));
        else
            taskRunner.executeAsync(new VerifyEnterpriseNoTask(context, text), integer -> this.onCheckCompleted(text, integer));
    }

    public void onCheckCompleted(Object obj, int statusCode) {
        Context context = getContext();
        // When detached, this returns before re-enabling, so the field stays disabled.
        if (context == null)
            return;

        // Re-enabled for every status, including codes outside 0 to 3, which match no branch below
        // and otherwise change nothing visible.
        mEditText.setEnabled(true);

        //0:ok, 1:connection error, 2:invalid enterprise number, 3:invalid IP address
        if (statusCode == 0) {
            ToastUtil.show(context, R.string.login_enterprise_no_verified, Toast.LENGTH_SHORT);


            // A runner left from an earlier success is destroyed before a new one is created.
            if (mLoadAuthOptionTaskRunner != null)
                mLoadAuthOptionTaskRunner.onDestroy();

            mLoadAuthOptionTaskRunner = MyApplication.newTaskRunner();
            // The completion ignores the task's result value and navigates only when the host
            // activity is a LoginActivity.
            mLoadAuthOptionTaskRunner.executeAsync(new CheckAuthOptionTask(context), v -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof LoginActivity)
                    ((LoginActivity) activity).gotoAccountPage();
            });
        } else if (statusCode == 1) {

            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }

            // Any connection-error dialog still showing is dismissed first, so repeated failures
            // never stack dialogs.
            if (mConnectionErrDialog != null) mConnectionErrDialog.dismiss();
            mConnectionErrDialog = DialogUtil.showSimpleDialog(context, getString(R.string.login_ucds_conn_failed));
            // This fragment is the click listener, and onClick compares the clicked positivebtn's
            // tag with Tag.CONNECTIONERROR to dismiss this dialog.
            DialogUtil.setButton(Tag.CONNECTIONERROR, mConnectionErrDialog, null, null, getString(R.string.common_btn_ok), this);
        } else if (statusCode == 2) {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }

            // Status 2 marks a rejected enterprise number, while status 3 below marks a rejected
            // IP, each with its own message on the same field.
            mEditText.setError(getString(R.string.login_enterprise_no_failed));
            mEditText.requestFocus();
        } else if (statusCode == 3) {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }

            mEditText.setError(getString(R.string.login_enterprise_ip_failed));
            mEditText.requestFocus();
        }
    }

    /**
     * Holds the tag strings that onClick uses to tell which dialog a positive-button click came
     * from.
     */
    private static class Tag {
        static final String CONNECTIONERROR = "connectionerror";
    }

    private void hideSoftKeypad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Log.d(
                    getClass().getSimpleName(),
                    "hideSoftKeypad");
            // Hides the keyboard tied to the edit field's window token; flag 0 asks for no special
            // hide conditions.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guest) {     //open official website in system browser
            Context context = getContext();
            if (context == null) return;
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.officialwebsite)));
            // resolveActivity checks that some app can open the URL, since startActivity throws
            // ActivityNotFoundException when none can; without one, a toast is shown.
            if (it.resolveActivity(context.getPackageManager()) != null)
                startActivity(it);
            else
                ToastUtil.show(context, getString(R.string.setting_warning_no_browser_app_found), Toast.LENGTH_SHORT);
        } else if (id == R.id.servicecenter) {
            FragmentActivity activity = getActivity();
            if (activity instanceof LoginActivity)
                ((LoginActivity) activity).gotoServiceCenter();
        } else if (id == R.id.btn_ok) {
            hideSoftKeypad();
            // Input is trimmed, so " 123 " is submitted as "123", and whitespace-only input counts
            // as blank and gets the required-field error.
            String no = mEditText.getEditableText().toString().trim();
            if (StringUtils.isNotBlank(no)) {
                mWaitingDialog = AppUtils.showWaitingDialog(getActivity(), false);
                // The field stays disabled until onCheckCompleted re-enables it, which blocks
                // edits while a check runs.
                mEditText.setEnabled(false);
                fetchEnterpriseInfo(no);
            } else {
                mEditText.setError(getString(R.string.common_validation_field_required));
            }
        } else if (id == R.id.positivebtn) {
            // Only the connection-error dialog's button is handled here; a positivebtn with any
            // other tag is ignored.
            if (Tag.CONNECTIONERROR.equals(v.getTag())) {
                if (mConnectionErrDialog != null) {
                    mConnectionErrDialog.dismiss();
                    mConnectionErrDialog = null;
                }
            }
        }
    }
}
