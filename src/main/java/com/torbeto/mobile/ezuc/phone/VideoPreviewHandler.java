/*
 * Registered as a SurfaceHolder callback: it gives the surface to PhoneAgent when the surface is
 * created and null when it is destroyed, so PhoneAgent never holds a surface that is gone. Size
 * changes need nothing.
 */
package com.torbeto.mobile.ezuc.phone;

import android.content.Context;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.torbeto.mobile.ezuc.agent.PhoneAgent;

/** Hands the call screen's camera preview surface to PhoneAgent while it exists. */
public class VideoPreviewHandler implements SurfaceHolder.Callback {
    private final Context mCtx;

    public VideoPreviewHandler(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        PhoneAgent.getInstance(mCtx).setPreviewSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        PhoneAgent.getInstance(mCtx).setPreviewSurface(null);
    }
}
