package com.torbeto.mobile.ezuc.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.torbeto.mobile.ezuc.util.AppUtils;

import java.io.File;

/**
 * Shows a picture file at a size for the screen, decoded off the main thread, and reports single
 * taps on it.
 */
public class NormalImageView extends AppCompatImageView {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final GestureDetector mGestureDetector;
    private OnViewTapListener mViewTapListener;
    /** The file being shown; a decode that ends after another file was set, or after onDestroy, is dropped. */
    private String mPath;

    public NormalImageView(Context context) {
        this(context, null);
    }

    public NormalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener == null) {
                    return false;
                }
                mViewTapListener.onViewTap(NormalImageView.this, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // with a tap listener the view takes the whole gesture, so the detector sees its end
        return super.onTouchEvent(event) || mViewTapListener != null;
    }

    /** Shows the thumbnail (Base64 JPEG, or null) at once and then the picture at path. */
    public void setLocalImageData(String thumbnail, String path) {
        if (thumbnail != null) {
            byte[] data = Base64.decode(thumbnail, Base64.DEFAULT);
            setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
        directShowImage(path);
    }

    public void directShowImage(String path) {
        mPath = path;
        if (path == null) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = AppUtils.genPreviewPhoto(getContext(), new File(path));
            post(() -> {
                if (path.equals(mPath)) {
                    setImageBitmap(bitmap);
                }
            });
        }, "UC-ImageView").start();
    }

    /** Lets the picture go. */
    public void onDestroy() {
        mPath = null;
        setImageDrawable(null);
    }
}
