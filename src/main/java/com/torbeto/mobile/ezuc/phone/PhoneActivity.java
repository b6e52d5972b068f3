/*
 * Runs the in-call screen for the current call line. It reads state from PhoneAgent's current
 * CallLine and redraws buttons, titles, photo and timers whenever EventBus delivers hold, mute,
 * recording, state-change or tagged messages. Transfer and invite go through a picker dialog, then
 * a contact picker or keypad activity. That result becomes a Dial*Line2 action held in
 * permissionAction until a mic or mic-and-video permission check is requested.
 * phoneBtnClickPurpose carries the chosen flow (1 transfer, 2 hard-phone transfer, 3 invite)
 * across these steps. Video calls swap the menu for surfaces, and the proximity sensor masks the
 * screen with a wake lock unless a setting, headset, speaker or video rules it out.
 */
package com.torbeto.mobile.ezuc.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.action.DialEmpLine2;
import com.torbeto.mobile.ezuc.action.DialEmpLine2ExtendSys;
import com.torbeto.mobile.ezuc.action.DialEmpOutboundNumberLine2;
import com.torbeto.mobile.ezuc.action.DialLocationLine2;
import com.torbeto.mobile.ezuc.action.DialMobileNumberLine2;
import com.torbeto.mobile.ezuc.action.DialMyContactNumberLine2;
import com.torbeto.mobile.ezuc.action.DialPad;
import com.torbeto.mobile.ezuc.action.DialPadLine2;
import com.torbeto.mobile.ezuc.adapter.PickerDialogListAdapter;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ActionNode;
import com.torbeto.mobile.ezuc.bean.DialType;
import com.torbeto.mobile.ezuc.bean.ExtenNode;
import com.torbeto.mobile.ezuc.bean.ExtendedSysNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBSite;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneHoldEvent;
import com.torbeto.mobile.ezuc.event.PhoneMuteEvent;
import com.torbeto.mobile.ezuc.event.PhoneRecordingEvent;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.DialBlockedInfoReceiver;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.outboundfilter.OubboundBlockCheck;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.EmpExtendedSysPhoneConfig;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeypadController;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PreferenceConsts;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.VideoSize;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * For incoming call & others
 */
