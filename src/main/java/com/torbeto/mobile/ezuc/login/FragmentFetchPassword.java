/*
 * Requests a password reset for an account. The user enters a login ID, which is prefilled from
 * preferences and filtered on input, and the OK button builds an HTTPS forgotPassword URL and runs
 * it through HttpRequestUtil on a task runner. onRequestCompleted dismisses the waiting dialog,
 * reads the reply's "rc" object and toasts either a success text, the server's returnInfo or a
 * generic connection-failure message. The button is disabled while a request runs and re-enabled
 * when the result arrives, and back navigation pops this fragment from the parent back stack.
 */
package com.torbeto.mobile.ezuc.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.HttpRequestUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.WaitDialogFragment;
import com.torbeto.mobile.view.ToastUtil;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFetchPassword extends BaseFragment implements View.OnClickListener {
    private EditText mEdit;
    private TextView mBtn;
    private TaskRunner mTaskRunner;
    private WaitDialogFragment mWaitingDialog;
    private TitleBarController mTitleBarController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_fetchpassword, container, false);
        mEdit = (EditText)v.findViewById(R.id.edit);
        mEdit.setFilters(new InputFilter[]{new FragmentAccount.AllLowercase()});
        mBtn = (TextView)v.findViewById(R.id.btn_ok);
        mBtn.setOnClickListener(this);
        mTitleBarController = new TitleBarController(v);
        mTitleBarController.reset();
        mTitleBarController.enableNaviBackGroup(v1 -> onBackClicked());
        mTitleBarController.enableMainTitle(R.string.login_label_forgot_pwd_title);

        Activity activity = getActivity();
        String loginID = PreferencesUtil.getLoginID(activity);
        // The last saved login ID is prefilled only when it is not blank, so an empty preference
        // leaves the field untouched.
        if (StringUtils.isNotBlank(loginID)) mEdit.setText(loginID);
        return v;
    }

    private void onBackClicked(){
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view because onRequestCompleted uses mBtn and the waiting dialog.
        if (mTaskRunner != null) {
            mTaskRunner.onDestroy();
            mTaskRunner = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_ok){
            // The text is not trimmed here, so " bob " is sent with its spaces, while
            // whitespace-only input is rejected by isBlank.
            String account = mEdit.getEditableText().toString();
            if(StringUtils.isBlank(account)){
                mEdit.setError(getString(R.string.common_validation_field_required));
            }
            else{
                mWaitingDialog = AppUtils.showWaitingDialog(getActivity(), false);
                // The button stays disabled until onRequestCompleted re-enables it, so a second
                // tap cannot start another request meanwhile.
                mBtn.setEnabled(false);

                // Locale.US keeps lowercasing independent of the device locale; under a Turkish
                // locale, for example, "I" would not become "i".
                account = account.toLowerCase(Locale.US);

                if (mTaskRunner != null) {
                    mTaskRunner.onDestroy();
                    mTaskRunner = null;
                }

                fetchPassword(getActivity(), account);
            }
        }
    }

    private void fetchPassword(Context context, String account) {
        ConnectionAgent.getInstance(context).checkInOfficeFlag("password");

        String https_ipport = CommonUtil.getHttpsIpPort(context);
        String urlPass = String.format("https://%s", https_ipport);
        // Uri.encode escapes the account for the query, so "a b" is sent as "account=a%20b" after
        // the host and port that CommonUtil supplies.
        urlPass = urlPass + String.format("/ucrm/mobileEmployeeAction/forgotPassword?account=%s", Uri.encode(account));
        String enterpriseNo = PreferencesUtil.getEnterpriseNo(context);

        if (mTaskRunner != null)
            mTaskRunner.onDestroy();

        mTaskRunner = MyApplication.newTaskRunner();
        // The enterprise number goes to HttpRequestUtil only when it is not blank; otherwise null
        // is passed. Both paths send an empty JSON object.
        if (StringUtils.isNotBlank(enterpriseNo))
            mTaskRunner.executeAsync(new HttpRequestUtil(context, enterpriseNo, urlPass, new JSONObject(), null), this::onRequestCompleted);
        else
            mTaskRunner.executeAsync(new HttpRequestUtil(context, null, urlPass, new JSONObject(), null), this::onRequestCompleted);
    }

    public void onRequestCompleted(String result) {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }

        String message = null;
        // A null or empty reply skips parsing and shows the connection-failure message.
        if (StringUtils.isNotBlank(result)) {
            try{
                JSONObject jobj = new JSONObject(result);
                // For example, {"rc":{"returnCode":0}} shows the sent message, and
                // {"rc":{"returnCode":5,"returnInfo":"x"}} shows "x". A reply without "rc" leaves
                // message null, so the fallback below applies.
                if (jobj.has("rc")) {
                    JSONObject jobj_rc = jobj.getJSONObject("rc");
                    int returnCode = jobj_rc.getInt("returnCode");
                    if (returnCode == 0) {
                        message = getString(R.string.login_reset_pwd_request_sent);
                    }
                    else {
                        // A non-zero code without "returnInfo" makes getString throw
                        // JSONException, which ends in the fallback message.
                        String returnInfo = jobj_rc.getString("returnInfo");
                        message = returnInfo;
                    }
                }
            }
            catch(JSONException e){
                // Malformed JSON is logged, and a fallback message is shown below.
                Log.e("AppUtils", "sendPasswordEmail", e);
            }
            // Covers both parse failures and replies without "rc", so some message is always
            // shown.
            if (message == null) {
                message = getString(R.string.network_server_connect_fail, getString(R.string.app_name));
            }
        }
        else{
            message = getString(R.string.network_server_connect_fail, getString(R.string.app_name));
        }

        // Re-enabled on every outcome, so the user can retry after an error.
        mBtn.setEnabled(true);
        ToastUtil.show(getActivity(), message, Toast.LENGTH_SHORT);
    }
}
