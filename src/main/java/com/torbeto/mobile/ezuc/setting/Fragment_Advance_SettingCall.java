/*
 * Builds the call-settings screen: a ring-sound row, a volume row, and four on/off buttons for
 * ring vibration, the psensor lock-screen option, conference auto-mute and auto hands-free.
 * updateView reads each switch from UserDatabaseManager or PreferencesUtil, caches it in a boolean
 * field and shows it as a selecton or selectoff drawable on the button's right edge. onClick
 * writes the opposite of the cached value, shows a toast, then calls updateView so the cache and
 * the icon are reloaded from storage. The ring row opens the system ringtone picker through a
 * launcher registered in onCreate, and the picked URI is stored, read back and titled by
 * updateRingFile.
 */
package com.torbeto.mobile.ezuc.setting;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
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
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.ToastUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * One onClick serves every clickable row and dispatches on the view id, so a new row needs both a
 * listener in onCreateView and a branch there.
 */
public class Fragment_Advance_SettingCall extends BaseFragment implements View.OnClickListener {
    private Button mConfAutoMute;
    private Button mPsensor;
    private Button mVibration;
    private Button mAutoHandsfree;

    private TextView mRingSummary;
    /**
     * These cached flags decide which way onClick toggles, so they must match storage; each is
     * false until the first updateView runs.
     */
    private boolean mEnableVibrate;
    private boolean mEnablePsensor;
    private boolean mEnableConfAutoMute;
    private boolean mEnableAutoHandsfree;
    /**
     * Ring sound as a URI string; blank means no choice, shown with the system-default label.
     */
    private String mRingSound;
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment is started; a later call to registerForActivityResult throws.
     */
    private ActivityResultLauncher<Intent> launcher;

    /**
     * Must run after onCreateView, since it dereferences the four buttons found there.
     */
    private void updateView() {
        mEnableVibrate = UserDatabaseManager.isRingVibrationOn(getActivity());
        if (mEnableVibrate)
            mVibration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mVibration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mEnablePsensor = PreferencesUtil.isEnablePsensor(getActivity());
        if (mEnablePsensor)
            mPsensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mPsensor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mEnableConfAutoMute = PreferencesUtil.isConfAutomute(getActivity());
        if (mEnableConfAutoMute)
            mConfAutoMute.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mConfAutoMute.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);

