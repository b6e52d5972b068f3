package com.torbeto.mobile.ezuc.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the chat room's audio, one message at a time: voice messages, whose content is their
 * Base64 audio, and voicemail or recording files. The bubble's animation runs while it plays and
 * its duration view shows the length.
 */
public class PlayAudioUtils implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "PlayAudioUtils";

    private final Context mCtx;
    private MediaPlayer mPlayer;
    private long mPlayingMsgId = -1;
    private AnimationDrawable mAnimation;

    public PlayAudioUtils(Context context) {
        mCtx = context.getApplicationContext();
    }

    public boolean isPlayingMsg(Message msg) {
        return mPlayingMsgId == msg.getId();
    }

    /** Plays a voice message (msgType 1 or 6); its audio is written to the cache once. */
    public void play(Message msg, AnimationDrawable animation, int msgType, TextView duration) {
        File file = new File(new File(mCtx.getCacheDir(), "voice_msg"), msg.getId() + ".audio");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(msg.getContent(), Base64.DEFAULT));
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "voice message " + msg.getId() + " not written", e);
                file.delete();
                ToastUtil.show(mCtx, R.string.media_error_malformed, Toast.LENGTH_SHORT);
                return;
            }
        }
        play(msg, file, animation, duration);
    }

    /** Plays the message's audio file, after stopping whatever plays. */
    public void play(Message msg, File file, AnimationDrawable animation, TextView duration) {
        stop(false);
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
        }
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + file, e);
            mPlayer.reset();
            ToastUtil.show(mCtx, R.string.media_error_unsupport, Toast.LENGTH_SHORT);
            return;
        }
        mPlayingMsgId = msg.getId();
        mAnimation = animation;
        if (animation != null) {
            animation.start();
        }
        if (duration != null) {
            duration.setText(CommonUtil.getDurationMilliSeconds(mPlayer.getDuration()));
        }
        mPlayer.start();
    }

    /** Stops the playing audio, if any; release also frees the player, when the screen goes. */
    public void stop(boolean release) {
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation.selectDrawable(0);
            mAnimation = null;
        }
        mPlayingMsgId = -1;
        if (mPlayer != null) {
            mPlayer.reset();
            if (release) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop(false);
    }
}
