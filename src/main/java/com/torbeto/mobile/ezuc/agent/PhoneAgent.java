package com.torbeto.mobile.ezuc.agent;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneHoldEvent;
import com.torbeto.mobile.ezuc.event.PhoneMuteEvent;
import com.torbeto.mobile.ezuc.event.PhoneRecordingEvent;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.listener.IDialUpdateListener;
import com.torbeto.mobile.ezuc.manager.PhoneMatcher;
import com.torbeto.mobile.ezuc.manager.PhoneMatcherResult;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferenceConsts;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.VideoSize;
import com.torbeto.stub.sip.SipEngine;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The phone of the app: two call lines over the SIP engine, registered with the SIP account the
 * server hands out (stored by WebConnectionListener). Tag 4001 starts the engine and 4002 stops it.
 * Line 1 carries a waiting call or the consult call of a transfer or invite; the current line is
 * line 1 while it is busy, else line 0. Line changes happen on the main thread and are told through
 * EventBus (PhoneStateChangedEvent on every state change, PhoneHoldEvent, PhoneMuteEvent,
 * PhoneRecordingEvent, and tags 4016 engine stopped, 4020/4021/4022 second line started, connected
 * and ended while line 0 is busy, 4023 line info updated, 4024 stale lines cleaned, 4025 video
 * ready, 4027 video off on line, 4031 speaker changed) and to the call bar's IDialUpdateListener.
 */
public class PhoneAgent implements SipEngine.Listener {
    private static final String TAG = "PhoneAgent";

    /** 0: engine stopped, 1: started but not registered, 2: registered. */
    public static volatile int isRegistered = 0;
    /** The server took this device's SIP login; set by WebConnectionListener, told after each registration until then. */
    public static volatile boolean isUpdateLoginSip = false;

    private static PhoneAgent sInstance;
    private static volatile IDialUpdateListener sDialUpdateListener;

    private final Context mCtx;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioManager mAudioManager;
    private final Vibrator mVibrator;
    /** The ring sound while a line rings, else null. */
    private MediaPlayer mRingPlayer;
    private final CallLine[] mLines = {new CallLine(0), new CallLine(1)};
    private SipEngine mEngine;
    private Surface mRemoteSurface;
    private Surface mPreviewSurface;
    private boolean mFrontCamera = true;
    private int mVideoRotation;

    private PhoneAgent(Context context) {
        mCtx = context.getApplicationContext();
        mAudioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = mCtx.getSystemService(Vibrator.class);
    }

