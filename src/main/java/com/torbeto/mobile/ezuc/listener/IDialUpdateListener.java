package com.torbeto.mobile.ezuc.listener;

/** Told by the phone agent about changes on a call line, for the in-app call bar. */
public interface IDialUpdateListener {
    void updateTime(int line, String time);

    void updateMute(int line, boolean isMuted);

    void updateSpeaker(int line, boolean isSpeaker);

    void updateHangup(int line, boolean isEnabled);

    void updateVisibility(int line, boolean isVisible);
}