public class PhoneActivity extends BasePhoneActivity implements View.OnClickListener, AdapterView.OnItemClickListener, KeypadController.ISwitchListener,
        SensorEventListener, OubboundBlockCheck, SurfaceHolder.Callback {

    /**
     * Starts the blind-transfer keypad (type 1). A result of 1 or 2 closes this screen, and a
     * cancel resumes a call that the picker flow put on hold.
     */
    private ActivityResultLauncher<Intent> keyBoardLauncher;
    /**
     * Starts the keypad with type 2, which is used for both invite and transfer from the picker
     * menu. Its number and video flag become a DialPadLine2 action that carries
     * phoneBtnClickPurpose.
     */
    private ActivityResultLauncher<Intent> inviteKeyboardDialLine2Launcher;
    /**
     * Starts the contact picker from showPicker. The first picked id is routed to a handler chosen
     * by the returned PickerMode.
     */
    private ActivityResultLauncher<Intent> inviteTransferPickerLauncher;
    private OnBackPressedCallback backCallback;

    private static final String CLASS_NAME = "PhoneActivity";
    private ImageButton mSwitchCameraBtn;
    private ImageButton mDiableVideoBtn;
    private SurfaceView mSurfaceInVideo;
    private SurfaceView mSurfacePreview;
    /**
     * Non-null only while video is shown. enableVideoService uses it as its "already enabled"
     * guard, and disableVideoService clears it so a later video-ready message can enable video
     * again.
     */
    private VideoPreviewHandler mPreviewHandler;
    /**
     * Set when video is enabled. onDestroy checks it so it only restores screen brightness when
     * video had raised it.
     */
    private boolean mHasVideo = false;

    /* Sensor Service */
    private boolean mRegistered = false;
    private Sensor mProximity;
    private PowerManager powerManager;
    /**
     * Proximity screen-off wake lock, created in initialView. turnOff acquires it and turnOn
     * releases it, and both check isHeld first so neither acquires twice nor releases when not
     * held.
     */
    private PowerManager.WakeLock wakeLock;
    private BluetoothAdapter mBluetoothAdapter;

    private TextView callTimer;
    private TextView callTimerForVideo;  // video
    private TextView phoneTitle1;
    private TextView phoneTitle2;
    private TextView phoneTitle3;
    private TextView phoneTitleForVideo; // video
    private TextView phoneClickText;
    private TextView phoneMute;
    private TextView phoneTransfer;
    private TextView phoneInvite;
    private TextView phoneSpeaker;

    private TextView phoneHold;
    private TextView phoneRecording;
    private ImageView phoneHangup;

    private LinearLayout photoCircleBorder1;
    private LinearLayout photoCircleBorder2;
    private LinearLayout photoCircleBorder3;

    /**
     * Numbers shown in the current select-number dialog, indexed by the clicked list position in
     * onItemClick. The dialog's dismiss listener sets it back to null.
     */
    private List<Node> mTelephones;
    /**
     * Video flag captured with mTelephones, so a number picked from the dialog is dialed with the
     * same video choice as the pick that opened it.
     */
    private boolean mVideoEnabled;
    private Button phoneCancelAction;
    private Button phoneTransferDoLine2Action;
    private Button phoneInviteDoLine2Action;

    private AudioManager mAudioManager;
    /**
     * Each of these three flags is set only when the user's own toggle call succeeds. The matching
     * event handler shows a notice only while its flag is true and then clears it, so changes that
     * come from elsewhere update the button silently.
     */
    private boolean showHoldMsg = false;
    private boolean showMuteMsg = false;
    private boolean showRecordingMsg = false;
    private View mMask;
    /**
     * Pending forced cleanup after a hang-up request. While it is non-null, further hang-up taps
     * are ignored.
     */
    private ScheduledFuture<?> mHangupCheckFuture;
    /**
     * Pending 16-second check that ends the screen if a new call is still IDLE. It is cancelled
     * once the call connects or on certain tagged messages.
     */
    private ScheduledFuture<?> mNewCallCheckFuture;
    private LinearLayout mTitleAreaLayout; // video
    private RelativeLayout mVideoArea;
    private View mMenuPanel;
    /**
     * Gates the mute, speaker, recording, hold, transfer and invite buttons. It is false while the
     * video view hides the menu and until the menu's fade-in animation finishes.
     */
    private boolean mMenuEnableBtn;
    private Dialog mMenuDialog;
    private KeypadController mKeypadController;
    private DialBlockedInfoReceiver mDialBlockedInfoReceiver;

    private Dialog mTransferDialog;
    /**
     * True when more than one site is stored, so extension labels in the number dialog also show
     * the site name.
     */
    private boolean mShowSite;

    /**
     * 0 when idle, 1 for transfer, 2 once a hard-phone transfer is sent, 3 for invite. Dial
     * actions receive it, and the transfer-accepted toast in the state-change handler reads it.
     */
    private int phoneBtnClickPurpose = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three launchers are registered here during creation, as the Activity Result API
        // requires, before any button can start them.
        inviteKeyboardDialLine2Launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    // A cancel after the picker menu put the call on hold: toggling a HOLD line
                    // resumes it, undoing the toggleHold(0) made in onItemClick.
                    if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        if (getPhoneAgent().getCurrentCallLine().getState() == CallState.HOLD) {
                            getPhoneAgent().toggleHold(0);
                        }
                    } else if (result.getResultCode() == Activity.RESULT_OK) {
                        final Intent dataIntent = result.getData();
                        if (null != dataIntent) {
                            Bundle extras = dataIntent.getExtras();
                            String number = extras.getString("number");
                            boolean videoFlag = extras.getBoolean("video");
                            // The dial is stored rather than run here; checkMicVideoPermission or
                            // checkMicPermission is then requested for the pending action.
                            permissionAction = new DialPadLine2(this, phoneBtnClickPurpose, number, videoFlag);
                            if (videoFlag) {
                                checkMicVideoPermission();
                            } else {
                                checkMicPermission();
                            }
                        }
                    }
                });

        keyBoardLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        if (getPhoneAgent().getCurrentCallLine().getState() == CallState.HOLD) {
                            getPhoneAgent().toggleHold(0);
                        }
                    } else if (result.getResultCode() == Activity.RESULT_OK) {
                        final Intent dataIntent = result.getData();
                        if (null != dataIntent) {
                            int resultAction = dataIntent.getIntExtra("result", -1);
                            // Result values 1 and 2 both close the call screen; any other value,
                            // or a missing intent, leaves it open.
                            if (resultAction == 1) {
                                finish();
                            } else if (resultAction == 2) {
                                finish();
                            }
                        }
                    }
                });

        inviteTransferPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        if (getPhoneAgent().getCurrentCallLine().getState() == CallState.HOLD) {
                            getPhoneAgent().toggleHold(0);
                        }
                    } else if (result.getResultCode() == Activity.RESULT_OK) {
                        final Intent dataIntent = result.getData();
                        if (null != dataIntent) {
                            int resultAction = dataIntent.getIntExtra("result", -1);
                            if (resultAction == 1) {
                                finish();
                            } else if (resultAction == 2) {
                                // Result 2 opens the keypad with no preset number: the invite
                                // keypad for an invite, else the blind-transfer one.
                                if (phoneBtnClickPurpose == 3) {
                                    inviteLaunchKeypad();
                                } else {
                                    launchKeypad("");
                                }
                            } else {
                                // PickerMode.valueOf needs the exact enum name in "type". Only the
                                // first jid of the returned list is dialed, even if several were
                                // picked.
                                Bundle extras = dataIntent.getExtras();
                                String mode = extras.getString("type");
                                SelectContactsActivity.PickerMode pickerMode = SelectContactsActivity.PickerMode.valueOf(mode);
                                boolean videoFlag = extras.getBoolean("video");
                                ArrayList<String> jidList = extras.getStringArrayList("jidList");
                                if (null != jidList && !jidList.isEmpty()) {
                                    String tempId = jidList.get(0);
                                    // Favourites mix kinds: jids ending in "@externalcontact" are
                                    // personal contacts, and all others go to the
                                    // employee/location handler.
                                    if (SelectContactsActivity.PickerMode.Favoirte.equals(pickerMode)) {
                                        if (tempId.endsWith("@externalcontact")) {
                                            Log.i(CLASS_NAME, "mode MyContact jid:" + tempId);
                                            handleMyContactPickResult(tempId, videoFlag);
                                        } else {
                                            handleEmpLocContactPickResult(tempId, videoFlag);
                                        }
                                    } else if (SelectContactsActivity.PickerMode.Empolyee.equals(pickerMode)) {
                                        handleEmpLocContactPickResult(tempId, videoFlag);
                                    } else if (SelectContactsActivity.PickerMode.MyContact.equals(pickerMode)) {
                                        Log.i(CLASS_NAME, "mode MyContact id:" + tempId);
                                        handleMyContactPickResult(tempId, videoFlag);
                                    } else if (SelectContactsActivity.PickerMode.PhoneAddressBook.equals(pickerMode)) {
                                        Log.i(CLASS_NAME, "mode PhoneAddressBook id:" + tempId);
                                        handleMobileContactPickResult(tempId, videoFlag);
                                    } else if (SelectContactsActivity.PickerMode.MyDevicePhoneList.equals(pickerMode)) {
                                        handleMyDevicePhoneList(tempId);
                                    }
                                }
                            }
                        }
                    }
                });

    }

    @Override
    protected void initialView(final Bundle savedInstanceState) {
        Log.i(CLASS_NAME, "PhoneActivity initialView");
        /* Allows to show activity on locked screen */
        int androidVer = Build.VERSION.SDK_INT;
        // API 27 and up use the activity methods to show over the lock screen and wake the screen.
        // Older versions set the equivalent window flags, plus keyguard dismissal.
        if (androidVer >= 27) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Keeps the display awake for the whole call; only the proximity mask and wake lock turn
        // it off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_phone);// video

        // The layout's own padding is read once, so every insets pass adds to the original values
        // instead of stacking on the previous result.
        View rootView = findViewById(R.id.entire_phone_view);
        int paddingLeft = rootView.getPaddingLeft();
        int paddingTop = rootView.getPaddingTop();
        int paddingRight = rootView.getPaddingRight();
        int paddingBottom = rootView.getPaddingBottom();

        // add system bar and IME insets on top of the layout's own padding
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

            // The bottom uses whichever is taller, the navigation bar or the keyboard. For
            // example, a 48 px bar with an 800 px keyboard gives the original bottom padding plus
            // 800.
            int bottomPadding = Math.max(systemBars.bottom, imeInsets.bottom);

            v.setPadding(
                    paddingLeft + systemBars.left,
                    paddingTop + systemBars.top,
                    paddingRight + systemBars.right,
                    paddingBottom + bottomPadding
            );
            return insets;
        });

        // handle back
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // INCALL or HOLD leaves the call running and opens its chat; an outgoing call
                // ignores back; IDLE closes the screen. Any other state, such as INCOMING_CALL,
                // also does nothing.
                CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
                if(currentCallLine.getState() == CallState.INCALL || currentCallLine.getState() == CallState.HOLD) {
                    gotoChatRoom();
                } else if (currentCallLine.getState() == CallState.OUTGOING_CALL) {
                    // make nothing
                } else if (currentCallLine.getState() == CallState.IDLE) {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        mShowSite = UCDBSite.getAllSites(this).size() > 1;

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Kept if already set. It may still be null on a device without Bluetooth, which
        // isBluetoothAvailable checks before use.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        /* Get the proximity sensor */
        registerSensor();
        mMask = findViewById(R.id.mask);
        callTimer = findViewById(R.id.callTimer);
        callTimerForVideo = findViewById(R.id.callTimerForVideo); // Video
        phoneTitle1 = findViewById(R.id.phoneTitle1);
        phoneTitle2 = findViewById(R.id.phoneTitle2);
        phoneTitle3 = findViewById(R.id.phoneTitle3);
        phoneTitleForVideo = findViewById(R.id.phoneTitleForVideo); // Video

        phoneClickText = findViewById(R.id.phoneClickText);
        phoneMute = findViewById(R.id.phoneMute);
        phoneSpeaker = findViewById(R.id.phoneSpeaker);
        phoneHold = findViewById(R.id.phoneHold);
        phoneTransfer = findViewById(R.id.phoneTransfer);
        phoneInvite = findViewById(R.id.phoneInvite);
        phoneRecording = findViewById(R.id.phoneRecording);
        phoneHangup = findViewById(R.id.phoneHangup);

        photoCircleBorder1 = findViewById(R.id.photoCircleBorder1);
        photoCircleBorder2 = findViewById(R.id.photoCircleBorder2);
        photoCircleBorder3 = findViewById(R.id.photoCircleBorder3);

        // Tapping the caller photo opens the contact, chat or address-book detail for the line
        // type (see onClick).
        mCallerPhoto = findViewById(R.id.phoneOtherPhoto);
        mCallerPhoto.setOnClickListener(this);
        mVideoArea = findViewById(R.id.videoArea); // video
        mSurfaceInVideo = findViewById(R.id.surfaceIncomingVideo); // video
        mSurfacePreview = findViewById(R.id.surfacePreviewCapture); //video
        mSurfacePreview.setOnClickListener((View v) -> {
            PhoneAgent.getInstance(PhoneActivity.this).switchVideoCaptureDevice();
        });
        // Draws the small camera preview surface above the full-size incoming video surface, which
        // would otherwise cover it.
        mSurfacePreview.setZOrderOnTop(true);
        mSwitchCameraBtn = findViewById(R.id.button_call_switch_camera); //video
        mSwitchCameraBtn.setOnClickListener((View v) -> {
            PhoneAgent.getInstance(PhoneActivity.this).switchVideoCaptureDevice();
        });

        mDiableVideoBtn = findViewById(R.id.button_call_disable_video); // video
        // Stops local video at once. When ApiVersion.isApi25Later holds, it also tells the web
        // side one second later through the WebAgent scheduler.
        mDiableVideoBtn.setOnClickListener((View v) -> {
            PhoneAgent.getInstance(PhoneActivity.this).disableCurrentVideo();

            if (ApiVersion.isApi25Later(PhoneActivity.this)) {
                getWebAgent().schedule(() -> WebAgent.getInstance(PhoneActivity.this).disableMyVideCall(), 1000);
            }
        });

        mTitleAreaLayout = findViewById(R.id.phoneTitleArea); //video
        phoneCancelAction = findViewById(R.id.phoneCancelAction); // Consult
        phoneTransferDoLine2Action = findViewById(R.id.phoneTransferDoLine2Action); // Consult
        phoneInviteDoLine2Action = findViewById(R.id.phoneInviteDoLine2Action); // Consult

        mCallerPhoto.setOnClickListener(this);

        phoneClickText.setText("");
        mMenuPanel = this.findViewById(R.id.phoneMenuArea);
        mMenuEnableBtn = true;
        // The keypad controller is built without digit or backspace views of its own here. This
        // activity receives its switch callbacks through ISwitchListener.
        mKeypadController = new KeypadController(this, null, null, null, null,
                R.drawable.phone_open_keypad_down, R.drawable.phone_open_keypad_up, null, null, this,
                false, false);
        phoneClickText.setText("");
        // The DTMF queue is created here and set to null in onDestroy, so key presses are only
        // queued between these two points.
        dtmfRunning = false;
        dtmfQueue = new ConcurrentLinkedQueue<>();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The local class name is used as the wake-lock tag.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getLocalClassName());

        // for ignore touch
        mMask.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true; // consume event
        });
        initCheckVolumeTextTimer();
        // Starts the endless three-ring photo animation, which reposts itself every 800 ms until
        // onDestroy removes it.
        mHandler.postDelayed(photoCircleTimer, 800);

        //Video
        mTitleAreaLayout.setVisibility(View.GONE);
        configAllVideoView(View.GONE);

        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (null != lineInfo) {
            if (lineInfo.isVideoReady()) {
                enableVideoService(lineInfo);
            } else {
                mTitleAreaLayout.setVisibility(View.VISIBLE);
            }
        }

        // setting VideoPreview
        VideoSize previewSize = PreferenceConsts.getEncodingSize(this);
        setPreviewSize(previewSize.getHeight(), previewSize.getWidth());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterSensor also calls turnOn, so leaving the screen never leaves it masked or
        // locked off.
        unregisterSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is only re-armed while a call is in progress.
        if (getPhoneAgent().getCurrentCallLine().getState() != CallState.IDLE) {
            registerSensor();
        }
    }

    //region /** Video **/
    /*
    || Video
     */

    private void configAllVideoView(int visibility) {
        mVideoArea.setVisibility(visibility);
        callTimerForVideo.setVisibility(visibility);
        phoneTitleForVideo.setVisibility(visibility);
        mSurfaceInVideo.setVisibility(visibility);
        mSurfacePreview.setVisibility(visibility);
        mSwitchCameraBtn.setVisibility(visibility);
        mDiableVideoBtn.setVisibility(visibility);
    }

    /**
     * From API 31 this needs BLUETOOTH_CONNECT; without it, Bluetooth is treated as unavailable.
     * Otherwise it needs a connected or connecting headset profile, SCO available off-call, and
     * the adapter enabled.
     */
    private boolean isBluetoothCallEnabled() {

        int profileConnectionState;
        if (Build.VERSION.SDK_INT >= 31) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        profileConnectionState = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        return (profileConnectionState == BluetoothProfile.STATE_CONNECTED || profileConnectionState == BluetoothProfile.STATE_CONNECTING) &&
                mAudioManager.isBluetoothScoAvailableOffCall() && mBluetoothAdapter.isEnabled();
    }

    /**
     * True for a connected or connecting A2DP media device, with the same API 31 permission rule
     * as the call check.
     */
    private boolean isBluetoothMediaAudioEnabled() {
        int connectionState;

        if (Build.VERSION.SDK_INT >= 31) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        connectionState = mBluetoothAdapter.getProfileConnectionState(BluetoothA2dp.A2DP);

        return (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }

    private boolean isBluetoothDeviceConnected() {
        return isBluetoothCallEnabled() || isBluetoothMediaAudioEnabled();
    }

    /**
     * Checks the adapter for null and enabled before asking about profiles, so the two helpers
     * above never run on a missing adapter.
     */
    public boolean isBluetoothAvailable() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return isBluetoothDeviceConnected();
        }
        return false;
    }

    // save current brightness and light up the screen
    private void setScreenBrightnessUp() {
        // Saves the user's brightness mode and level so they can be restored. The defaults are
        // automatic mode and 200 when the setting is missing. Then it forces manual mode at full
        // brightness 255 for video.
        UserDatabaseManager.setOrgScreenBrightnessMode(this, Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        UserDatabaseManager.setOrgScreenBrightness(this, Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200));
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    // restore light info after activity close
    private void setScreenBrightnessBack() {
        // Writes back the mode and level saved by setScreenBrightnessUp. Callers first check the
        // auto light-up preference and the write-settings permission.
        int beforeScreenBrightnessMode = UserDatabaseManager.getOrgScreenBrightnessMode(this);
        int beforeScreenBrightness = UserDatabaseManager.getOrgScreenBrightness(this);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, beforeScreenBrightnessMode);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, beforeScreenBrightness);
    }

    private boolean checkSystemWritePermission() {
        // Settings.System.putInt needs WRITE_SETTINGS. canWrite reports whether the user has
        // granted it to this app.
        return Settings.System.canWrite(this);
    }

    // disable video service
    private void disableVideoService(final PhoneLineInfo lineInfo) {
        // Clearing the handler lets enableVideoService run again if video comes back.
        mHasVideo = false;
        mPreviewHandler = null;

        mTitleAreaLayout.setVisibility(View.VISIBLE);
        configAllVideoView(View.GONE);
        mMenuPanel.setVisibility(View.VISIBLE);
        mMenuPanel.setAlpha(0f);
        // The menu fades in over half a second. Its buttons stay disabled until the animation
        // ends, so a tap during the fade is ignored.
        mMenuPanel.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(CLASS_NAME, "mMenuPanel onAnimationEnd.");
                mMenuEnableBtn = true;
            }
        });
        mTitleAreaLayout.setVisibility(View.VISIBLE);
        mTitleAreaLayout.setAlpha(0);
        mTitleAreaLayout.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(CLASS_NAME, "mTitleAreaLayout onAnimationEnd.");
            }
        });
        RelativeLayout entire_phone_view = findViewById(R.id.entire_phone_view);
        // Removes the tap-to-toggle-menu listener that enableVideoService put on the root view.
        entire_phone_view.setOnClickListener(null);

        if (UserDatabaseManager.isAutoLightUpOn(this) && checkSystemWritePermission()) {
            setScreenBrightnessBack();
        }
    }

    // enable video service
    private void enableVideoService(final PhoneLineInfo lineInfo) {
        // Runs once per video session; repeated video-ready messages do nothing while
        // mPreviewHandler is set.
        if (mPreviewHandler == null) {
            // Clears any proximity mask first, since video keeps the screen lit (checkMaskKeepOn
            // returns true for video).
            turnOn();
            mHasVideo = true;
            mPreviewHandler = new VideoPreviewHandler(this);
            mSurfacePreview.getHolder().addCallback(mPreviewHandler);

            mSurfaceInVideo.getHolder().addCallback(this);

            // set rotation
            Configuration newC = this.getResources().getConfiguration();
            // Calling the configuration handler directly sends the current display rotation to
            // PhoneAgent before the first frame.
            onConfigurationChanged(newC);  //針對螢幕旋轉的

            RelativeLayout entire_phone_view = findViewById(R.id.entire_phone_view);
            entire_phone_view.setOnClickListener(view -> {
                hideFunction();
            });

            // The menu buttons are disabled at once, while the menu and title fade out over three
            // seconds and are then removed from layout.
            mMenuEnableBtn = false;
            mMenuPanel.animate().alpha(0.0f).setDuration(3000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuPanel.setVisibility(View.GONE);
                }
            });
            mTitleAreaLayout.animate().alpha(0.0f).setDuration(3000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTitleAreaLayout.setVisibility(View.GONE);
                }
            });

            // The remote surface is sized from the line's reported video width and height before
            // the video views are made visible.
            setVideoSize(lineInfo.getVideoWidth(), lineInfo.getVideoHeight());
            configAllVideoView(View.VISIBLE);

            if (UserDatabaseManager.isAutoLightUpOn(this) && checkSystemWritePermission()) {
                setScreenBrightnessUp();
            }
        }
    }


    /*
     toggle the menu panel
     */
    private void hideFunction() {
        // Toggles between fully shown and gone. A menu in any other visibility state is left as it
        // is.
        if (mMenuPanel.getVisibility() == View.VISIBLE) {
            mMenuPanel.setVisibility(View.GONE);
            mMenuPanel.setAlpha(0.0f);
            mMenuEnableBtn = false;
        } else if (mMenuPanel.getVisibility() == View.GONE) {
            mMenuEnableBtn = true;
            mMenuPanel.setVisibility(View.VISIBLE);
            mMenuPanel.setAlpha(1.0f);
        }
    }

    /**
     * Connect remote video to the surface
     **/
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // Remote video is attached only when the line reports video ready. surfaceDestroyed closes
        // it again, so each new surface is reconnected.
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (null != lineInfo && lineInfo.isVideoReady()) {
            getPhoneAgent().connectRemoteVideo(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        getPhoneAgent().closeRemoteVideo();
    }

    // view can match screen_size
    private void setVideoSize(long width, long height) {
        Log.i(CLASS_NAME, "WinSize:" + width + "," + height);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screen_width = metrics.widthPixels;
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mSurfaceInVideo.getLayoutParams();
        lps.width = screen_width;
        double ratio = 1.0 * screen_width / (width * 1.0);
        lps.height = (int) (height * 1.0 * ratio);
        mSurfaceInVideo.setLayoutParams(lps);
    }

    // setting preview size
    private void setPreviewSize(long width, long height) {
        Log.i(CLASS_NAME, "CameraSize:" + width + "," + height);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int view_height = metrics.heightPixels / 7;
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mSurfacePreview.getLayoutParams();
        double ratio = 1.0 * view_height / (1.0 * height);
        lps.width = (int) (ratio * (width * 1.0));
        lps.height = view_height;
        mSurfacePreview.setLayoutParams(lps);
    }

    // adapt video orientation on rotation
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rotationCheck();
    }

    @SuppressWarnings("deprecation")
    private void rotationCheck() {
        // check camera orient & to set rotation
        WindowManager mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowMgr.getDefaultDisplay();
        PhoneAgent.getInstance(this).setVideoOrient(display.getRotation());
    }
    //endregion

    // ================================================================================================================================================================

    private void inviteLaunchKeypad() {
        Intent intent = new Intent(this, KeypadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("number", "");
        intent.putExtras(bundle);
        inviteKeyboardDialLine2Launcher.launch(intent);
    }

    /**
     * Opens the keypad in mode 1 with the given text as its preset number. Its result is handled
     * by keyBoardLauncher.
     */
    private void launchKeypad(String name) {
        Intent intent = new Intent(this, KeypadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("number", name);
        intent.putExtras(bundle);
        keyBoardLauncher.launch(intent);
    }

    /**
     * Replaces any open number dialog. It stores the list and video flag for onItemClick, and
     * labels each number as "[main text] sub text"; for an extension, the site name goes inside
     * the brackets when several sites exist, for example "[201 HQ] Office".
     */
    private void showSelectTelephones(final List<Node> tlephones, final String tag, boolean videoEnabled) {
        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
            mTransferDialog = null;
        }
        mTelephones = tlephones;
        mVideoEnabled = videoEnabled;
        List<String> texts = new ArrayList<>();
        if (null != tlephones) {
            for (Node node : tlephones) {
                if (node instanceof ExtenNode exten) {
                    if (mShowSite) {
                        LiteSite site = SiteManager.getSite(this, exten.getSiteId());
                        texts.add("[" + node.getMainText() + (site != null ? " " + site.getName() : "") + "] " + node.getSubText());
                    } else {
                        texts.add("[" + node.getMainText() + "] " + node.getSubText());
                    }
                } else if (node instanceof ExtendedSysNode) {
                    texts.add("[" + node.getMainText() + "] " + node.getSubText());
                } else {
                    texts.add("[" + node.getMainText() + "] " + node.getSubText());
                }
            }
        }

        // The title says video or phone, matching how the chosen number will be dialed.
        mTransferDialog = DialogUtil.createSimpleListViewDialog(this, getString(videoEnabled ? R.string.call_title_select_number_to_call_video : R.string.call_title_select_number_to_call_phone), texts, this, tag);
        mTransferDialog.setOnDismissListener((DialogInterface dialog) -> {
            mTelephones = null;
            mTransferDialog = null;
        });
    }

    private void handleEmpLocContactPickResult(String idWithJidSuffix, boolean videoFlag) {
        // Collects every dialable number for an employee or location: extensions first, then each
        // configured extended-system phone with a non-blank number, then mobile and home phones.
        LiteContact contact = ContactManager.getContact(this, idWithJidSuffix);
        if (null != contact) {
            ArrayList<Node> targets = new ArrayList<>();
            LiteContactHelper.addExtNoByContact(this, targets, false, contact);
            EmpExtendedSysPhoneConfig empExtendedSysPhoneConfig = PreferencesUtil.getEmpExtendedSysPhoneConfig(this);
            if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag1() &&
                    StringUtils.isNotBlank(contact.getExtendedPhoneNumber1())) {
                String name = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName1(CommonUtil.getPreferredLocale(this));
                ExtendedSysNode node = new ExtendedSysNode(contact.getJid(), name, contact.getExtendedPhoneNumber1(), false);
                targets.add(node);
            }
            if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag2() &&
                    StringUtils.isNotBlank(contact.getExtendedPhoneNumber2())) {
                String name = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName2(CommonUtil.getPreferredLocale(this));
                ExtendedSysNode node = new ExtendedSysNode(contact.getJid(), name, contact.getExtendedPhoneNumber2(), false);
                targets.add(node);
            }
            if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag3() &&
                    StringUtils.isNotBlank(contact.getExtendedPhoneNumber3())) {
                String name = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName3(CommonUtil.getPreferredLocale(this));
                ExtendedSysNode node = new ExtendedSysNode(contact.getJid(), name, contact.getExtendedPhoneNumber3(), false);
                targets.add(node);
            }
            if (empExtendedSysPhoneConfig.isEmpExtendedSystemPhoneFlag4() &&
                    StringUtils.isNotBlank(contact.getExtendedPhoneNumber4())) {
                String name = empExtendedSysPhoneConfig.getEmpExtendedSysPhoneName4(CommonUtil.getPreferredLocale(this));
                ExtendedSysNode node = new ExtendedSysNode(contact.getJid(), name, contact.getExtendedPhoneNumber4(), false);
                targets.add(node);
            }
            LiteContactHelper.addTelephonesByContact(this, targets, false, contact.getMobilePhone(), contact.getHomePhone(), contact.getJid());

            // No numbers shows a toast. Exactly one is dialed at once. Several open the selection
            // dialog.
            if (targets.isEmpty()) {
                ToastUtil.show(this, getString(R.string.call_no_phone_num_to_dial), 0);
            } else if (targets.size() == 1) {
                Node node = targets.get(0);
                // The dial action is chosen by node class, then by whether the jid is an employee
                // or location. A node that fits none of these builds no action.
                if (node instanceof ActionNode actionNode) {
                    if (JidUtil.isEmployeeJid(node.getJid())) {
                        permissionAction = new DialEmpOutboundNumberLine2(this, phoneBtnClickPurpose, actionNode, videoFlag);
                        if (videoFlag) {
                            checkMicVideoPermission();
                        } else {
                            checkMicPermission();
                        }
                    }
                } else if (node instanceof ExtenNode exten) {
                    String jid = node.getJid();
                    if (JidUtil.isEmployeeJid(jid)) {
                        permissionAction = new DialEmpLine2(this, phoneBtnClickPurpose, exten, videoFlag);
                        if (videoFlag) {
                            checkMicVideoPermission();
                        } else {
                            checkMicPermission();
                        }
                    } else if (JidUtil.isLocationJid(jid)) {
                        permissionAction = new DialLocationLine2(this, phoneBtnClickPurpose, exten, videoFlag);
                        if (videoFlag) {
                            checkMicVideoPermission();
                        } else {
                            checkMicPermission();
                        }
                    }
                } else if (node instanceof ExtendedSysNode extendedSysNode) {
                    if (JidUtil.isEmployeeJid(node.getJid())) {
                        // Extended-system numbers are always dialed as audio with a mic-only
                        // check, whatever the picked video flag.
                        permissionAction = new DialEmpLine2ExtendSys(this, phoneBtnClickPurpose, extendedSysNode, false);
                        checkMicPermission();
                    }
                }
            } else {
                showSelectTelephones(targets, DialogTag.SELECT_NUMBER, videoFlag);
            }
        }
    }

    private void handleMyDevicePhoneList(String customValue) {
        if (!StringUtils.isBlank(customValue)) {
            CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
            CallState state = currentCallLine.getState();
            // A hard-phone transfer only goes out while the call is INCALL. That is why
            // onItemClick skips putting the call on hold for this menu entry.
            if (state == CallState.INCALL) {
                String myDeviceId = customValue; // HardPhone ID
                String myExt = getMyExt(); // ext
                if (StringUtils.isNotBlank(myDeviceId) && StringUtils.isNotBlank(myExt)) {
                    String prefix = "BCDEVICEID__";
                    StringBuilder builder = new StringBuilder();
                    // The target is the prefix, then the device id, then "__", then the extension.
                    // For example, device "D1" and extension "201" give "BCDEVICEID__D1__201".
                    builder.append(prefix).append(myDeviceId).append("__").append(myExt);
                    String transferTarget = builder.toString();
                    // Marks the flow as a hard-phone transfer so the later transfer-accepted state
                    // change shows the hard-phone success toast.
                    phoneBtnClickPurpose = 2;
                    getPhoneAgent().transfer(transferTarget);

                } else {
                    ToastUtil.show(this, super.getString(R.string.call_transfer_hardphone_failed), 1);
                }
            }
        }
    }

    /**
     * Returns the part of the user's extension after "<site prefix>_" for the SIP site in use. For
     * example, prefix "S1" and list ["S1_201", "S2_305"] give "201". Null when no extension
     * matches.
     */
    private String getMyExt() {
        ArrayList<String> extList = PreferencesUtil.getUserInfo(this).getExtList();
        String sitePreFix = SiteManager.getSitePrefixById(this, PreferencesUtil.getSipUsePbxSite(this));
        for (String fullExt : extList) {
            if (fullExt.indexOf(sitePreFix + "_") == 0) {
                return fullExt.substring(sitePreFix.length() + 1);
            }
        }
        return null;
    }

    private void handleMobileContactPickResult(String customValue, boolean videoFlag) {
        // Address-book picks return a numeric contact id; any other value is ignored.
        if (!TextUtils.isDigitsOnly(customValue)) {
            return;
        }
        long contactId = Long.parseLong(customValue);
        String name = MobileAddressBookUtil.getName(this, contactId);
        // Zero numbers means the contact no longer exists. One number is dialed with the contact's
        // name. Several open the address-book selection dialog.
        List<Node> targets = MobileAddressBookUtil.getPhoneNumberList(this, contactId);
        if (targets.isEmpty()) {
            ToastUtil.show(this, getString(R.string.call_notice_contact_deleted), 1);
        } else if (targets.size() == 1) {
            Node node = targets.get(0);
            permissionAction = new DialMobileNumberLine2(this, phoneBtnClickPurpose, node, name, videoFlag);
            if (videoFlag) {
                checkMicVideoPermission();
            } else {
                checkMicPermission();
            }
        } else {
            showSelectTelephones(targets, DialogTag.SELECT_PHONE_ADDRESSBOOK, videoFlag);
        }
    }

    private void handleMyContactPickResult(String idWithJidSuffix, boolean videoFlag) {
        // favorites hand over the full jid, the contact picker only the id
        long contactId = Long.parseLong(StringUtils.removeEnd(idWithJidSuffix, "@externalcontact"));
        String jid = contactId + "@externalcontact";
        LiteMyContact contact = ContactManager.getExternalContact(this, contactId);
        if (contact == null) {
            ToastUtil.show(this, getString(R.string.call_notice_contact_deleted), 1);
            return;
        }

        List<Node> targets = new ArrayList<>();
        String companyTel = contact.getCompanyTel();
        // A non-blank company number is listed first under the office label, ahead of the
        // contact's own office, mobile and home numbers.
        if (StringUtils.isNotBlank(companyTel)) {
            targets.add(new Node(jid, getString(R.string.abook_office), companyTel, false));
        }
        LiteContactHelper.addTelephonesByMyContact(this, targets, false, contact.getOfficePhone(), contact.getMobilePhone(), contact.getHomePhone(), jid);

        if (targets.isEmpty()) {
            ToastUtil.show(this, getString(R.string.call_no_phone_num_to_dial), 0);
        } else if (targets.size() == 1) {
            Node node = targets.get(0);
            permissionAction = new DialMyContactNumberLine2(this, phoneBtnClickPurpose, node, videoFlag);
            if (videoFlag) {
                checkMicVideoPermission();
            } else {
                checkMicPermission();
            }
        } else {
            showSelectTelephones(targets, DialogTag.SELECT_MY_CONTACT, videoFlag);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Log.i(CLASS_NAME, "onNewIntent");
        super.onNewIntent(intent);
        // A reused instance handles its new intent the same way as a first launch.
        doAction(intent);
    }

    /**
     * Redraws the title lines and picks the caller image by line type. Employees and personal
     * contacts load their photo, and the other types set a fixed or mixed icon.
     */
    private void updateCurrentLineInfo(final PhoneLineInfo lineInfo) {
        if (lineInfo == null) {
            Log.e(CLASS_NAME, "line info is null, please check .... ");
            return;
        }
        configureTitle(lineInfo);
        if (lineInfo.getType() == LineInfoType.EMPLOYEE) {
            LiteContact contact = ContactManager.getContact(this, lineInfo.getJid());
            fetchPhoto(contact);
        } else if (lineInfo.getType() == LineInfoType.LOCATION) {
            LiteContact contact = ContactManager.getContact(this, lineInfo.getJid());
            ViewUtils.setPublicPhoneIcon(this, contact, mCallerPhoto);
        } else if (lineInfo.getType() == LineInfoType.MY_CONTACT) {
            LiteMyContact contact = UCDBExternalContact.getExternalContactById(this, JidUtil.trimExternalContactId(lineInfo.getJid()));
            fetchPhoto(contact);
        } else if (lineInfo.getType() == LineInfoType.MOBILE_CONTACT) {
            ViewUtils.setPhoneAddressBookIcon(this, JidUtil.trimMobileContactId(lineInfo.getJid()), mCallerPhoto);
        } else if (lineInfo.getType() == LineInfoType.TRUNK) {
            ViewUtils.setDefaultIcon(this, mCallerPhoto);
        } else if (lineInfo.getType() == LineInfoType.CHATROOM) {
            // A chat-room line shows a mixed image of its participants, or the conference image
            // when none are stored.
            List<String> jidList = UCDBChatRoom.findChatRoomParticipants(this, lineInfo.getJid());
            if (!jidList.isEmpty()) {
                ViewUtils.setMixedPhotoContent(this, jidList, mCallerPhoto, null);
            } else {
                ViewUtils.setConferencePhoto(this, mCallerPhoto);
            }
        } else if (lineInfo.getType() == LineInfoType.CONFERENCE) {
            ViewUtils.setConferencePhoto(this, mCallerPhoto);
        } else {
            ViewUtils.setDefaultIcon(this, mCallerPhoto);
        }
    }

    private void configureTitle(final PhoneLineInfo lineInfo) {
        // getDispName gives three title strings; each blank one hides its line so the layout
        // closes up. The video title uses the single main display name.
        String[] titles = lineInfo.getDispName(this);
        if (StringUtils.isNotBlank(titles[0])) {
            phoneTitle1.setText(titles[0]);
            phoneTitle1.setVisibility(View.VISIBLE);
        } else {
            phoneTitle1.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(titles[1])) {
            phoneTitle2.setText(titles[1]);
            phoneTitle2.setVisibility(View.VISIBLE);
        } else {
            phoneTitle2.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(titles[2])) {
            phoneTitle3.setText(titles[2]);
            phoneTitle3.setVisibility(View.VISIBLE);
        } else {
            phoneTitle3.setVisibility(View.GONE);
        }
        phoneTitleForVideo.setText(lineInfo.getMainDispName(this));//video
    }

    private void loadLineInfo() {
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo == null) {
            Log.e(CLASS_NAME, "line info is null, please check .... ");
            return;
        }
        updateCurrentLineInfo(lineInfo);
    }

    @Override
    protected void doAction(final Intent intent) {
        // A data URI, as from a tel: link, dials its number stripped of spaces at the ends and of
        // dashes. For example, "02-1234-5678" becomes "0212345678". The screen then closes, so the
        // pending dial runs without this screen.
        Uri uri = intent.getData();
        if (null != uri) {
            String number = uri.getSchemeSpecificPart();
            if (null != number) {
                number = number.trim();
                number = number.replace("-", "");
                permissionAction = new DialPad(this, number, null, false);
                checkMicPermission();
                finish();
            }
        } else {
            String phoneAction = intent.getStringExtra("phoneAction");
            String phoneNumber = intent.getStringExtra("phoneNumber");
            String linkId = intent.getStringExtra("linkId");
            boolean videoFlag = intent.getBooleanExtra("video", false);
            // 如果使用者行為為 撥打電話
            if ("sipDial".equals(phoneAction)) {
                if (null != phoneNumber) {
                    permissionAction = new DialPad(this, phoneNumber, linkId, videoFlag);
                    if (videoFlag) {
                        checkMicVideoPermission();
                    } else {
                        checkMicPermission();
                    }
                    finish();
                }
            } else {
                // load line info to initial View (name & photo)
                CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
                PhoneLineInfo lineInfo = currentCallLine.getLineInfo();
                // Any other intent shows the current line. With no line info there is nothing to
                // show, so the screen closes.
                if (lineInfo == null) {
                    Log.e(CLASS_NAME, "line info is null, please check .... ");
                    this.finish();
                    return;
                }
                updateCurrentLineInfo(lineInfo);
                CallState active = currentCallLine.getState();
                boolean isMute = currentCallLine.isMute();
                boolean isRecording = currentCallLine.isRecordingFlag();
                enableAction(lineInfo, active, isMute, isRecording);
                handleTitle(active);
                handleHangupLayout(active, lineInfo);
                // setting timeout checker when IDLE OR OUTGOING_CALL
                if (active == CallState.IDLE || active == CallState.OUTGOING_CALL) {
                    cancelNewCallCheckTask();
                    mNewCallCheckFuture = getWebAgent().schedule(new NewCallCheckTask(), 16 * 1000);
                } else if (active == CallState.INCALL) {
                    if (mKeypadController != null) {
                        mKeypadController.hideKeypadWithoutAnimation();
                    }
                    cancelNewCallCheckTask();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Brightness was only raised if video ran with auto light-up on and the write permission
        // granted, so the same conditions decide the restore.
        if (mHasVideo && UserDatabaseManager.isAutoLightUpOn(this) && checkSystemWritePermission()) {
            setScreenBrightnessBack();
        }
        // unregisterSensor below ends with turnOn, so the mask is hidden and the proximity wake
        // lock released before teardown finishes.
        turnOff();
        callTimer.setText("");
        callTimer.setVisibility(View.GONE);
        callTimerForVideo.setText("");
        callTimerForVideo.setVisibility(View.GONE);
        phoneTitle1.setText("");
        phoneTitle2.setText("");
        phoneTitle3.setText("");
        showHoldMsg = false;
        showMuteMsg = false;
        showRecordingMsg = false;
        unregisterSensor();
        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
        }
        // The blocked-dial receiver registered in waitForBlockInfo is removed here so EventBus
        // does not keep delivering to it.
        if (mDialBlockedInfoReceiver != null) {
            EventBus.getDefault().unregister(mDialBlockedInfoReceiver);
            mDialBlockedInfoReceiver = null;
        }
        phoneBtnClickPurpose = 0;
        // 記得移除 Handler 時間戳記
        mHandler.removeCallbacks(callTimeTimer);
        mHandler.removeCallbacks(clickTextTimer);
        mHandler.removeCallbacks(photoCircleTimer);
        cancelHanupCheckTask();
        cancelNewCallCheckTask();
        dtmfRunning = false;
        // dtmfRunning is cleared before the queue is dropped, and the timer callback removed, so
        // no pending send reads the null queue.
        dtmfQueue = null;
        mDtmfHandler.removeCallbacks(dtmfTimer);
        mKeypadController.hideKeypad("onDestroy");
        mKeypadController.release();
        mKeypadController = null;
    }

    //show Dialog List
    private void showPickerDialog(String tag) {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
        String[] options = new String[0];
        if (tag.equals(DialogTag.INVITE)) {
            options = getResources().getStringArray(R.array.picker_options_invite);
        } else if (tag.equals(DialogTag.TRANSFER)) {
            if (!ApiVersion.isApi28Later(this)) {
                options = getResources().getStringArray(R.array.picker_options_transfer);
            } else {
                options = getResources().getStringArray(R.array.picker_options_transfer_park);
            }
        }
        PickerDialogListAdapter adapter = new PickerDialogListAdapter(R.layout.simpledialog_listitem, 0);
        adapter.setContent(new ArrayList<>(Arrays.asList(options)));
        if (phoneBtnClickPurpose == 1) {
            mMenuDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.abook_title_phone_transfer_picker), this, adapter, tag);
        } else {
            mMenuDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.abook_title_phone_invite_picker), this, adapter, tag);
        }
    }

    public void onClickHangup(final View v) {
        try {
            // Only the first successful hang-up schedules a forced cleanup after six seconds.
            // Later taps are ignored while that task is pending.
            if (mHangupCheckFuture == null && getPhoneAgent().hangupCall()) {
                cancelHanupCheckTask();
                mHangupCheckFuture = getWebAgent().schedule(new HangupCleanUpTask(), 6 * 1000);
            }
        } catch (Throwable tr) {
            Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
        }
    }

    private void cancelHanupCheckTask() {
        if (mHangupCheckFuture != null) {
            Log.i(CLASS_NAME, "mHangupCheckFuture cancelled: " + mHangupCheckFuture.cancel(true));
            mHangupCheckFuture = null;
        }
    }

    private void cancelNewCallCheckTask() {
        if (mNewCallCheckFuture != null) {
            Log.i(CLASS_NAME, "mNewCallCheckFuture cancelled: " + mNewCallCheckFuture.cancel(true));
            mNewCallCheckFuture = null;
        }
    }

    public void onClickDoLine2Action(View view) {
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo == null) {
            Log.e(CLASS_NAME, "line info is null, please check .... ");
            this.finish();
            return;
        }
        if (lineInfo.getDailType() == DialType.CONSULT_INVITE) {
            PhoneLineInfo line0 = getPhoneAgent().getCallLine(0).getLineInfo();
            if (line0 == null) {
                ToastUtil.show(this, getString(R.string.call_invite_failed_line0_hangup), 0);
            } else {
                if (line0.isMeetme()) { // 判斷是否為 ConfChat (meetme)
                    getWebAgent().makeInviteConference(line0.getJid());
                } else {
                    HashSet<String> jidSet = new HashSet<>();
                    if (StringUtils.isNotBlank(line0.getJid())) {
                        jidSet.add(line0.getJid());
                    }
                    if (StringUtils.isNotBlank(lineInfo.getJid())) {
                        jidSet.add(lineInfo.getJid());
                    }
                    String selfJid = PreferencesUtil.getUserJid(this);
                    jidSet.add(selfJid);

                    String roomId = UCDBChatRoom.findThreeWayCallingChatRoom(this, jidSet);
                    getWebAgent().makeThreeWayCalling(roomId, jidSet);
                }
            }

        } else if (lineInfo.getDailType() == DialType.CONSULT_TRANSFER) {
            PhoneLineInfo line0 = getPhoneAgent().getCallLine(0).getLineInfo();
            if (line0 == null) {
                ToastUtil.show(this, getString(R.string.call_transfer_failed_line0_hangup), 0);
            } else {
                getWebAgent().makeTwoStepTransfer();
            }
        }
    }

    public void onClickShowKeypad(View view) {
        mKeypadController.switchKeypad();
    }

    public void onClickKeypadBackspace(View view) {
        // OUT: backspace
        mKeypadController.handleBackspaceKey(view);
    }

    @Override
    public void switchView(boolean newState) {
    }

    public void onClickKeypadNumberButton(View view) {
        try {
            CallLine currentLine = getPhoneAgent().getCurrentCallLine();
            // Digits are sent only while connected. Each key is queued, and the timer is started
            // only when it is not already draining the queue.
            if (currentLine.getState() == CallState.INCALL) {
                char key = mKeypadController.handleNumberKey(view);
                dtmfQueue.add(key);
                if (!this.dtmfRunning) {
                    mDtmfHandler.postDelayed(dtmfTimer, 1);
                }
            }
        } catch (Throwable tr) {
            Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
        }
    }

    public void onClickMuteButton(View view) {// call TogglMute
        // The mute notice is armed only when the toggle request succeeds; the PhoneMuteEvent
        // handler shows it.
        if (mMenuEnableBtn) {
            try {
                Log.i(CLASS_NAME, "PhoneActivity onClickMuteButton");
                if (getPhoneAgent().toggleMute()) {
                    showMuteMsg = true;
                }
            } catch (Throwable tr) {
                Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
            }
        }
    }

    //扬聲器
    public void onClickSpeakerButton(View view) {
        if (!mMenuEnableBtn) {
            return;
        }
        try {
            getPhoneAgent().toggleSpeaker();
        } catch (Throwable tr) {
            Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
        }
    }

    // to deal with speaker UI
    private void onSpeakerChanged() {
        // The button state and notice follow the audio manager's actual speaker state, not the
        // last tap. Turning the speaker on also re-arms the low-volume check.
        boolean mode = mAudioManager.isSpeakerphoneOn();
        if (!mode) {
            phoneSpeaker.setSelected(false);
        } else {
            phoneSpeaker.setSelected(true);
        }
        if (mode) {
            phoneClickText.setText(R.string.call_notice_speaker_on);
            initCheckVolumeTextTimer();
        } else {
            phoneClickText.setText("");
        }
    }

    //録音
    public void onClickRecording(View view) {
        if (!mMenuEnableBtn) {
            return;
        }

        // Recording needs a recording license. A held call cannot start recording, but one already
        // recording can still be stopped.
        if (!PreferencesUtil.hasRecordingLicense(this)) {
            ToastUtil.show(this, getString(R.string.permission_no_rec_license), 0);
            return;
        }

        try {
            CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();

            if (currentCallLine.getState() == CallState.HOLD && !currentCallLine.isRecordingFlag()) {
                ToastUtil.show(this, R.string.call_record_not_allow_while_hold, 1);
            } else {
                if (getPhoneAgent().toggleRecording()) {
                    showRecordingMsg = true;
                }
            }
        } catch (Throwable tr) {
            Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
        }
    }

    //保留
    public void onClickHoldButton(View view) {
        if (!mMenuEnableBtn) {
            return;
        }
        try {
            if (getPhoneAgent().toggleHold()) {
                showHoldMsg = true;//保留
            }
        } catch (Throwable tr) {
            Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
        }
    }

    //聊天
    public void onClickGoChat(View view) {
        gotoChatRoom();
    }

    public void onClickTransferButton(View view) {
        if (!mMenuEnableBtn) {
            return;
        }
        // The purpose must be set before the menu opens, because the dialog title and every later
        // dial action read it.
        phoneBtnClickPurpose = 1;
        showPickerDialog(DialogTag.TRANSFER);
    }

    public void onClickInviteButton(View view) {
        if (!mMenuEnableBtn) {
            return;
        }
        phoneBtnClickPurpose = 3;
        showPickerDialog(DialogTag.INVITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final ContactPhotoChangedEvent event) {
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo == null) {
            return;
        }
        if (lineInfo.getType() == LineInfoType.EMPLOYEE) {
            // Only employees refresh their photo, and only when the jid matches, ignoring case.
            if (!lineInfo.getJid().equalsIgnoreCase(event.getJid())) {
                return;
            }
            LiteContact contact = ContactManager.getContact(this, lineInfo.getJid());
            fetchPhoto(contact);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final PhoneHoldEvent event) {
        // Only events for the line on screen update it. This handler only ever selects the hold
        // button; enableAction clears it when the line leaves HOLD.
        int line = event.getLine();
        CallLine callingLine = getPhoneAgent().getCurrentCallLine();
        if (callingLine.getLineId() != line) {
            return;
        }
        phoneHold.setSelected(true); // videoUI
        if (showHoldMsg) {
            phoneClickText.setText(R.string.call_notice_call_hold_on);
            mHandler.postDelayed(clickTextTimer, 2 * 1000);
        }
        showHoldMsg = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final PhoneStateChangedEvent event) {
        CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
        // An ended call closes the screen. A transfer-accepted reason first shows the hard-phone
        // toast when purpose is 2, and the normal transfer toast otherwise.
        if (currentCallLine.getState() == CallState.IDLE) { // 當 call 結束
            String reason = event.getReason();
            if (StringUtils.isNotBlank(reason)) {
                if ("onCallTransferAccepted".equals(reason)) {
                    if (phoneBtnClickPurpose == 2) {
                        ToastUtil.show(this, R.string.call_transfer_hardphone_success, 0);
                    } else if (phoneBtnClickPurpose == 1) {
                        ToastUtil.show(this, R.string.call_transfer_success, 0);
                    } else {
                        ToastUtil.show(this, R.string.call_transfer_success, 0);
                    }
                }
            }
            finish();
            return;
        }
        // call line 進入
        PhoneLineInfo lineInfo = currentCallLine.getLineInfo();
        if (lineInfo == null) {
            Log.e(CLASS_NAME, "line info is null, please check .... ");
            this.finish();
            return;
        }
        // Once connected, the keypad is hidden and the new-call timeout cancelled before the
        // screen is redrawn.
        if (currentCallLine.getState() == CallState.INCALL) {
            if (mKeypadController != null) {
                mKeypadController.hideKeypadWithoutAnimation();
            }
            cancelNewCallCheckTask();
        }

        updateCurrentLineInfo(lineInfo);
        enableAction(lineInfo, currentCallLine.getState(), currentCallLine.isMute(), currentCallLine.isRecordingFlag());
        handleHangupLayout(currentCallLine.getState(), lineInfo); // Consult
        handleTitle(currentCallLine.getState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final PhoneMuteEvent event) {
        CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
        int line = event.getLine();
        if (currentCallLine.getLineId() != line) {
            return;
        }
        boolean mute = event.isMute();
        if (mute) {
            phoneMute.setSelected(true); //video UI
            if (showMuteMsg) {
                phoneClickText.setText(R.string.call_notice_call_muted);
                PhoneLineInfo lineInfo = currentCallLine.getLineInfo();
                boolean isConf = false;
                if (lineInfo != null && JidUtil.isConfJid(lineInfo.getJid())) {
                    isConf = true;
                }
                // The first mute in a conference shows an extra one-time notice after two seconds
                // in place of clearing the text. The preference is turned off so it never shows
                // again.
                if (isConf && PreferencesUtil.isConfMuteFirstTime(this)) {
                    PreferencesUtil.setConfMuteFirstTime(this, false);
                    mHandler.postDelayed(confFirstTimeTimer, 2 * 1000);
                } else {
                    mHandler.postDelayed(clickTextTimer, 2 * 1000);
                }
            }
        } else {
            phoneMute.setSelected(false);
        }
        showMuteMsg = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final PhoneRecordingEvent event) {
        int line = event.getLine();
        if (getPhoneAgent().getCurrentCallLine().getLineId() != line) {
            return;
        }
        boolean recording = event.isRecording();
        if (recording) {
            phoneRecording.setSelected(true);
            if (showRecordingMsg) {
                phoneClickText.setText(R.string.call_notice_call_recording_on);
                mHandler.postDelayed(clickTextTimer, 2 * 1000);
            }
        } else {
            phoneRecording.setSelected(false);
        }
        showRecordingMsg = false;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final EventBusMessage message) {
        switch (message.getTag()) {
            case 901:
                // Hides the mask and releases the wake lock only when the message carries a
                // positive value and the mask is showing. It always resyncs the speaker button and
                // re-checks volume.
                if (message.getIntData() > 0 && mMask.getVisibility() == View.VISIBLE) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mMask.setVisibility(View.GONE);
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                phoneSpeaker.setSelected(getPhoneAgent().getSpeakerMode());
                initCheckVolumeTextTimer();
                break;
            case 903:
                if (phoneSpeaker != null) {
                    phoneSpeaker.setSelected(getPhoneAgent().getSpeakerMode());
                }
                break;
            // Either tag closes the call screen.
            case 1008:
            case 1500:
                Log.i(CLASS_NAME, "finish ....5");
                this.finish();
                break;
            case 4031:
                onSpeakerChanged();
                break;
            case 8202:
                // Refreshes the screen only when the message names the jid of the line currently
                // shown.
                if (!message.noStringData()) {
                    String jid = message.getStringData();
                    CallLine line = getPhoneAgent().getCurrentCallLine();
                    PhoneLineInfo lineInfo = line.getLineInfo();
                    if (jid == null || lineInfo == null || !jid.equals(lineInfo.getJid())) {
                        break;
                    }
                    updateCurrentLineInfo(lineInfo);
                    enableAction(lineInfo, line.getState(), line.isMute(), line.isRecordingFlag());
                }
                break;
            case 4022:
                // line 1 ended: its hang-up needs no forced cleanup, and line 0 stays on this screen
                cancelHanupCheckTask();
            case 4020:
            case 4021:
                // Redraws with whatever line is now current.
                CallLine callLine = getPhoneAgent().getCurrentCallLine();
                PhoneLineInfo lineInfo = callLine.getLineInfo();
                updateCurrentLineInfo(lineInfo);
                enableAction(lineInfo, callLine.getState(), callLine.isMute(), callLine.isRecordingFlag());
                break;
            case 4019:
                doLine2Fail();
                break;
            case 4023:
                loadLineInfo();
                break;
            case 4100:
                cancelNewCallCheckTask();
                break;
            case 4101:
                cancelNewCallCheckTask();
                finish();
                break;
            /* Video*/
            case 4025:
                // Video is enabled only when the current line reports video ready;
                // enableVideoService ignores repeats.
                PhoneLineInfo videoReadyLineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
                if (null != videoReadyLineInfo) {
                    if (videoReadyLineInfo.isVideoReady()) {
                        enableVideoService(videoReadyLineInfo);
                    }
                }
                break;
            case 4026:
                // Resizes and shows the video views for the current line without redoing the full
                // enable sequence.
                PhoneLineInfo enabledLineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
                if (null != enabledLineInfo) {
                    if (enabledLineInfo.isVideoReady()) {
                        setVideoSize(enabledLineInfo.getVideoWidth(), enabledLineInfo.getVideoHeight());
                        mTitleAreaLayout.setVisibility(View.GONE);
                        configAllVideoView(View.VISIBLE);
                    }
                }
                break;
            case 4027:
                // The message's integer picks the line whose video stopped, which need not be the
                // current line.
                CallLine disableVideoLine = getPhoneAgent().getCallLine(message.getIntData());
                PhoneLineInfo disabledLineInfo = disableVideoLine.getLineInfo();
                if (disabledLineInfo != null) {
                    disableVideoService(disabledLineInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removing before posting collapses repeated calls into a single check 1.5 seconds after the
     * last one.
     */
    private void initCheckVolumeTextTimer() {
        mHandler.removeCallbacks(checkVolumeTextTimer);
        mHandler.postDelayed(checkVolumeTextTimer, 1500);
    }

    /**
     * A normal call shows only hang-up. A connected consult transfer or invite swaps hang-up for
     * cancel plus its own complete button, with an icon matching the flow. Before the consult
     * connects, plain hang-up is shown.
     */
    private void handleHangupLayout(CallState state, PhoneLineInfo lineInfo) {
        if (lineInfo.getDailType() == DialType.NORMAL) {
            phoneHangup.setVisibility(View.VISIBLE);
            phoneCancelAction.setVisibility(View.GONE);
            phoneInviteDoLine2Action.setVisibility(View.GONE);
            phoneTransferDoLine2Action.setVisibility(View.GONE);
        } else if (lineInfo.getDailType() == DialType.CONSULT_TRANSFER) {
            if (state == CallState.INCALL) {
                phoneHangup.setVisibility(View.GONE);
                phoneCancelAction.setVisibility(View.VISIBLE);
                Drawable drawableLeft = ContextCompat.getDrawable(this, R.drawable.phone_transfer_abandon);
                phoneCancelAction.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                phoneInviteDoLine2Action.setVisibility(View.GONE);
                phoneTransferDoLine2Action.setVisibility(View.VISIBLE);
            } else {
                phoneHangup.setVisibility(View.VISIBLE);
                phoneCancelAction.setVisibility(View.GONE);
                phoneInviteDoLine2Action.setVisibility(View.GONE);
                phoneTransferDoLine2Action.setVisibility(View.GONE);
            }
        } else if (lineInfo.getDailType() == DialType.CONSULT_INVITE) {
            if (state == CallState.INCALL) {
                phoneHangup.setVisibility(View.GONE);
                phoneCancelAction.setVisibility(View.VISIBLE);
                Drawable drawableLeft = ContextCompat.getDrawable(this, R.drawable.phone_abandon);
                phoneCancelAction.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                phoneInviteDoLine2Action.setVisibility(View.VISIBLE);
            } else {
                phoneHangup.setVisibility(View.VISIBLE);
                phoneCancelAction.setVisibility(View.GONE);
                phoneInviteDoLine2Action.setVisibility(View.GONE);
            }
            phoneTransferDoLine2Action.setVisibility(View.GONE);
        }
    }

    private void handleTitle(CallState state) {
    }

    private void enableAction(PhoneLineInfo lineInfo, CallState state, boolean mute, boolean recordingFlag) {
        // With no line, or an idle or ringing-in call, every action is disabled and deselected. An
        // outgoing call disables the actions but keeps their selection.
        if (lineInfo == null || state == CallState.IDLE || state == CallState.INCOMING_CALL) {
            phoneTransfer.setEnabled(false);
            phoneTransfer.setSelected(false);
            phoneHold.setEnabled(false);
            phoneHold.setSelected(false);
            phoneRecording.setEnabled(false);
            phoneRecording.setSelected(false);
            phoneInvite.setEnabled(false);
            phoneInvite.setSelected(false);
            phoneSpeaker.setSelected(false);
            phoneMute.setSelected(false);
        } else if (state == CallState.OUTGOING_CALL) {
            phoneTransfer.setEnabled(false);
            phoneInvite.setEnabled(false);
            phoneHold.setEnabled(false);
            phoneRecording.setEnabled(false);
        } else if (state == CallState.INCALL || state == CallState.HOLD) {
            // A normal connected call enables all actions except transfer on a meetme line. A
            // consult leg disables transfer and invite, so a third call cannot be chained.
            if (lineInfo.getDailType() == DialType.NORMAL) {
                phoneTransfer.setEnabled(!lineInfo.isMeetme());
                phoneInvite.setEnabled(true);
                phoneHold.setEnabled(true);
                phoneRecording.setEnabled(true);
            } else if (lineInfo.getDailType() == DialType.CONSULT_TRANSFER || lineInfo.getDailType() == DialType.CONSULT_INVITE) {
                phoneTransfer.setEnabled(false);
                phoneInvite.setEnabled(false);
                phoneHold.setEnabled(true);
                phoneRecording.setEnabled(true);
            }
            // Once connected, any keypad tone is stopped and the call timer restarted; removing it
            // first keeps a single timer chain running.
            if (mKeypadController != null) {
                mKeypadController.stopTone();
            }
            callTimer.setVisibility(View.VISIBLE);
            callTimerForVideo.setVisibility(View.VISIBLE); //video
            mHandler.removeCallbacks(callTimeTimer);
            mHandler.postDelayed(callTimeTimer, 100);
        }
        // Selection always ends matching the agent's speaker mode and the given hold, mute and
        // recording state.
        phoneSpeaker.setSelected(getPhoneAgent().getSpeakerMode());
        phoneHold.setSelected(state == CallState.HOLD);
        phoneMute.setSelected(mute);
        phoneRecording.setSelected(recordingFlag);
    }

    private void doLine2Fail() {
        getPhoneAgent().hangupCall(1);
    }

    private void gotoChatRoom() {
        // Opens the chat for the line's jid and closes the call screen; the call itself keeps
        // going.
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo == null) {
            Log.i(CLASS_NAME, "line info is null, skip!");
            return;
        }
        AppUtils.startChat(this, lineInfo.getJid(), null);
        this.finish();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The photo or action button opens the detail view for the line type. A personal contact
        // or employee/location line does nothing if the contact is not stored.
        if (id == R.id.actionBtn || id == R.id.phoneOtherPhoto) { // mCallerPhoto
            PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
            if (lineInfo == null) {
                this.finish();
                return;
            }
            if (lineInfo.getType() == LineInfoType.MY_CONTACT) {
                LiteMyContact contact = ContactManager.getExternalContact(this, lineInfo.getJid());
                if (contact != null) {
                    AppUtils.startViewContact(this, contact.getId());
                }
            } else if (lineInfo.getType() == LineInfoType.MOBILE_CONTACT) {
                AppUtils.startPhoneAddressBook(this, lineInfo.getJid());
            } else if (lineInfo.getType() == LineInfoType.EMPLOYEE || lineInfo.getType() == LineInfoType.LOCATION) {
                LiteContact contact = ContactManager.getContact(this, lineInfo.getJid());
                if (contact != null) {
                    AppUtils.startContactInfo(this, lineInfo.getJid());
                }
            } else if (lineInfo.getType() == LineInfoType.CHATROOM || lineInfo.getType() == LineInfoType.CONFERENCE) {
                AppUtils.startChatInfo(this, lineInfo.getJid());
            }
        }
    }

    private void showPicker(final String pickerMode) {
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo == null) {
            return;
        }
        // Opens the contact picker for the given mode. Its result comes back through
        // inviteTransferPickerLauncher.
        AppUtils.showContactsPicker(this, lineInfo.getJid(), pickerMode, true, 0, inviteTransferPickerLauncher);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object tag = adapterView.getTag();
        if (DialogTag.TRANSFER.equals(tag)) {
            // In the transfer menu, entry 6 parks the call by its SIP call id and closes the menu
            // without opening any picker.
            if (position == 6) { // park call
                CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
                if (currentCallLine != null) {
                    getWebAgent().parkCall(currentCallLine.getSipCallId());
                }
                if (mMenuDialog != null) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                }
                return;
            }
        }

        if (DialogTag.INVITE.equals(tag) || DialogTag.TRANSFER.equals(tag)) {
            // Every entry except the hard-phone list (5) first puts a connected call on hold. A
            // cancelled picker or keypad then toggles it back.
            if (position != 5 && getPhoneAgent().getCurrentCallLine().getState() == CallState.INCALL) {
                getPhoneAgent().toggleHold(0);
            }
            switch (position) {
                case 0:
                    this.showPicker(SelectContactsActivity.PickerMode.Favoirte.name());
                    break;
                case 1:
                    this.showPicker(SelectContactsActivity.PickerMode.Empolyee.name());
                    break;
                case 2:
                    this.showPicker(SelectContactsActivity.PickerMode.PhoneAddressBook.name());
                    break;
                case 3:
                    this.showPicker(SelectContactsActivity.PickerMode.MyContact.name());
                    break;
                case 4:
                    // Entry 4 opens the keypad in mode 2 for transfer as well as invite. The
                    // resulting DialPadLine2 carries phoneBtnClickPurpose, which tells the two
                    // apart.
                    this.inviteLaunchKeypad();
                    break;
                case 5:
                    this.showPicker(SelectContactsActivity.PickerMode.MyDevicePhoneList.name()); // 切換至硬體電話
                    break;
                default:
                    break;
            }
            if (mMenuDialog != null) {
                mMenuDialog.dismiss();
                mMenuDialog = null;
            }
        } else if (DialogTag.SELECT_NUMBER.equals(tag)) {
            // The clicked position indexes the list stored by showSelectTelephones. The dial is
            // built the same way as the single-number case in handleEmpLocContactPickResult.
            Node node = mTelephones.get(position);
            if (node instanceof ActionNode actionNode) {
                if (JidUtil.isEmployeeJid(node.getJid())) {
                    permissionAction = new DialEmpOutboundNumberLine2(this, phoneBtnClickPurpose, actionNode, mVideoEnabled);
                    if (mVideoEnabled) {
                        checkMicVideoPermission();
                    } else {
                        checkMicPermission();
                    }
                }
            } else if (node instanceof ExtenNode extenNode) {
                String jid = node.getJid();
                if (JidUtil.isEmployeeJid(jid)) {
                    permissionAction = new DialEmpLine2(this, phoneBtnClickPurpose, extenNode, mVideoEnabled);
                    if (mVideoEnabled) {
                        checkMicVideoPermission();
                    } else {
                        checkMicPermission();
                    }
                } else if (JidUtil.isLocationJid(jid)) {
                    permissionAction = new DialLocationLine2(this, phoneBtnClickPurpose, extenNode, mVideoEnabled);
                    if (mVideoEnabled) {
                        checkMicVideoPermission();
                    } else {
                        checkMicPermission();
                    }
                }
            } else if (node instanceof ExtendedSysNode extendedSysNode) {
                if (JidUtil.isEmployeeJid(node.getJid())) {
                    permissionAction = new DialEmpLine2ExtendSys(this, phoneBtnClickPurpose, extendedSysNode, false);
                    checkMicPermission();
                }
            }
            if (mTransferDialog != null) {
                mTransferDialog.dismiss();
                mTransferDialog = null;
            }

        } else if (DialogTag.SELECT_PHONE_ADDRESSBOOK.equals(tag)) {
            Node node = mTelephones.get(position);
            // The address-book name is looked up again from the node's jid, because the dialog
            // stores only the nodes.
            String name = MobileAddressBookUtil.getName(this, JidUtil.trimMobileContactId(node.getJid()));
            permissionAction = new DialMobileNumberLine2(this, phoneBtnClickPurpose, node, name, mVideoEnabled);
            if (mVideoEnabled) {
                checkMicVideoPermission();
            } else {
                checkMicPermission();
            }
            if (mTransferDialog != null) {
                mTransferDialog.dismiss();
                mTransferDialog = null;
            }

        } else if (DialogTag.SELECT_MY_CONTACT.equals(tag)) {
            Node node = mTelephones.get(position);
            permissionAction = new DialMyContactNumberLine2(this, phoneBtnClickPurpose, node, mVideoEnabled);
            if (mVideoEnabled) {
                checkMicVideoPermission();
            } else {
                checkMicPermission();
            }
            if (mTransferDialog != null) {
                mTransferDialog.dismiss();
                mTransferDialog = null;
            }
        }
    }

    /**
     * Runs on the WebAgent scheduler, 16 seconds after a call started ringing out. It rechecks the
     * state because the state-change event may not have arrived yet. The toast, cleanup and finish
     * are posted to the UI thread.
     */
    public class NewCallCheckTask implements Runnable {
        public NewCallCheckTask() {
        }

        @Override
        public void run() {
            Log.i(CLASS_NAME, "Start " + this.getClass().getSimpleName());
            try {
                CallLine callLine = getPhoneAgent().getCurrentCallLine();
                if (callLine.getState() == CallState.IDLE) { // 可能 event 還沒進到, 再判斷一次
                    Runnable target = () -> {
                        ToastUtil.show(PhoneActivity.this, R.string.call_send_timeout, 1);
                        getPhoneAgent().timeoutCleanUp();
                        PhoneActivity.this.finish();
                        PhoneActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    };
                    runOnUiThread(target);
                }
            } catch (Throwable tr) {
                Log.e(CLASS_NAME, "ERROR:" + tr.getLocalizedMessage(), tr);
            }
        }
    }

    /**
     * Runs six seconds after a hang-up request if it was not cancelled: it forces PhoneAgent
     * cleanup and closes the screen with the slide-out animation.
     */
    public class HangupCleanUpTask implements Runnable {
        public HangupCleanUpTask() {
        }

        @Override
        public void run() {
            Log.i(CLASS_NAME, "Start " + this.getClass().getSimpleName());
            getPhoneAgent().timeoutCleanUp();
            PhoneActivity.this.finish();
            PhoneActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Values set as the list view tag on each dialog, so onItemClick can tell which dialog a click
     * came from.
     */
    public static class DialogTag {
        static final String TRANSFER = "1"; //轉接
        static final String INVITE = "2"; //交談
        static final String SELECT_NUMBER = "3"; //請選擇號碼
        static final String TRANSFER_ACTION = "4";
        static final String SELECT_MY_CONTACT = "5"; //電話簿
        static final String SELECT_PHONE_ADDRESSBOOK = "6"; //手機原生通訊錄
    }


    /**
     * Synchronized together with unregisterSensor, so the registered flag and the listener cannot
     * get out of step.
     */
    protected synchronized void registerSensor() {
        if (!mRegistered) {
            Log.i(getClass().getSimpleName(), "registerSensor 3 now ....");
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            mRegistered = true;
        }
    }

    protected synchronized void unregisterSensor() {
        if (mRegistered) {
            Log.i(getClass().getSimpleName(), "unregisterSensor 3");
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this, mProximity);
            mRegistered = false;
        }
        // Always ends by unmasking the screen, even when no listener was registered.
        turnOn();
    }

    @SuppressWarnings("deprecation")
    private synchronized void turnOff() {
        // still show mask
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Goes fullscreen and shows the touch-swallowing mask. It then holds the proximity wake
        // lock for at most four hours (14,400,000 ms), so a lost release cannot hold it forever.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mMask.setVisibility(View.VISIBLE);

        //control the screen brightness off
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(4 * 60 * 60 * 1000L);
        }
    }

    @SuppressWarnings("deprecation")
    private synchronized void turnOn() {
        // Undoes turnOff: leaves fullscreen, hides the mask, and releases the wake lock only if it
        // is held.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mMask.setVisibility(View.GONE);
        // release the proximity wake lock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Uses the proximity sensor to mask the screen during a call.
     */
    @Override
    public void onSensorChanged(SensorEvent se) {
        // Readings are ignored whenever checkMaskKeepOn says the screen must stay usable.
        // Otherwise a reading of 0 (near) masks the screen and any positive reading unmasks it.
        if (se.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        if (checkMaskKeepOn()) {
            turnOn();
            return;
        }
        float mValue = se.values[0];
        Log.d("PhoneActivity", "onSensorChanged m:" + getPhoneAgent().getSpeakerMode() + " values:" + mValue);
        if (mValue == 0f) {
            turnOff();
        } else if (mValue > 0f) {
            turnOn();
        }
    }

    /**
     * Returns true, meaning never mask, in this order: the proximity preference is off, a wired
     * headset is in, Bluetooth SCO is usable with a device connected, no call is in progress, the
     * line has video, or the speaker is on.
     */
    private boolean checkMaskKeepOn() {
        if (!PreferencesUtil.isEnablePsensor(this)) {
            return true;
        }
        if (AppUtils.isWiredHeadsetOn(mAudioManager)) {
            return true;
        }
        if (mAudioManager.isBluetoothScoAvailableOffCall() && isBluetoothAvailable()) {
            return true;
        }
        if (!getPhoneAgent().hasAnyInCall()) {
            return true;
        }
        PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (null != lineInfo && lineInfo.isVideoReady()) {
            return true;
        }
        return getPhoneAgent().getSpeakerMode();
    }

    /**
     * Filled by key presses on the UI thread and drained one key per run by dtmfTimer.
     */
    private ConcurrentLinkedQueue<Character> dtmfQueue;
    private volatile boolean dtmfRunning = false;

    /**
     * Sends one queued key per run and spaces tones 250 ms apart by sleeping for whatever the send
     * did not use. For example, a 40 ms send sleeps 210 ms. It reposts itself every 50 ms while
     * keys remain.
     */
    private final Runnable dtmfTimer = new Runnable() {
        long time;

        @Override
        public void run() {
            try {
                dtmfRunning = true;
                if (!dtmfQueue.isEmpty()) {
                    Character key = dtmfQueue.poll();
                    if (key != null) {
                        time = SystemClock.elapsedRealtime();
                        getPhoneAgent().sendDTMF(key.charValue(), 250);
                        Log.d("PhoneActivity", "dtmf send:" + key);

                        time = 250 - (SystemClock.elapsedRealtime() - time);
                        if (time > 0) {
                            try {
                                Thread.sleep(time);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
                // After clearing the running flag, the queue is checked again. A key added between
                // the first empty check and the flag change would otherwise be left unsent, since
                // the click handler only starts the timer when it is not running.
                if (dtmfQueue.isEmpty()) {
                    dtmfRunning = false;
                    if (!dtmfQueue.isEmpty()) {
                        mDtmfHandler.postDelayed(this, 50);
                    }
                } else {
                    mDtmfHandler.postDelayed(this, 50);
                }
            } catch (Throwable tr) {
                Log.e("PhoneActivity", "ERROR:" + tr.getLocalizedMessage(), tr);
            }
        }
    };

    private int circleCount = 0;
    private final Runnable photoCircleTimer = new Runnable() {

        @Override
        public void run() {
            // Cycles through three frames by count modulo 3: ring 1 only, then rings 1 and 2, then
            // all three rings highlighted.
            if (circleCount % 3 == 0) {
                photoCircleBorder1.setBackgroundResource(R.drawable.phone_photo_circle_a);
                photoCircleBorder2.setBackgroundResource(R.drawable.phone_photo_circle_d);
                photoCircleBorder3.setBackgroundResource(R.drawable.phone_photo_circle_d);
            } else if (circleCount % 3 == 1) {
                photoCircleBorder1.setBackgroundResource(R.drawable.phone_photo_circle_a);
                photoCircleBorder2.setBackgroundResource(R.drawable.phone_photo_circle_b);
                photoCircleBorder3.setBackgroundResource(R.drawable.phone_photo_circle_d);
            } else if (circleCount % 3 == 2) {
                photoCircleBorder1.setBackgroundResource(R.drawable.phone_photo_circle_a);
                photoCircleBorder2.setBackgroundResource(R.drawable.phone_photo_circle_b);
                photoCircleBorder3.setBackgroundResource(R.drawable.phone_photo_circle_c);
            }
            circleCount++;
            mHandler.postDelayed(photoCircleTimer, 800);
        }
    };

    /* to check volume */
    private final Runnable checkVolumeTextTimer = new Runnable() {
        @Override
        public void run() {
            // At a call volume of 2 or lower, shows the level as a percentage of the maximum for
            // four seconds. For example, 2 of 15 gives about 13.3.
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int current = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (current <= 2) {
                phoneClickText.setText(getString(R.string.call_play_volume_too_low, (double) current / max * 100.0));
                mHandler.postDelayed(clickTextTimer, 4000);
            } else {
                phoneClickText.setText("");
            }
        }
    };

    //region /** CONF mute **/
    private final Runnable confFirstTimeTimer = new Runnable() {
        @Override
        public void run() {
            // Shows the one-time conference mute notice for five seconds.
            phoneClickText.setText(R.string.setting_notice_conf_mute_first_time);
            mHandler.postDelayed(clickTextTimer, 5000);
        }
    };
    private final Runnable clickTextTimer = new Runnable() {
        @Override
        public void run() {
            phoneClickText.setText("");
        }
    };
    private final Runnable callTimeTimer = new Runnable() {
        @Override
        public void run() {
            // Refreshes both timer labels every second from the line's call duration, and stops
            // reposting once the line has no info.
            CallLine callLine = getPhoneAgent().getCurrentCallLine();
            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (null != lineInfo) {
                String timerStr = lineInfo.getCallDuration();
                callTimer.setText(timerStr);
                callTimerForVideo.setText(timerStr);  // video

                mHandler.postDelayed(this, 1 * 1000);
            }
        }
    };
    //endregion


    @Override
    public void waitForBlockInfo() {
        // Keeps the receiver in a field so onDestroy can unregister it from EventBus.
        mDialBlockedInfoReceiver = new DialBlockedInfoReceiver(this);
        EventBus.getDefault().register(mDialBlockedInfoReceiver);
    }
}
