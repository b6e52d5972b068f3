/*
 * initialView adds the page fragment only on a fresh start, because after recreation the fragment
 * manager brings back the one already shown. Both resolution pickers go through pickResolution and
 * differ only in the values listed and where the pick is stored. Volume settings leave the app for
 * the system screen.
 */
package com.torbeto.mobile.ezuc.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.util.PreferenceConsts;
import com.torbeto.mobile.view.DialogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Hosts one advanced settings page, chosen by the "page" extra, and the sub-pages those pages
 * open: the system's volume settings and the choice of video encoding and decoding resolution.
 */
public class AdvanceSettingsActivity extends UCBaseActivity {
    public static final String EXTRA_PAGE = "page";
    public static final int PAGE_CALL = 0;
    public static final int PAGE_VIDEO = 1;
    public static final int PAGE_SYSTEM = 2;

    private static final List<String> ENCODING_RESOLUTIONS = Arrays.asList("320x240", "640x480", "1280x720");
    private static final List<String> DECODING_RESOLUTIONS = Arrays.asList("720", "1080", "2500");

    private Dialog mDialog;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_advance_settings;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        getTitleBarController().enableNaviBackGroup(v -> finish());
        if (savedInstanceState == null) {
            showPage();
        }
    }

    private void showPage() {
        // A missing or unknown value falls back to the call page; for example, page 5 shows
        // Fragment_Advance_SettingCall.
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_CALL);
        Fragment fragment = page == PAGE_VIDEO ? new Fragment_Advance_SettingVideo()
                : page == PAGE_SYSTEM ? new Fragment_Advance_System() : new Fragment_Advance_SettingCall();
        // replace keeps exactly one page fragment in the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.advanceSettingFrame, fragment).commit();
    }

    public void showMediaPage() {
        startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    public void showVideoEncodingSettingPage() {
        pickResolution(ENCODING_RESOLUTIONS, value -> PreferenceConsts.setEncodingResolution(this, value));
    }

    public void showVideoDecodingSettingPage() {
        pickResolution(DECODING_RESOLUTIONS, value -> UserDatabase.getInstance(this).setVideoDecodingResolution(value));
    }

    /** Lists the values; the one picked is stored and the page redrawn with it. */
    private void pickResolution(List<String> values, Consumer<String> store) {
        // The dialog is kept in mDialog so the item listener can dismiss it. Picking position 1 of
        // the encoding list stores "640x480". showPage then reads the same "page" extra again, so
        // the same page returns as a new fragment.
        mDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.setting_label_video), values, (parent, view, position, id) -> {
            mDialog.dismiss();
            store.accept(values.get(position));
            showPage();
        });
    }
}
