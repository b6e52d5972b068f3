/*
 * Passes hardware keys to a registered VolumeCallback: the volume keys are consumed and forwarded,
 * and back calls keyback instead of closing. With no callback, every key keeps the default Dialog
 * behaviour.
 */
package com.torbeto.mobile.ezuc.voicemail;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/** A dialog that hands the volume keys and the back key to its owner, as a player does. */
public class ExDialog extends Dialog {

    public interface VolumeCallback {
        void volumeUp();

        void volumeDown();

        void keyback();
    }

    private VolumeCallback mVolumeCallback;

    public ExDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setVolumeCallback(VolumeCallback volumeCallback) {
        mVolumeCallback = volumeCallback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mVolumeCallback != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mVolumeCallback.volumeUp();
            // Returning true consumes the key, so the default handling does not also run.
            return true;
        }
        if (mVolumeCallback != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mVolumeCallback.volumeDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // With a callback set, back does not dismiss the dialog; keyback decides whether to close
        // it.
        if (mVolumeCallback != null) {
            mVolumeCallback.keyback();
        } else {
            super.onBackPressed();
        }
    }
}
