package com.torbeto.mobile.ezuc.voicemail;

import android.media.MediaPlayer;

/** Told when a recording is ready to play and when its playback fails. */
public interface IPlaybackCallBack extends MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
}
