package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTabHost;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;

/**
 * The punch screen: a "punch" tab (PunchActionFragment) and a "history" tab (PunchHistoryFragment).
 * On opening it asks the server for its clock and for the records this device has not stored.
 */
public class PunchActivity extends UCBaseActivity {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_tab_list;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        TitleBarController titleBarController = getTitleBarController();
        titleBarController.reset();
        titleBarController.enableMainTitle(R.string.fun_title_punch_service);
        titleBarController.enableNaviBackGroup(v -> {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        });
        getSearchBarController().showSearch(false);

        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("PUNCH_ACTION").setIndicator(getString(R.string.punch_tab_action)),
                PunchActionFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("PUNCH_HISTORY").setIndicator(getString(R.string.punch_tab_history)),
                PunchHistoryFragment.class, null);

        getWebAgent().fetchPunchServerTime();
        getWebAgent().getPunchRecordsList();
    }

    /** The server's clock now: this device's clock plus the stored offset (PUNCH_SYSTEM_TIMES). */
    static long serverTime(Context context) {
        return System.currentTimeMillis() + PreferencesUtil.getLong(context, "PUNCH_SYSTEM_TIMES", 0L);
    }
}