    public static synchronized PhoneAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneAgent(context);
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    public static synchronized void stopInstance() {
        if (sInstance != null) {
            EventBus.getDefault().unregister(sInstance);
            sInstance.stopPhoneEngine(true, "stopInstance");
            sInstance.mHandler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    public static boolean isStaticCallIdle() {
        PhoneAgent agent = sInstance;
        return agent == null || agent.isCallIdle();
    }

    public static void setIDialUpdateListener(IDialUpdateListener listener) {
        sDialUpdateListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        if (message.getTag() == 4001) {
            startPhoneEngine(message.getStringData());
        } else if (message.getTag() == 4002) {
            stopPhoneEngine(true, message.getStringData());
        }
    }

    // ----------------------------- engine -----------------------------

    /** Registers again with the stored SIP account, starting the engine if needed. */
    public void manualRegistSip() {
        startPhoneEngine("manualRegistSip");
    }

    /** Out of the office the account's external address is used when the server gave one. */
    private void startPhoneEngine(String reason) {
        String user = PreferencesUtil.getSipUserName(mCtx);
        String host = PreferencesUtil.getSipIpAddress(mCtx);
        String port = PreferencesUtil.getString(mCtx, "SIP_PORT", "5060");
        String externalIp = PreferencesUtil.getString(mCtx, "SIP_EXTERNAL_IP", "");
        if (!PreferencesUtil.isInOffice(mCtx) && StringUtils.isNotBlank(externalIp)) {
            host = externalIp;
            port = PreferencesUtil.getString(mCtx, "SIP_EXTERNAL_PORT", port);
        }
        Log.i(TAG, "startPhoneEngine " + reason + " " + user + "@" + host + ":" + port);
        if (StringUtils.isAnyBlank(user, host)) {
            return;
        }
        if (mEngine == null) {
            mEngine = new SipEngine(this);
        }
        isRegistered = 1;
        mEngine.register(host, Integer.parseInt(port), user, PreferencesUtil.getSipPassword(mCtx));
    }

    /** Ends every call and stops the engine; without force a call in progress keeps it running. */
    public void stopPhoneEngine(boolean force, String reason) {
        Log.i(TAG, "stopPhoneEngine " + reason);
        if (!force && !isCallIdle()) {
            return;
        }
        for (CallLine line : mLines) {
            if (line.getState() != CallState.IDLE) {
                mEngine.bye(line.getLineId());
                endLine(line, null);
            }
        }
        if (mEngine != null) {
            mEngine.shutdown();
            mEngine = null;
        }
        isRegistered = 0;
        EventBus.getDefault().post(new EventBusMessage(4016));
    }

    /** Drops every call and registers afresh. */
    public void resetSipPhone() {
        stopPhoneEngine(true, "resetSipPhone");
        startPhoneEngine("resetSipPhone");
    }

    /** MainService's rule: the engine's media keeps running in the background while a call talks. */
    public void startForeground() {
        if (mEngine != null) {
            mEngine.setForeground(true);
        }
    }

    public void stopForeground() {
        if (mEngine != null) {
            mEngine.setForeground(false);
        }
    }

    @Override
    public void onRegistration(int state) {
        mHandler.post(() -> {
            if (mEngine == null) {
                return;
            }
            isRegistered = state;
            if (state == 2 && !isUpdateLoginSip) {
                WebAgent.getInstance(mCtx).updateLoginSip();
            }
            if (state != 2) {
                for (CallLine line : mLines) {
                    if (line.getState() != CallState.IDLE) {
                        endLine(line, null);
                    }
                }
            }
        });
    }

    // ----------------------------- lines -----------------------------

    public CallLine getCallLine(int line) {
        return mLines[line];
    }

    public CallLine getCurrentCallLine() {
        return mLines[1].getState() != CallState.IDLE ? mLines[1] : mLines[0];
    }

    public boolean isCallIdle() {
        return mLines[0].getState() == CallState.IDLE && mLines[1].getState() == CallState.IDLE;
    }

    public boolean hasAnyInCall() {
        return mLines[0].getState() == CallState.INCALL || mLines[1].getState() == CallState.INCALL;
    }

    /** The device's own phone: 0 when idle, else ringing (1) or in a call (2). */
    @SuppressWarnings("deprecation")
    public int getPstnState() {
        TelephonyManager telephony = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephony.getCallState();
        } catch (SecurityException e) {
            // without READ_PHONE_STATE the device's phone reads as idle
            return 0;
        }
    }

    /**
     * Dials the line info's number on the line. Not registered, the line keeps the line info but
     * stays idle, so the call screen shows the target and times out (timeoutCleanUp clears it).
     * False when the line is busy or there is no number.
     */
    public boolean dial(int line, PhoneLineInfo lineInfo, boolean video) {
        CallLine callLine = mLines[line];
        if (callLine.getState() != CallState.IDLE || StringUtils.isBlank(lineInfo.getNumber())) {
            return false;
        }
        if (lineInfo.getType() == LineInfoType.NONE) {
            match(lineInfo);
        }
        lineInfo.setVideoEnabled(video);
        callLine.setLineInfo(lineInfo);
        if (isRegistered != 2) {
            Log.w(TAG, "dial while not registered: " + lineInfo.getNumber());
            return true;
        }
        refreshDevs();
        String callId = UUID.randomUUID().toString();
        lineInfo.setToken(callId);
        callLine.start(callId, CallState.OUTGOING_CALL, lineInfo);
        mEngine.invite(line, callId, lineInfo.getNumber(), video);
        onStateChanged(callLine, null);
        return true;
    }

    @Override
    public void onIncomingCall(int line, String callId, String number, String name, boolean video) {
        mHandler.post(() -> {
            CallLine callLine = mLines[line];
            if (callLine.getState() != CallState.IDLE) {
                return;
            }
            PhoneLineInfo lineInfo = new PhoneLineInfo();
            lineInfo.setIncomingCall(true);
            lineInfo.setNumber(number);
            lineInfo.setName1(name);
            lineInfo.setToken(callId);
            lineInfo.setVideoCount(video ? 1 : 0);
            match(lineInfo);
            callLine.start(callId, CallState.INCOMING_CALL, lineInfo);
            onStateChanged(callLine, null);
        });
    }

    public void answerCurrentCall(boolean video) {
        answerCall(getCurrentCallLine().getLineId(), video);
    }

    /** Answers the line's ringing call; a call talking on the other line is held. */
    public void answerCall(int line, boolean video) {
        CallLine callLine = mLines[line];
        if (callLine.getState() != CallState.INCOMING_CALL) {
            return;
        }
        CallLine other = mLines[1 - callLine.getLineId()];
        if (other.getState() == CallState.INCALL) {
            toggleHold(other.getLineId());
        }
        PhoneLineInfo lineInfo = callLine.getLineInfo();
        boolean withVideo = video && lineInfo.getVideoCount() > 0;
        mEngine.answer(callLine.getLineId(), withVideo);
        VideoSize size = PreferenceConsts.getEncodingSize(mCtx);
        connected(callLine, withVideo ? size.getWidth() : 0, size.getHeight());
    }

    @Override
    public void onAnswered(int line, int videoWidth, int videoHeight) {
        mHandler.post(() -> {
            CallLine callLine = mLines[line];
            if (callLine.getState() == CallState.OUTGOING_CALL) {
                connected(callLine, callLine.getLineInfo().isVideoEnabled() ? videoWidth : 0, videoHeight);
            }
        });
    }

    /** The call is up; a video width above 0 makes its video ready. Conference lines may start muted. */
    private void connected(CallLine callLine, int videoWidth, int videoHeight) {
        PhoneLineInfo lineInfo = callLine.getLineInfo();
        lineInfo.setCallerStartTime(System.currentTimeMillis());
        lineInfo.setVideoEnabled(videoWidth > 0);
        if (videoWidth > 0) {
            lineInfo.setVideoReady(true);
            lineInfo.setVideoWidth(videoWidth);
            lineInfo.setVideoHeight(videoHeight);
        }
        callLine.setState(CallState.INCALL);
        onStateChanged(callLine, null);
        if (videoWidth > 0) {
            EventBus.getDefault().post(new EventBusMessage(4025));
        }
        if (lineInfo.isMeetme() && PreferencesUtil.isConfAutomute(mCtx)) {
            setMute(callLine, true);
        }
    }

    /** Rejects the current line's ringing call. */
    public void rejectCall() {
        rejectCall(getCurrentCallLine().getLineId());
    }

    /** Rejects the line's ringing call. */
    public void rejectCall(int line) {
        if (mLines[line].getState() == CallState.INCOMING_CALL) {
            hangupCall(line);
        }
    }

    public boolean hangupCall() {
        return hangupCall(getCurrentCallLine().getLineId());
    }

    /**
     * The line goes idle once the engine reports the end; a dial the engine never took is dropped.
     * False when there is nothing on the line.
     */
    public boolean hangupCall(int line) {
        CallLine callLine = mLines[line];
        if (callLine.getState() == CallState.IDLE) {
            if (callLine.getLineInfo() == null) {
                return false;
            }
            mHandler.post(() -> endLine(callLine, null));
            return true;
        }
        callLine.setHangupPending(true);
        mEngine.bye(line);
        return true;
    }

    @Override
    public void onEnded(int line, String reason) {
        mHandler.post(() -> {
            CallLine callLine = mLines[line];
            if (callLine.getState() != CallState.IDLE) {
                endLine(callLine, "transfer".equals(reason) ? "onCallTransferAccepted" : null);
            }
        });
    }

    /**
     * For a call screen that waited in vain: drops a dial the engine never took, and ends lines whose
     * hangup the engine never confirmed. Any thread.
     */
    public void timeoutCleanUp() {
        mHandler.post(() -> {
            for (CallLine line : mLines) {
                if (line.getState() == CallState.IDLE) {
                    line.reset();
                } else if (line.isHangupPending()) {
                    endLine(line, null);
                }
            }
            EventBus.getDefault().post(new EventBusMessage(4024));
        });
    }

    private void endLine(CallLine callLine, String reason) {
        callLine.reset();
        onStateChanged(callLine, reason);
        if (isCallIdle()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            setSpeaker(false);
        }
    }

    /**
     * Tells the screens and the call bar, and starts the bar's timer. A change of line 1 while line 0
     * is busy also moves the current line: 4020 started, 4021 connected, 4022 ended.
     */
    private void onStateChanged(CallLine callLine, String reason) {
        CallState state = callLine.getState();
        EventBus.getDefault().post(new PhoneStateChangedEvent(callLine.getLineId(), reason));
        if (callLine.getLineId() == 1 && mLines[0].getState() != CallState.IDLE) {
            int tag = state == CallState.IDLE ? 4022 : state == CallState.INCALL ? 4021 : 4020;
            if (state != CallState.HOLD) {
                EventBus.getDefault().post(new EventBusMessage(tag));
            }
        }
        IDialUpdateListener listener = sDialUpdateListener;
        if (listener != null) {
            listener.updateHangup(callLine.getLineId(), state != CallState.IDLE);
        }
        updateRing();
        mHandler.removeCallbacks(mTimeTicker);
        mHandler.post(mTimeTicker);
    }

    /**
     * Rings while a line rings, as the call settings say: the chosen ring sound (the default ring
     * tone where none is chosen), vibrating only with the switch on. Both stop once no line rings.
     */
    private void updateRing() {
        boolean ringing = mLines[0].getState() == CallState.INCOMING_CALL || mLines[1].getState() == CallState.INCOMING_CALL;
        if (ringing && mRingPlayer == null) {
            String sound = UserDatabaseManager.getRingSound(mCtx);
            Uri uri = StringUtils.isBlank(sound) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) : Uri.parse(sound);
            mRingPlayer = new MediaPlayer();
            try {
                mRingPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                mRingPlayer.setDataSource(mCtx, uri);
                mRingPlayer.setLooping(true);
                mRingPlayer.prepare();
                mRingPlayer.start();
            } catch (IOException | RuntimeException e) {
                // a sound that cannot be played leaves the call ringing silently
                Log.w(TAG, "ring sound " + uri, e);
            }
            if (UserDatabaseManager.isRingVibrationOn(mCtx)) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 1000, 1000}, 0));
            }
        } else if (!ringing && mRingPlayer != null) {
            mRingPlayer.release();
            mRingPlayer = null;
            mVibrator.cancel();
        }
    }

    /** Gives the call bar each busy line's duration once a second. */
    private final Runnable mTimeTicker = new Runnable() {
        @Override
        public void run() {
            IDialUpdateListener listener = sDialUpdateListener;
            for (CallLine line : mLines) {
                PhoneLineInfo lineInfo = line.getLineInfo();
                if (listener != null && line.getState() != CallState.IDLE && lineInfo != null) {
                    listener.updateTime(line.getLineId(), lineInfo.getCallDuration());
                }
            }
            if (!isCallIdle()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /** Whose the number is, from the address books: employee, location, my contact or phone contact. */
    private void match(PhoneLineInfo lineInfo) {
        PhoneMatcherResult result = PhoneMatcher.match(mCtx, lineInfo.getNumber(), true);
        if (result == null) {
            lineInfo.setType(LineInfoType.UNKNOWN);
        } else if (result.getContact() != null) {
            setContact(lineInfo, result.getContact());
        } else {
            String jid = result.getTargetJid();
            lineInfo.setJid(jid);
            lineInfo.setName1(result.getTargetName());
            if (JidUtil.isMyContactJid(jid)) {
                lineInfo.setType(LineInfoType.MY_CONTACT);
                lineInfo.setContactId(JidUtil.trimExternalContactId(jid));
            } else {
                lineInfo.setType(LineInfoType.MOBILE_CONTACT);
            }
        }
    }

    private static void setContact(PhoneLineInfo lineInfo, LiteContact contact) {
        lineInfo.setType(JidUtil.isLocationJid(contact.getJid()) ? LineInfoType.LOCATION : LineInfoType.EMPLOYEE);
        lineInfo.setJid(contact.getJid());
        lineInfo.setEmpId(contact.getId());
        lineInfo.setName1(contact.getName());
        lineInfo.setName2(contact.getEnglishName());
    }

    /** The server's match of a line's number (the token is the line info's): the line shows the employee. */
    public void onContactLoaded(String token, LiteContact contact) {
        mHandler.post(() -> {
            for (CallLine line : mLines) {
                PhoneLineInfo lineInfo = line.getLineInfo();
                if (lineInfo != null && token.equals(lineInfo.getToken())) {
                    setContact(lineInfo, contact);
                    EventBus.getDefault().post(new EventBusMessage(4023));
                }
            }
        });
    }

    // ----------------------------- in-call controls -----------------------------

    public boolean toggleHold() {
        return toggleHold(getCurrentCallLine().getLineId());
    }

    /** Holds a talking line or resumes a held one; the engine's answer changes the line. */
    public boolean toggleHold(int line) {
        CallState state = mLines[line].getState();
        if (state != CallState.INCALL && state != CallState.HOLD) {
            return false;
        }
        mEngine.hold(line, state == CallState.INCALL);
        return true;
    }

    @Override
    public void onHold(int line, boolean held) {
        mHandler.post(() -> {
            CallLine callLine = mLines[line];
            if (callLine.getState() == (held ? CallState.INCALL : CallState.HOLD)) {
                callLine.setState(held ? CallState.HOLD : CallState.INCALL);
                if (held) {
                    EventBus.getDefault().post(new PhoneHoldEvent(line));
                }
                onStateChanged(callLine, null);
            }
        });
    }

    /** Mutes or unmutes the current line once it is dialling or connected. */
    public boolean toggleMute() {
        CallLine callLine = getCurrentCallLine();
        if (callLine.getState() == CallState.IDLE || callLine.getState() == CallState.INCOMING_CALL) {
            return false;
        }
        setMute(callLine, !callLine.isMute());
        return true;
    }

    private void setMute(CallLine callLine, boolean mute) {
        callLine.setMute(mute);
        mEngine.mute(callLine.getLineId(), mute);
        EventBus.getDefault().post(new PhoneMuteEvent(callLine.getLineId(), mute));
        IDialUpdateListener listener = sDialUpdateListener;
        if (listener != null) {
            listener.updateMute(callLine.getLineId(), mute);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean getSpeakerMode() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public void toggleSpeaker() {
        setSpeaker(!getSpeakerMode());
    }

    @SuppressWarnings("deprecation")
    private void setSpeaker(boolean on) {
        if (on == getSpeakerMode()) {
            return;
        }
        mAudioManager.setSpeakerphoneOn(on);
        EventBus.getDefault().post(new EventBusMessage(4031));
        IDialUpdateListener listener = sDialUpdateListener;
        if (listener != null) {
            listener.updateSpeaker(getCurrentCallLine().getLineId(), on);
        }
    }

    /** Audio for a call; the speaker comes on by itself with the auto hands-free setting. */
    public void refreshDevs() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (PreferencesUtil.isAutoHandsfree(mCtx)) {
            setSpeaker(true);
        }
    }

    /**
     * Starts or stops the PBX recording of the current line. Only with the recording licence; a held
     * line may stop recording but not start it.
     */
    public boolean toggleRecording() {
        if (!PreferencesUtil.hasRecordingLicense(mCtx)) {
            return false;
        }
        CallLine callLine = getCurrentCallLine();
        boolean recording = !callLine.isRecordingFlag();
        if (callLine.getState() != CallState.INCALL && !(callLine.getState() == CallState.HOLD && !recording)) {
            return false;
        }
        callLine.setRecordingFlag(recording);
        mEngine.record(callLine.getLineId(), recording);
        EventBus.getDefault().post(new PhoneRecordingEvent(callLine.getLineId(), recording));
        return true;
    }

    /** Blind transfer of the current line; the line ends with reason "onCallTransferAccepted". */
    public void transfer(String target) {
        CallLine callLine = getCurrentCallLine();
        if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
            mEngine.refer(callLine.getLineId(), target);
        }
    }

    /** Any thread (the call screens send from their DTMF thread). */
    public void sendDTMF(char digit, int ms) {
        CallLine callLine = getCurrentCallLine();
        if (callLine.getState() == CallState.INCALL) {
            mEngine.dtmf(callLine.getLineId(), digit, ms);
        }
    }

    /** The call bar's pane was opened or closed: every bar follows. */
    public void showCallPane(boolean show) {
        IDialUpdateListener listener = sDialUpdateListener;
        if (listener != null) {
            listener.updateVisibility(0, show);
        }
    }

    // ----------------------------- video -----------------------------

    public void connectRemoteVideo(Surface surface) {
        mRemoteSurface = surface;
        applyVideo();
    }

    public void closeRemoteVideo() {
        mRemoteSurface = null;
        applyVideo();
    }

    /** The camera preview's surface, null when it is gone; from VideoPreviewHandler. */
    public void setPreviewSurface(Surface surface) {
        mPreviewSurface = surface;
        applyVideo();
    }

    public void switchVideoCaptureDevice() {
        mFrontCamera = !mFrontCamera;
        applyVideo();
    }

    /** The display rotation, one of Surface.ROTATION_*. */
    public void setVideoOrient(int rotation) {
        mVideoRotation = rotation;
        applyVideo();
    }

    private void applyVideo() {
        if (mEngine != null) {
            mEngine.setVideo(mRemoteSurface, mPreviewSurface, mFrontCamera, mVideoRotation);
        }
    }

    /** Stops the current line's video; the call goes on as a voice call (tag 4027 with the line). */
    public void disableCurrentVideo() {
        CallLine callLine = getCurrentCallLine();
        PhoneLineInfo lineInfo = callLine.getLineInfo();
        if (lineInfo == null || !lineInfo.isVideoReady()) {
            return;
        }
        lineInfo.setVideoReady(false);
        lineInfo.setVideoEnabled(false);
        lineInfo.setVideoClosedRequestSent(true);
        EventBus.getDefault().post(new EventBusMessage(4027, callLine.getLineId()));
    }
}