        mEnableAutoHandsfree = PreferencesUtil.isAutoHandsfree(getActivity());
        if (mEnableAutoHandsfree)
            mAutoHandsfree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selecton, 0);
        else mAutoHandsfree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selectoff, 0);
    }

    /**
     * Only a UCBaseActivity host gets its title bar changed; any other host keeps its current
     * title.
     */
    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucBaseActivity = (UCBaseActivity) activity;
            TitleBarController titleBarCtr = ucBaseActivity.getTitleBarController();
            titleBarCtr.enableMainTitle(R.string.setting_label_call);
            titleBarCtr.hideRightBtnGroup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker or missing data leaves the stored ring sound untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            // A null picked URI also skips the update, so the previous sound stays
                            // in effect.
                            Uri uri = result.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            if (uri != null) {
                                String ringTonePath = uri.toString();
                                UserDatabaseManager.updateRingSound(getActivity(), ringTonePath);
                                // The value is re-read from storage instead of reusing
                                // ringTonePath, so the summary shows what was actually persisted.
                                mRingSound = UserDatabaseManager.getRingSound(getActivity());
                                updateRingFile();
                                Log.i(this.getClass().getSimpleName(), "ringTonePath :" + ringTonePath);
                            }
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_call_settings, container, false);

        setTitle();

        layout.findViewById(R.id.setting_ring_item).setOnClickListener(this);
        mRingSummary = layout.findViewById(R.id.setting_ring_summary);
        layout.findViewById(R.id.setting_volumn_item).setOnClickListener(this);
        mVibration = layout.findViewById(R.id.setting_incoming_vibrate);
        mVibration.setOnClickListener(this);
        mPsensor = layout.findViewById(R.id.setting_psensor_lockscreen);
        mPsensor.setOnClickListener(this);
        mConfAutoMute = layout.findViewById(R.id.setting_conf_automute);
        mConfAutoMute.setOnClickListener(this);

        mAutoHandsfree = layout.findViewById(R.id.setting_auto_speaker_on);
        mAutoHandsfree.setOnClickListener(this);

        // Loaded before updateRingFile, which reads this field to fill the summary.
        mRingSound = UserDatabaseManager.getRingSound(getContext());

        updateRingFile();

        updateView();
        return layout;
    }

    private void updateRingFile() {
        // Show the title of the selected ring sound, or the system default label when none is set
        if (mRingSummary == null) {
            // Guards against a call before the view exists, when mRingSummary has not yet been
            // found.
            return;
        }
        if (StringUtils.isBlank(mRingSound)) {
            mRingSummary.setText(R.string.notification_notifysetting_option_popup_system);
        } else {
            Uri uri = Uri.parse(mRingSound);
            // RingtoneManager.getRingtone returns null when the URI cannot be resolved; in that
            // case the summary keeps its earlier text.
            Ringtone r = RingtoneManager.getRingtone(getActivity(), uri);
            if (r != null) {
                String ringTone = r.getTitle(getActivity());
                mRingSummary.setText(ringTone);
                Log.i(this.getClass().getSimpleName(), "ringTone :" + ringTone);
            }
        }
    }

    /**
     * The picker offers a "default" entry pointing at the system ringtone and hides the silent
     * choice, so a successful pick always yields a URI; the result arrives in the callback
     * registered in onCreate.
     */
    private void pickerRingSound(AdvanceSettingsActivity activity) {
        Uri setUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Log.i(this.getClass().getSimpleName(), "uri :" + setUri.toString());
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.setting_label_popup_ring_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, setUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Wrapped in a chooser so the user can pick among apps that handle the ringtone-picker
        // action.
        Intent chooser = Intent.createChooser(intent, getString(R.string.notification_notifysetting_picker));
        launcher.launch(chooser);
    }

    @Override
    public void onClick(View v) {
        // The host must be an AdvanceSettingsActivity, because the cast throws ClassCastException
        // otherwise; the ring and volume rows rely on it.
        AdvanceSettingsActivity activity = (AdvanceSettingsActivity) getActivity();

        int id = v.getId();
        if (id == R.id.setting_ring_item) {
            pickerRingSound(activity);
        } else if (id == R.id.setting_volumn_item) {
            activity.showMediaPage();
        } else if (id == R.id.setting_incoming_vibrate) {
            // Example: with vibration cached as off, this stores true, shows the enable toast, and
            // updateView reloads it as on and shows selecton.
            if (!mEnableVibrate) {
                UserDatabaseManager.setRingVibrationOn(activity, true);
                ToastUtil.show(activity, getString(R.string.setting_incoming_vibrate_enable), Toast.LENGTH_SHORT);
            } else {
                UserDatabaseManager.setRingVibrationOn(activity, false);
                ToastUtil.show(activity, getString(R.string.setting_incoming_vibrate_disable), Toast.LENGTH_SHORT);
            }
            // Re-reading from storage here keeps the cached flag in step, so the next tap toggles
            // the other way.
            updateView();
        } else if (id == R.id.setting_psensor_lockscreen) {
            if (!mEnablePsensor) {
                PreferencesUtil.setEnablePsensor(getActivity(), true);
                ToastUtil.show(getContext(), getString(R.string.setting_psensor_screen_off_enable), Toast.LENGTH_SHORT);
            } else {
                PreferencesUtil.setEnablePsensor(activity, false);
                ToastUtil.show(getContext(), getString(R.string.setting_psensor_screen_off_disable), Toast.LENGTH_SHORT);
            }
            updateView();
        } else if (id == R.id.setting_conf_automute) {
            if (!mEnableConfAutoMute) {
                PreferencesUtil.setEnableConfAutomute(activity, true);
                ToastUtil.show(getContext(), getString(R.string.setting_conf_automute_enable), Toast.LENGTH_SHORT);
            } else {
                PreferencesUtil.setEnableConfAutomute(activity, false);
                ToastUtil.show(getContext(), getString(R.string.setting_conf_automute_disable), Toast.LENGTH_SHORT);
            }
            updateView();
        } else if (id == R.id.setting_auto_speaker_on) {
            if (!mEnableAutoHandsfree) {
                PreferencesUtil.setEnableAutoHandsfree(activity, true);
                ToastUtil.show(getContext(), getString(R.string.setting_auto_speaker_on_enable), Toast.LENGTH_SHORT);
            } else {
                PreferencesUtil.setEnableAutoHandsfree(activity, false);
                ToastUtil.show(getContext(), getString(R.string.setting_auto_speaker_on_disable), Toast.LENGTH_SHORT);
            }
            updateView();
        }
    }

    /**
     * Refreshes the ring summary each time the screen comes back, for example after returning from
     * the picker.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateRingFile();
    }
}
