/*
 * Shows the splash screen and then decides where the login flow starts. run() first takes a
 * one-time "token" extra from the activity's intent and, if present, goes straight to token login.
 * Otherwise it reads the enterprise mode from preferences and opens GuideActivity when that mode's
 * number or IP is missing, going on to the enterprise page when the guide returns. In every other
 * case it goes to the account page, and the posted runnable is removed in onDestroyView.
 */
package com.torbeto.mobile.ezuc.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.help.GuideActivity;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

public class FragmentStartPage extends BaseFragment implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String KEY_WELCOME_SHOWN = "welcome_shown";
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because result launchers must be registered before the fragment
        // is started; the result code is ignored, so any return from the guide leads to the
        // enterprise page.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof LoginActivity)
                        ((LoginActivity) activity).gotoEnterprisePage();
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getContext();
        View v = inflater.inflate(R.layout.welcome, container, false);
        v.setBackgroundResource(R.drawable.starting_page);

        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 31 the splash stays for 2000 ms; on S and later run is posted with no delay
        // and runs on the next pass of the main looper.
        if (sdkVersion < Build.VERSION_CODES.S) {
            mHandler.postDelayed(this, 2000);
        } else {
            mHandler.postDelayed(this, 0);
        }

        return v;
    }

    @Override
    public void run() {
        // Removing this runnable also drops any other pending post of it, so the routing runs once
        // per call.
        mHandler.removeCallbacks(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            String token = null;
            if (getActivity().getIntent().hasExtra("token")) {
                token = getActivity().getIntent().getStringExtra("token");
                // The extra is removed after reading, so a later run with the same intent does not
                // log in with the token again.
                getActivity().getIntent().removeExtra("token");
            }

            if (StringUtils.isNotBlank(token)) {
                ((LoginActivity)activity).gotoAccountPageWithToken(token);
            }
            else {
                String mode = PreferencesUtil.getEnterpriseNoMode(getActivity());
                // The mode is compared ignoring case, so "mode_ent_no" with a blank enterprise
                // number also opens the guide.
                if ("MODE_ENT_NO".equalsIgnoreCase(mode) && StringUtils.isBlank(PreferencesUtil.getEnterpriseNo(getActivity()))) {
                    // gotoEnterprisePage
                    Intent it = new Intent(getActivity(), GuideActivity.class);
                    // The return skips gotoAccountPage; navigation continues in the launcher
                    // callback registered in onCreate.
                    launcher.launch(it);
                    return;
                } else if ("MODE_ENT_IP".equalsIgnoreCase(mode) && StringUtils.isBlank(PreferencesUtil.getEnterpriseIp(getActivity()))) {
                    // gotoEnterprisePage
                    Intent it = new Intent(getActivity(), GuideActivity.class);
                    launcher.launch(it);
                    return;
                }
                ((LoginActivity) activity).gotoAccountPage();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending splash delay from routing after the view is gone.
        mHandler.removeCallbacks(this);

        super.onDestroyView();
    }

}
