/*
 * Builds the system-settings screen: a battery-optimization row showing whether the app is exempt,
 * plus on/off buttons for foreground start and force external IP. Both switches are stored as 0 or
 * 1 through PreferencesUtil, and each toggle posts an EventBusMessage with its own code so
 * subscribers can react. updateView re-reads everything and also sets each row's rounded
 * background, and it runs again in onResume so a change made in the system battery screen is shown
 * on return.
 */
package com.torbeto.mobile.ezuc.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;

import org.greenrobot.eventbus.EventBus;

public class Fragment_Advance_System extends BaseFragment implements View.OnClickListener {
    private TextView mPowerSummary;
    private LinearLayout powerLayout;
    private Button mForeground;
    private Button mForceExternalIP;

    private void updateView() {
        // Row backgrounds are set in code each refresh: power in the middle, foreground on top and
        // force external IP at the bottom.
        powerLayout.setVisibility(View.VISIBLE);
        powerLayout.setBackgroundResource(R.drawable.selector_rounded_corner_middle);

        FragmentActivity activity = getActivity();
        // getActivity is assumed non-null, which holds in onCreateView and onResume while the
        // fragment is attached.
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName());

        mPowerSummary.setText(isIgnoringBatteryOptimizations ? getResources().getString(R.string.use_ignoring_battery)
                : getResources().getString(R.string.nouse_ignoring_battery));

        boolean enableForeground = PreferencesUtil.isStartForground(getActivity());
        if (enableForeground)
            mForeground.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mForeground.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mForeground.setBackgroundResource(R.drawable.selector_rounded_corner_top);

        boolean enableForceExternalIP = PreferencesUtil.isForceExternalIP(getActivity());
        if (enableForceExternalIP)
            mForceExternalIP.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mForceExternalIP.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mForceExternalIP.setBackgroundResource(R.drawable.selector_rounded_corner_bottom);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_system_settings, container, false);

        setTitle();

        powerLayout = layout.findViewById(R.id.setting_power_item);
        powerLayout.setOnClickListener(this);
        mPowerSummary = layout.findViewById(R.id.setting_power_summary);
        mForeground = layout.findViewById(R.id.setting_foreground);
        mForeground.setOnClickListener(this);
        mForceExternalIP = layout.findViewById(R.id.setting_force_external_ip);
        mForceExternalIP.setOnClickListener(this);

        updateView();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucBaseActivity = (UCBaseActivity) activity;
            TitleBarController titleBarCtr = ucBaseActivity.getTitleBarController();
            titleBarCtr.enableMainTitle(R.string.fun_title_system_setting);
            titleBarCtr.hideRightBtnGroup();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_power_item) {
            // Opens the system-wide battery-optimization list without waiting for a result;
            // onResume picks up any change.
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        } else if (id == R.id.setting_foreground) {
            Context context = getContext();
            // The current value is read from storage rather than a cached field; for example, true
            // leads to storing 0.
            boolean isForeground = PreferencesUtil.isStartForground(context);
            if (isForeground) {
                PreferencesUtil.setStartForeground(context, 0);
            } else {
                PreferencesUtil.setStartForeground(context, 1);
            }
            // Posted after the write, so a subscriber that reads the preference sees the new
            // value.
            EventBus.getDefault().post(new EventBusMessage(1019));
            updateView();
        } else if (id == R.id.setting_force_external_ip) {
            Context context = getContext();
            boolean isExternalIP = PreferencesUtil.isForceExternalIP(context);
            if (isExternalIP) {
                PreferencesUtil.setForceExternalIP(context, 0);
            } else {
                PreferencesUtil.setForceExternalIP(context, 1);
            }
            // Same order as the foreground toggle: the new 0 or 1 is stored, then code 1020 is
            // posted.
            EventBus.getDefault().post(new EventBusMessage(1020));
            updateView();
        }
    }
}
