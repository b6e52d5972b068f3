package com.torbeto.mobile.ezuc.contacthistory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows what is offline and connects again: a new server login while the server link is down,
 * else a new request for the SIP account, so the phone registers again. It tries once when it
 * opens and again on each tap of Reconnect; the result is RESULT_OK once everything is connected.
 */
public class ConnectionRetryActivity extends UCBaseActivity {
    private TextView mHint;
    private View mProgress;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_connection_retry;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        TitleBarController titleBar = getTitleBarController();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(R.string.history_conn_retry_title);
        mHint = findViewById(R.id.hint);
        mProgress = findViewById(R.id.retryProgress);
        findViewById(R.id.btnReconnect).setOnClickListener(v -> retry());
        retry();
    }

    private void retry() {
        if (NetworkService.isStaticOnline()) {
            if (!WebAgent.isLogin) {
                getWebAgent().login(2);
            }
            else if (isPhoneDown()) {
                getWebAgent().startSipRequestProcess("ConnectionRetryActivity");
            }
        }
        updateStatus(true);
    }

    /** The phone counts only with the phone-call licence; 2 is registered. */
    private boolean isPhoneDown() {
        return PreferencesUtil.hasPhoneCallLicense(this) && PhoneAgent.isRegistered != 2;
    }

    /** Names the first part that is down; trying shows the progress while something is. */
    private void updateStatus(boolean trying) {
        int hint;
        if (!NetworkService.isStaticOnline()) {
            hint = R.string.network_notice_unavailable_s;
            trying = false;
        }
        else if (!WebAgent.isLogin) {
            hint = R.string.network_notice_ucrm_disconnected;
        }
        else if (isPhoneDown()) {
            hint = R.string.network_notice_phone_disconnected;
        }
        else {
            hint = R.string.history_conn_retry_connected;
            trying = false;
            setResult(RESULT_OK);
        }
        mHint.setText(hint);
        mProgress.setVisibility(trying ? View.VISIBLE : View.GONE);
    }

    /** 1005/1006: the login's link timed out or failed. The others: network, login or phone changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetryEvent(EventBusMessage event) {
        switch (event.getTag()) {
            case 1005:
            case 1006:
                updateStatus(false);
                break;
            case 1009:
            case 1010:
            case 2001:
            case 3002:
                updateStatus(mProgress.getVisibility() == View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
