package com.torbeto.mobile.ezuc.voicemail;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;

import java.io.IOException;

/**
 * Plays one voice file for a playback dialog. While it plays, message 1 is sent to the dialog's
 * handler twice a second (and once at the end) so the dialog can show the progress. The sound goes
 * to the speaker (button state 0) or the handset (1); the route button shows a headset or bluetooth
 * instead while one of those takes the sound.
 */
public class VoicePlayBack {

    public enum State {
        PLAY,
        PAUSE
    }

    private static final int MSG_PROGRESS = 1;
    private static final int BTN_SPEAKER = 0;
    private static final int BTN_HANDSET = 1;

    private final Handler mHandler;
    private final MediaPlayer.OnPreparedListener mPreparedListener;
    private final MediaPlayer.OnErrorListener mErrorListener;
    private final String mFilePath;
    private final AudioManager mAudioManager;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private int mBtnState = BTN_SPEAKER;
    private int mPauseRes;
    private int mPlayRes;
    private int mSpeakerRes;
    private int mHandsetRes;
    private int mHeadsetRes;
    private int mBluetoothRes;
    private ImageButton mPlayBtn;
    private ImageButton mSpeakBtn;

    public VoicePlayBack(Context ctx, Handler handler, MediaPlayer.OnPreparedListener preparedListener,
                         MediaPlayer.OnErrorListener errorListener, String filePath) {
        mHandler = handler;
        mPreparedListener = preparedListener;
        mErrorListener = errorListener;
        mFilePath = filePath;
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The play button's icons (pause while playing), then the route button's. */
    public void setViewRes(int pauseRes, int playRes, int speakerRes, int handsetRes, int headsetRes, int bluetoothRes) {
        mPauseRes = pauseRes;
        mPlayRes = playRes;
        mSpeakerRes = speakerRes;
        mHandsetRes = handsetRes;
        mHeadsetRes = headsetRes;
        mBluetoothRes = bluetoothRes;
    }

    public void setPlayBtn(ImageButton playBtn) {
        mPlayBtn = playBtn;
        mPlayBtn.setImageResource(mPlayRes);
    }

    public void setSpeakBtn(ImageButton speakBtn) {
        mSpeakBtn = speakBtn;
    }

    /** The route of an earlier dialog: 0 speaker, 1 handset. */
    public void initialSpeaker(int btnState) {
        mBtnState = btnState;
        applyRoute();
    }

    public int getBtnState() {
        return mBtnState;
    }

    /** Speaker to handset and back, unless a headset or bluetooth takes the sound. */
    @SuppressWarnings("deprecation")
    public void switchSpeaker() {
        if (!mAudioManager.isWiredHeadsetOn() && !isBluetoothOn()) {
            mBtnState = mBtnState == BTN_SPEAKER ? BTN_HANDSET : BTN_SPEAKER;
            applyRoute();
        }
    }

    @SuppressWarnings("deprecation")
    private void applyRoute() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(mBtnState == BTN_SPEAKER);
        if (mSpeakBtn != null) {
            mSpeakBtn.setImageResource(mAudioManager.isWiredHeadsetOn() ? mHeadsetRes : isBluetoothOn() ? mBluetoothRes
                    : mBtnState == BTN_SPEAKER ? mSpeakerRes : mHandsetRes);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isBluetoothOn() {
        return mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn();
    }

    /** Opens the file; playing starts when the dialog hears it is prepared. False when it can't be read. */
    public boolean startPlay() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                mPreparedListener.onPrepared(mp);
            });
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mp -> {
                mHandler.removeCallbacks(mTicker);
                mHandler.sendEmptyMessage(MSG_PROGRESS);
                mPlayBtn.setImageResource(mPlayRes);
            });
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepareAsync();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public void play() {
        mPlayer.start();
        mPlayBtn.setImageResource(mPauseRes);
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
    }

    public void doAction(State state) {
        if (!mPrepared) {
            return;
        }
        if (state == State.PLAY) {
            play();
        } else {
            mPlayer.pause();
            mPlayBtn.setImageResource(mPlayRes);
            mHandler.removeCallbacks(mTicker);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** Position and duration may be read once the file is prepared. */
    public boolean isValidToUpateProgress() {
        return mPrepared;
    }

    public int getMediaTime() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public void seek(int ms) {
        mPlayer.seekTo(ms);
    }

    public void volumeUp() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeDown() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /** Stops and lets go of the player, and gives the audio back. */
    @SuppressWarnings("deprecation")
    public void onDismiss() {
        mHandler.removeCallbacks(mTicker);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_PROGRESS);
            if (isPlaying()) {
                mHandler.postDelayed(this, 500);
            }
        }
    };
}
