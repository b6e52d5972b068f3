package com.torbeto.mobile.ezuc.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.help.GuideActivity;
import com.torbeto.mobile.ezuc.personal.FragmentPersonal;
import com.torbeto.mobile.ezuc.util.TitleBarController;

/**
 * The settings page of the "more" tab: its rows open the advanced call, video and system pages and
 * the user guide; back returns to the personal data page.
 */
public class FragmentSetting extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_setting, container, false);
        layout.findViewById(R.id.setting_call).setOnClickListener(this);
        layout.findViewById(R.id.setting_video).setOnClickListener(this);
        layout.findViewById(R.id.setting_system).setOnClickListener(this);
        layout.findViewById(R.id.setting_guide).setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            TitleBarController tc = ((UCBaseActivity) activity).getTitleBarController();
            tc.reset();
            tc.enableMainTitle(R.string.setting_title);
            tc.enableNaviBackGroup(this);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_call) {
            startAdvanceSettings(AdvanceSettingsActivity.PAGE_CALL);
        } else if (id == R.id.setting_video) {
            startAdvanceSettings(AdvanceSettingsActivity.PAGE_VIDEO);
        } else if (id == R.id.setting_system) {
            startAdvanceSettings(AdvanceSettingsActivity.PAGE_SYSTEM);
        } else if (id == R.id.setting_guide) {
            startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("type", true));
        } else {
            Fragment parent = getParentFragment();
            if (parent instanceof FragmentPersonal) {
                ((FragmentPersonal) parent).cancelSetting();
            }
        }
    }

    private void startAdvanceSettings(int page) {
        startActivity(new Intent(getActivity(), AdvanceSettingsActivity.class).putExtra(AdvanceSettingsActivity.EXTRA_PAGE, page));
    }
}
