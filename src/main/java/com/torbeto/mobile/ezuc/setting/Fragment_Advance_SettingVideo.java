/*
 * Builds the video-settings screen: an auto-light-up switch plus rows that open the encoding and
 * decoding resolution pages on the host activity, with summaries of the current values. The switch
 * shows as on only when the stored flag is on and the app may write system settings. Turning it on
 * needs that permission; when it is missing, the system permission screen is opened through the
 * launcher, and on return the callback checks the permission again, stores the flag if it was
 * granted, and refreshes. Turning it off only clears the stored flag.
 */
package com.torbeto.mobile.ezuc.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.util.PreferenceConsts;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.ToastUtil;

public class Fragment_Advance_SettingVideo extends BaseFragment implements View.OnClickListener {

    private Button mAutoLightUpBtn;
    private TextView mVideoDecSummary;
    private TextView mVideoEncSummary;
    private boolean mAutoLightUpFlag;
    /**
     * Used only for the system write-settings screen; its callback ignores the result code and
     * checks Settings.System.canWrite instead.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Passing false here means that if permission is still denied, the settings
                    // screen is not reopened, which avoids a loop.
                    if (checkSystemWritePermission(false)) {
                        setAutoLightUp();
                    }
                    updateView();
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_video_settings, container, false);

        setTitle();

        mAutoLightUpBtn = layout.findViewById(R.id.setting_video_autolightup);
        mAutoLightUpBtn.setOnClickListener(this);
        layout.findViewById(R.id.setting_video_encoding).setOnClickListener(this);
        mVideoEncSummary = layout.findViewById(R.id.setting_video_encoding_summary);
        layout.findViewById(R.id.setting_video_decoding).setOnClickListener(this);
        mVideoDecSummary = layout.findViewById(R.id.setting_video_decoding_summary);

        updateView();
        return layout;
    }

    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucBaseActivity = (UCBaseActivity) activity;
            TitleBarController titleBarCtr = ucBaseActivity.getTitleBarController();
            titleBarCtr.enableMainTitle(R.string.setting_label_video);
            titleBarCtr.hideRightBtnGroup();
        }
    }

    private void updateView() {
        Context context = getContext();
        // Returns when the fragment is not attached, since the lookups below need a Context.
        if (context == null) return;

        // Example: if the flag is stored as on but the permission was later revoked, this gives
        // false, shows selectoff, and the next tap takes the enabling path.
        mAutoLightUpFlag = (UserDatabaseManager.isAutoLightUpOn(getActivity()) && checkSystemWritePermission(false));
        if (mAutoLightUpFlag)
            mAutoLightUpBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else
            mAutoLightUpBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mVideoEncSummary.setText(PreferenceConsts.getEncodingResolutionDispName(context));
        UserDatabase userDatabase = UserDatabase.getInstance(context);
        // The stored value is a string parsed to a long, so a non-numeric value would throw
        // NumberFormatException; "2500" is the default handed to the lookup.
        long decodingResolution = Long.parseLong(userDatabase.getVideoDecodingResolution("2500"));
        // The same number fills both arguments of the format string.
        mVideoDecSummary.setText(getString(R.string.video_resolution_format, decodingResolution, decodingResolution));
    }

    @Override
    public void onClick(View v) {
        AdvanceSettingsActivity activity = (AdvanceSettingsActivity) getActivity();

        int id = v.getId();
        if (id == R.id.setting_video_autolightup) {
            // If permission is already granted, the flag is stored at once; otherwise the
            // permission screen opens and storing waits for the launcher callback, so the
            // updateView below still shows off.
            if (!mAutoLightUpFlag) {
                if (checkSystemWritePermission(true)) {
                    setAutoLightUp();
                }
            } else {
                UserDatabaseManager.setAutoLightUpOn(getContext(), false);
                ToastUtil.show(getContext(), getString(R.string.setting_video_autolightup_disable), Toast.LENGTH_SHORT);
            }
            updateView();
        } else if (id == R.id.setting_video_encoding) {
            activity.showVideoEncodingSettingPage();
        } else if (id == R.id.setting_video_decoding) {
            activity.showVideoDecodingSettingPage();
        }
    }

    public void setAutoLightUp() {
        UserDatabaseManager.setAutoLightUpOn(getContext(), true);
        ToastUtil.show(getContext(), getString(R.string.setting_video_autolightup_enable), Toast.LENGTH_SHORT);
    }

    /**
     * Returns the current write-settings permission; with isOpen true and no permission, it also
     * opens the system screen to grant it.
     */
    private boolean checkSystemWritePermission(boolean isOpen) {
        boolean retVal = Settings.System.canWrite(getContext());
        Log.d("TAG", "Can Write Settings: " + retVal);
        if (isOpen && !retVal) {
            openAndroidPermissionsMenu();
        }
        return retVal;
    }

    private void openAndroidPermissionsMenu() {
        Context context = getContext();
        if (context == null) return;

        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI makes the settings screen open on this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        launcher.launch(intent);
    }
}
