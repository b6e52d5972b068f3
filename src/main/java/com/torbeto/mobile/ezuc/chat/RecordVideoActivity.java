/*
 * Records a short video from the device camera into the file path given by the "filePath" intent
 * extra, then lets the user replay it and either return RESULT_OK, retake, or cancel and delete
 * it. The camera preview draws on a TextureView: onSurfaceTextureAvailable opens the camera, and
 * setCameraParameters picks preview and video sizes by the camera's preferred size, then an exact
 * screen-side match, then the closest aspect ratio. setCameraOrientation keeps the camera's
 * display rotation and the recorder hint mDegree in step with the screen. Recording runs through
 * MediaRecorder after a permission check, capped at 60 s and 75 MB, while main-thread runnables
 * update a timer and blink a hint. When recording stops, recordingStateChange(false) releases the
 * camera, prepares a MediaPlayer on a SurfaceView and swaps the control layouts; a non-null
 * mPlayer marks review mode for rotation and resume handling.
 */
package com.torbeto.mobile.ezuc.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.view.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录制视频界面
 */
@SuppressWarnings({"deprecation", "RedundantSuppression"})
public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaRecorder.OnInfoListener {
    // Request code passed to requestPermissions; onRequestPermissionsResult never compares it, so
    // any permission result reaching this activity is handled the same way.
    private static final int MY_PERMISSIONS_REQUEST_DIALOUT = 1;

    // Holds the tag string passed to DialogUtil.setButton when the permission warning dialog is
    // built.
    private static class DialogTag {
        private static final String PERMISSION_DENY = "permissionDeny";
    }

    /**
     * 最大比特率8Mb/s
     */
    private static final int VIDEO_MAX_BIT_RATE = 8 * 1024 * 1024;
    // 30 × 1024 × 1024 = 31,457,280 bytes; a recording larger than this asks for confirmation
    // before it is returned.
    private static final int SIZE_WARNING = 30 * 1024 * 1024;
    // Open camera, or null once released; opened by openCamera and released on pause, destroy,
    // camera switch and entry into review.
    public Camera mCamera;
    private TextureView mTextureView;
    private SurfaceView mSurfaceView;
    private ImageView mCameraSwitch;
    private ImageView mBtnCapture;// 点击进入录制界面
    private ImageView mBtnCaptureStop; // 录制状态时停止按钮
    private TextView mBtnCancel;// 录制页面取消按钮
    private TextView mBtnRetake;// 预览页面重录按钮
    private ImageView mBtnPlay; // 预览页面播放按钮
    private ImageView mBtnPlayStop; // 预览页面播放状态时的停止按钮
    private TextView mBtnUse; // 预览页面发送按钮
    private RelativeLayout mRecordingControlLayout;
    private RelativeLayout mPreviewControlLayout;

    // Id of the open or last opened camera; switchCamera toggles it between 0 and 1, and
    // onSurfaceTextureAvailable resets it to 0.
    private int currentCameraId = 0;
    private OrientationEventListener mOrientationEventListener;
    // Rotation in degrees handed to MediaRecorder.setOrientationHint, recomputed on each applied
    // rotation by setCameraOrientation.
    public int mDegree;
    // Recording target taken from the intent; when null, stopping a recording returns to capture
    // mode instead of review, and the use and cancel buttons skip file checks.
    private File destFile = null;

    private TextView mDuration;
    private TextView mRecordingHint;
    private RelativeLayout mDurationLayout;
    private MediaRecorder mMediaRecorder;
    // Wall-clock start of the current recording, read by timeCount to format elapsed time.
    private long mStartTime;
    private Handler mHandler;
    // Refresh period in ms of the elapsed-time label.
    private static final int RECORDING_DURATION_PREIOD = 300;
    // Toggle period in ms of the blinking recording hint.
    private static final int RECORDING_HINT_PERIOD = 450;

    // 预览的显示界面
    private MediaPlayer mPlayer;
    // Set when the playback SurfaceView has a surface; startPlay needs it together with mPrepared,
    // and releasePlayer clears both.
    private boolean mCreated;
    private boolean mPrepared;
    // Chosen in setCameraParameters; doHandleRotation does nothing in capture mode until it is
    // set.
    public Camera.Size mPreviewSize;
    // Frame size given to MediaRecorder.setVideoSize, chosen independently of the preview size.
    public Camera.Size mVideoSize;

    private Dialog mLargeFileConfirmDialog;
    private Dialog mNoPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_record);
        View videoRecordRoot = findViewById(R.id.videoRecordRoot);
        // The layout's own paddings are captured once so each inset dispatch adds insets to the
        // original padding, not to padding already adjusted by an earlier dispatch.
        final int paddingLeft = videoRecordRoot.getPaddingLeft();
        final int paddingTop = videoRecordRoot.getPaddingTop();
        final int paddingRight = videoRecordRoot.getPaddingRight();
        final int paddingBottom = videoRecordRoot.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(videoRecordRoot, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom takes the taller of system bar and keyboard: with layout padding 16, a 48
            // px bar and no keyboard, the bottom padding becomes 64.
            int bottomPadding = Math.max(insets.bottom, imeInsets.bottom);
            v.setPadding(insets.left + paddingLeft,
                         insets.top + paddingTop,
                         insets.right + paddingRight,
                         paddingBottom + bottomPadding);
            // Returning the insets unconsumed lets child views still see them.
            return windowInsets;
        });
        // Without this extra destFile stays null and no file can be recorded.
        String parmFileStr = getIntent().getStringExtra("filePath");

        if (parmFileStr != null) {
            destFile = new File(parmFileStr);
        }

        mTextureView = findViewById(R.id.content);
        mTextureView.setSurfaceTextureListener(this);

        mRecordingControlLayout = findViewById(R.id.recordingControlLayout);
        mPreviewControlLayout = findViewById(R.id.previewControlLayout);
        mBtnCapture = findViewById(R.id.btn_capture);
        mBtnCaptureStop = findViewById(R.id.btn_capture_stop);
        mBtnCancel = findViewById(R.id.btn_capture_cancel);

        mBtnCapture.setOnClickListener(this);
        mBtnCaptureStop.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mDuration = findViewById(R.id.recording_duration);
        mRecordingHint = findViewById(R.id.recording_in_process_hint);
        mDurationLayout = findViewById(R.id.durationLayout);

        mBtnRetake = findViewById(R.id.btn_retake);
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnPlayStop = findViewById(R.id.btn_play_stop);
        mBtnUse = findViewById(R.id.btn_use);
        mBtnRetake.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnPlayStop.setOnClickListener(this);
        mBtnUse.setOnClickListener(this);

        mCameraSwitch = findViewById(R.id.btn_switch_camera);
        mCameraSwitch.setOnClickListener(this);

        // Main-looper handler that drives the timer and hint runnables, so both touch views only
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mSurfaceView = findViewById(R.id.previewContent);
        // Playback surface callbacks come here: surfaceCreated sets mCreated and surfaceChanged
        // attaches the player.
        SurfaceHolder m_videoHolder = mSurfaceView.getHolder();
        m_videoHolder.addCallback(this);

        // init current mode
        switchToCaptureMode();

        hideSystemUI();

        // Fires on every sensor orientation change, not only when the display rotates;
        // doHandleRotation relays out the views each time, and setCameraOrientation skips work
        // when the display rotation is unchanged.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                doHandleRotation();
            }
        };

        // Without an orientation sensor the listener stays disabled, so views are sized only when
        // the camera opens or the player is prepared.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

    }

    // Sticky immersive mode with fullscreen window flags: bars reappear briefly on a swipe from
    // the edge and the layout stays the same size under them.
    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                 // Set the content to appear under the system bars so that the
                                                                 // content doesn't resize when the system bars hide and show.
                                                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                 // Hide navigation bar
                                                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                                                                 | View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide status bar
                                                                 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // A non-null player means review mode, so the SurfaceView is fitted to the video, skipped
    // while the player still reports 0x0 before preparing. Otherwise the TextureView is fitted to
    // the preview size, with width and height swapped in portrait so the camera width runs along
    // the screen height.
    private void doHandleRotation() {
        if (mPlayer != null) {
            int videoWidth = mPlayer.getVideoWidth();
            int videoHeight = mPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                int[] sizes = convertVideoSize(videoWidth, videoHeight);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
                rl.width = sizes[0];
                rl.height = sizes[1];
                mSurfaceView.setLayoutParams(rl);
            }
        } else {
            if (mPreviewSize == null) {
                return;
            }

            int[] sizes;
            final int displayOrientation = getResources().getConfiguration().orientation;
            if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                sizes = convertVideoSize(mPreviewSize.height, mPreviewSize.width);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
                rl.width = sizes[0];
                rl.height = sizes[1];
                mTextureView.setLayoutParams(rl);
            } else {
                sizes = convertVideoSize(mPreviewSize.width, mPreviewSize.height);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
                rl.width = sizes[0];
                rl.height = sizes[1];
                mTextureView.setLayoutParams(rl);
            }
            // Re-applies the camera orientation, which returns at once when the display rotation
            // matches prev_rotation.
            setCameraOrientation(RecordVideoActivity.this);
        }
    }

    // Builds a fresh player for destFile; prepareAsync returns at once and onPrepared later sizes
    // the view and sets mPrepared, while the display itself is attached in surfaceChanged. If
    // setDataSource throws, the error is logged and mPlayer stays non-null but unprepared, so
    // startPlay does nothing.
    private void preview() {
        if (null == destFile) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        try {
            mPlayer.setDataSource(destFile.getAbsolutePath());
            mPlayer.prepareAsync();
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    // Parameters and orientation are set before the preview texture is attached and the preview
    // started. prev_rotation is reset so setCameraOrientation applies to the new camera even when
    // the display has not rotated. Only the IOException from setPreviewTexture is caught here;
    // runtime exceptions from Camera.open reach the caller.
    @SuppressWarnings("deprecation")
    private void openCamera(int cameraId, SurfaceTexture videoTexture) {
        try {
            currentCameraId = cameraId;
            mCamera = Camera.open(cameraId);
            prev_rotation = -1;
            setCameraParameters();
            setCameraOrientation(RecordVideoActivity.this);
            mCamera.setPreviewTexture(videoTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("RecordVideoActivity", "openCamera: " + e.getLocalizedMessage());
        }
    }

    // The old camera is released before the other id is opened on the same texture, so the two are
    // never held together.
    public void switchCamera() {
        releaseCamera();
        if (currentCameraId == 0) {
            openCamera(1, mTextureView.getSurfaceTexture());
        } else {
            openCamera(0, mTextureView.getSurfaceTexture());
        }
    }

    // Always opens camera 0, so the front/back choice goes back to id 0 whenever a new texture
    // arrives.
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(getClass().getSimpleName(), "onSurfaceTextureAvailable size (" + width + "," + height + ")");
        openCamera(0, surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i(getClass().getSimpleName(), "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    // The camera is released before the texture goes away; returning true lets the TextureView
    // release the SurfaceTexture itself.
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(getClass().getSimpleName(), "onSurfaceTextureDestroyed");
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Picks preview and video sizes, fits the TextureView to the preview and applies focus, scene
    // and white-balance modes.
    private void setCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int navHeight = getNavigationBarHeight();
        int navWidth = getNavigationBarWidth();
        Log.i("RecordVideoActivity", "displaySize 1:" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels + ",navHeight:" +
                navHeight + ",navWidth:" + navWidth);
        // Screen size here is the full display: usable metrics plus the unusable strip, e.g.
        // 1080x2220 usable with 120 px below gives 1080x2340.
        int screenWidth = displayMetrics.widthPixels + navWidth;
        int screenheight = displayMetrics.heightPixels + navHeight;
        Log.i("RecordVideoActivity", "displaySize 2:" + screenWidth + "," + screenheight);

        Camera.Size preferredPreviewVideoSize = parameters.getPreferredPreviewSizeForVideo();
        Log.i("RecordVideoActivity",
              "preferredPreviewVideoSize:" + (preferredPreviewVideoSize == null ? "null"
                      : preferredPreviewVideoSize.width + "," + preferredPreviewVideoSize.height));
        // Preview and video sizes are chosen separately from their own lists, both first trying
        // the camera's preferred preview size for video.
        mPreviewSize = getTargetSize("preview",
                                     parameters.getSupportedPreviewSizes(),
                                     parameters,
                                     screenWidth,
                                     screenheight,
                                     preferredPreviewVideoSize);
        // When the camera reports no separate video sizes this returns null, and the preview list
        // is searched instead.
        mVideoSize = getTargetSize("video",
                                   parameters.getSupportedVideoSizes() != null ? parameters.getSupportedVideoSizes()
                                           : parameters.getSupportedPreviewSizes(),
                                   parameters,
                                   screenWidth,
                                   screenheight,
                                   preferredPreviewVideoSize);

        Log.i("RecordVideoActivity", "previewSize:" + mPreviewSize.width + "," + mPreviewSize.height);
        Log.i("RecordVideoActivity", "videoSize:" + mVideoSize.width + "," + mVideoSize.height);
        int[] sizes;
        final int displayOrientation = getResources().getConfiguration().orientation;
        // Same fitting as doHandleRotation: portrait swaps the preview sides before scaling to the
        // screen.
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            sizes = convertVideoSize(mPreviewSize.height, mPreviewSize.width);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
            rl.width = sizes[0];
            rl.height = sizes[1];
            mTextureView.setLayoutParams(rl);
        } else {
            sizes = convertVideoSize(mPreviewSize.width, mPreviewSize.height);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
            rl.width = sizes[0];
            rl.height = sizes[1];
            mTextureView.setLayoutParams(rl);
        }

        // All changes are collected in parameters and pushed by the single setParameters call at
        // the end, so an exception earlier in the block applies none of them.
        try {
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            // The picture size is set to the chosen video size when the camera supports it.
            if (parameters.getSupportedPictureSizes() != null && parameters.getSupportedPictureSizes().contains(mVideoSize)) {
                parameters.setPictureSize(mVideoSize.width, mVideoSize.height);
            }
            if (parameters.getSupportedWhiteBalance() != null) {
                if (parameters.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                    Log.i(getClass().getSimpleName(), "white balance mode: WHITE_BALANCE_AUTO");
                }
            }

            if (parameters.getSupportedSceneModes() != null) {
                if (parameters.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    Log.i(getClass().getSimpleName(), "scene mode: SCENE_MODE_AUTO");
                }
            }

            // Continuous video focus is preferred; auto focus is the fallback, and with neither
            // supported the focus mode is left as it was.
            if (parameters.getSupportedFocusModes() != null) {
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Log.i(getClass().getSimpleName(), "focus mode: FOCUS_MODE_CONTINUOUS_VIDEO");
                } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    Log.i(getClass().getSimpleName(), "focus mode: FOCUS_MODE_AUTO");
                }
            }
            mCamera.setParameters(parameters);
        } catch (Throwable e) {
            Log.e("RecordVideoActivity", "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    // First of three tiers: the preferred size is used only when an entry with the same width and
    // height is in the list, otherwise the search falls to getTargetSizeEquale. The loop keeps
    // scanning after a match only to log every size.
    private Camera.Size getTargetSize(String logInfo,
                                      List<Camera.Size> supportedSize,
                                      Camera.Parameters parameters,
                                      int screenWidth,
                                      int screenheight,
                                      Camera.Size preferredPreviewVideoSize) {
        Camera.Size size = null;

        if (preferredPreviewVideoSize != null) {
            for (int i = 0; i < supportedSize.size(); i++) {
                Camera.Size temp = supportedSize.get(i);
                Log.d("RecordVideoActivity", "getTargetSize " + logInfo + " size: " + temp.width + "," + temp.height);
                if (temp.width == preferredPreviewVideoSize.width && temp.height == preferredPreviewVideoSize.height) {
                    size = preferredPreviewVideoSize;
                }
            }
        }

        if (null != size) {
            Log.i("RecordVideoActivity",
                  "getTargetSize size found for " + logInfo + ": (" + size.width + "," + size.height + ")");
            return size;
        } else {
            return getTargetSizeEquale(logInfo, supportedSize, parameters, screenWidth, screenheight);
        }
    }

    // Second tier: a size's side must match the screen width exactly. In portrait with a 1080x2340
    // screen, entries with height 1080 and width up to 2340 qualify and the widest wins, so from
    // 1920x1080 and 2160x1080 it picks 2160x1080. With no match the search falls to
    // getTargetSizeByRatio.
    private Camera.Size getTargetSizeEquale(String logInfo,
                                            List<Camera.Size> supportedSize,
                                            Camera.Parameters parameters,
                                            int screenWidth,
                                            int screenheight) {
        Camera.Size size = null;
        for (int index = 0; index < supportedSize.size(); index++) {
            Camera.Size temp = supportedSize.get(index);
            Log.d("RecordVideoActivity", "getTargetSizeEquale " + logInfo + " size: " + temp.width + "," + temp.height);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (temp.height == screenWidth) {// 此处高跟宽对调，预览设置中的高对应的是竖屏时的宽,去的是小于等于screenheight的最大值
                    if (temp.width <= screenheight && (size == null || size.width < temp.width)) {
                        size = temp;
                    }
                }
            } else {
                //遍历相机设备的分辨率集合 获取设备分辨率集合中宽度等于屏幕宽度
                if (temp.width == screenWidth) {
                    if (temp.height <= screenheight && (size == null || size.height < temp.height)) {
                        size = temp;
                    }
                }
            }
        }
        if (null != size) {
            Log.i("RecordVideoActivity",
                  "getTargetSizeEquale size found for " + logInfo + ": (" + size.width + "," + size.height + ")");
            return size;
        } else {
            return getTargetSizeByRatio(logInfo, supportedSize, parameters, screenWidth, screenheight);
        }
    }

    private Camera.Size getTargetSizeByRatio(String logInfo,
                                             List<Camera.Size> supportedSize,
                                             Camera.Parameters parameters,
                                             int screenWidth,
                                             int screenheight) {
        Camera.Size size = null;
        float previewTargetRatio;
        // Compares the screen's long side/short side against each size's width/height. Example: screen 1080x2340
        // gives 2.167; size 1920x1080 gives 1.778, a diff of 0.389. The first entry seeds the
        // search, a smaller diff replaces it, and on a tie the size with the larger width + height
        // is kept. An empty list returns null.
        previewTargetRatio = (float) Math.max(screenWidth, screenheight) / (float) Math.min(screenWidth, screenheight);
        Log.i("RecordVideoActivity", "getTargetSizeByRatio " + logInfo + " proportion: " + previewTargetRatio);
        float currentDifference = 0.0f;
        for (int index = 0; index < supportedSize.size(); index++) {
            Camera.Size temp = supportedSize.get(index);
            float currentRatio;
            currentRatio = (float) temp.width / (float) temp.height;
            float difference = Math.abs(currentRatio - previewTargetRatio);
            Log.d("RecordVideoActivity",
                  "getTargetSizeByRatio " + logInfo + "_" + index + " size(" + temp.width + "," + temp.height +
                          ") proportion:" + currentRatio + " diff:" + difference);
            if (index == 0) {
                currentDifference = difference;
                size = temp;
                Log.d("RecordVideoActivity",
                      "getTargetSizeByRatio " + logInfo + " currentDifference=" + currentDifference + " width=" +
                              size.width + " height=" + size.height);
            } else {
                // A smaller diff replaces the pick; an equal diff compares side sums, so 1280x720
                // and 1920x1080, both 1.778, resolve to 1920x1080 with 3000 against 2000.
                if (difference <= currentDifference) {
                    if (difference == currentDifference) {
                        if (size.width + size.height < temp.width + temp.height) {
                            size = temp;
                        }
                    } else {
                        currentDifference = difference;
                        size = temp;
                    }
                }
                Log.d("RecordVideoActivity",
                      "getTargetSizeByRatio " + logInfo + " currentDifference=" + currentDifference + " width=" +
                              size.width + " height=" + size.height);
            }
        }

        if (null != size) {
            Log.i("RecordVideoActivity",
                  "getTargetSizeByRatio size found for " + logInfo + ": (" + size.width + "," + size.height + ")");
            return size;
        } else {
            return null;
        }
    }

    // Last display rotation applied by setCameraOrientation; -1 forces the next call to apply.
    private int prev_rotation = -1;

    /**
     * Sets the camera display orientation to match the current display rotation
     * and stores the matching recording orientation in mDegree.
     */
    public synchronized void setCameraOrientation(Activity activity) {
        if (mCamera == null) {
            return;
        }

        // Skipping an unchanged rotation keeps the frequent sensor callbacks from resetting the
        // camera on every tick.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == prev_rotation) {
            return;
        }
        prev_rotation = rotation;

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);

        int angle;
        int displayAngle;
        // A front sensor with orientation 270 at rotation 0 gives angle 270 and displayAngle 90; a
        // back sensor with orientation 90 at rotation 0 gives 90 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // compensate for it being mirrored
        } else { // back-facing
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        if (mCamera != null) {
            mCamera.setDisplayOrientation(displayAngle);
        }
        // The recording hint undoes the mirror step, so for the front camera it equals angle
        // again: in the example above the front camera records with 270 and the back with 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mDegree = (360 - displayAngle) % 360;
        } else {
            mDegree = displayAngle;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops an active recording. With a target file this also releases
        // the camera and switches to review. The camera is then released; onResume reopens it in
        // capture mode.
        stopRecordVideo();
        releaseCamera();
    }

    // Reopens only in capture mode: a non-null mPlayer means review, and on first launch the
    // texture is not yet available, leaving the open to onSurfaceTextureAvailable.
    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera == null && mPlayer == null && mTextureView.isAvailable()
                && mTextureView.getVisibility() == View.VISIBLE) {
            openCamera(currentCameraId, mTextureView.getSurfaceTexture());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_switch_camera) {
            switchCamera();
        } else if (v.getId() == R.id.btn_capture) {
            checkCameraAndStoragePermission();
        } else if (v.getId() == R.id.btn_capture_stop) {
            stopRecordVideo();
        } else if (v.getId() == R.id.btn_retake) {
            // Retake drops the player and reopens the same camera on the existing texture; the
            // next recording writes to the same destFile path.
            releasePlayer();
            openCamera(currentCameraId, mTextureView.getSurfaceTexture());
            switchToCaptureMode();
        } else if (v.getId() == R.id.btn_capture_cancel) {
            cancelRecording();
        } else if (v.getId() == R.id.btn_play) {
            startPlay();
        } else if (v.getId() == R.id.btn_play_stop) {
            stopPlay();
        } else if (v.getId() == R.id.btn_use) {
            // Files above SIZE_WARNING ask first: a 40 MB file exceeds 31,457,280 bytes and shows
            // the dialog, whose no button finishes without setting a result here and whose yes
            // button returns the video. Any earlier confirm dialog is dismissed so only one is
            // shown.
            if (destFile != null && destFile.exists() && destFile.length() > SIZE_WARNING) {
                if (mLargeFileConfirmDialog != null) {
                    mLargeFileConfirmDialog.dismiss();
                    mLargeFileConfirmDialog = null;
                }
                mLargeFileConfirmDialog = DialogUtil.showSimpleDialog(this, getResources().getString(
                        R.string.media_confirm_video_size_large, FileUtil.convertFileSizeDisplay(destFile.length())));
                DialogUtil.setButton("LARGE_CONFIRM", mLargeFileConfirmDialog,
                                     getString(R.string.common_btn_no), v1 -> finish(),
                                     getString(R.string.common_btn_yes), v1 -> finalRecording());

            } else {
                finalRecording();
            }
        }
    }

    // Deletes the recorded file before finishing, so a cancelled capture leaves nothing at the
    // caller's path; no result is set here.
    private void cancelRecording() {
        if (destFile != null && destFile.exists()) {
            boolean result = destFile.delete();
            Log.i("RecordVideoActivity", "delete " + destFile.getAbsolutePath() + " result is " + result);
        }
        finish();
    }

    private void finalRecording() {
        doSendVideo();
        finish();
    }

    // The result carries no extras; the video sits at the path the caller passed in.
    private void doSendVideo() {
        try {
            setResult(RESULT_OK, new Intent());
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    // Only missing permissions are requested, and storage write only below Android 10 (API 29).
    // With nothing missing, recording starts at once; otherwise it starts from
    // onRequestPermissionsResult once every requested permission is granted.
    public void checkCameraAndStoragePermission() {
        List<String> requestMedias = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestMedias.add(Manifest.permission.CAMERA);
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMedias.add(Manifest.permission.RECORD_AUDIO);
        }
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestMedias.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!requestMedias.isEmpty()) {
            requestPermissions(requestMedias.toArray(new String[0]), MY_PERMISSIONS_REQUEST_DIALOUT);
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        // A permission request pauses this screen, which releases the camera, and its result
        // comes before onResume.
        if (mCamera == null && mTextureView.isAvailable()) {
            openCamera(currentCameraId, mTextureView.getSurfaceTexture());
        }
        startRecordVideo();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request comes back with empty arrays, skips this block and finds nothing to
        // warn about below.
        if (permissions.length > 0 && grantResults.length > 0) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                // runOnUiThread runs startRecord immediately when already on the main thread,
                // where the camera and views are used.
                runOnUiThread(this::startRecord);
                return;
            }
        }

        // Warns only for permissions that were refused and no longer ask for a rationale, the
        // state after the user chooses not to be asked again. Because showPermisisonWarningDialog
        // ignores calls while a dialog exists, when camera and microphone are both refused this
        // way only the camera warning appears.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showPermisisonWarningDialog(getString(R.string.permission_title_no_camera),
                                                getString(R.string.permission_msg_no_camera,
                                                          getString(R.string.app_name)));
                }
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showPermisisonWarningDialog(getString(R.string.permission_title_no_microphone),
                                                getString(R.string.permission_msg_no_microphone,
                                                          getString(R.string.app_name)));
                }
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermisisonWarningDialog(getString(R.string.permission_title_no_storeage),
                                                getString(R.string.permission_msg_no_storeage,
                                                          getString(R.string.app_name)));
                }
            }
        }
    }

    // Clearing the field lets a later refusal show a new warning; both the OK button and the
    // dismiss listener call this, and the null check makes the second call do nothing.
    private void dismissPermissionDialog() {
        if (mNoPermissionDialog != null) {
            mNoPermissionDialog.dismiss();
            mNoPermissionDialog = null;
        }
    }

    private void showPermisisonWarningDialog(String title, String msg) {
        if (mNoPermissionDialog != null) {
            return;
        }
        mNoPermissionDialog = DialogUtil.createSimpleMessageDialog(this, title, msg);
        DialogUtil.setButton(DialogTag.PERMISSION_DENY, mNoPermissionDialog,
                             null, null, getString(R.string.common_btn_ok),
                             v -> dismissPermissionDialog());

        mNoPermissionDialog.setOnDismissListener(dialog -> dismissPermissionDialog());
    }

    // lock() takes the camera back from the MediaRecorder that startRecordVideo unlocked it for,
    // before release frees it.
    private void releaseCamera() {
        if (mCamera != null) {
            // Call stopPreview() to stop updating the preview surface
            mCamera.stopPreview();
            // Important: Call release() to release the camera for use by other applications. Applications should release the camera
            // immediately in onPause() (and release a shared camera in onStop()).
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    // Clearing mCreated and mPrepared keeps startPlay from starting a later player before its own
    // surface and prepare callbacks arrive.
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mCreated = false;
            mPrepared = false;
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The large-file dialog is dismissed here so it does not outlive the activity window.
        if (mLargeFileConfirmDialog != null) {
            mLargeFileConfirmDialog.dismiss();
            mLargeFileConfirmDialog = null;
        }
        releasePlayer();
        releaseCamera();

        // The listener is disabled last so no sensor callback touches views after destroy.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    private void switchToCaptureMode() {
        mTextureView.setVisibility(View.VISIBLE);
        mRecordingControlLayout.setVisibility(View.VISIBLE);
        mCameraSwitch.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.GONE);
        mPreviewControlLayout.setVisibility(View.GONE);
    }

    // Review always starts with the play button shown and the stop button hidden.
    private void switchToPreviewMode() {
        mTextureView.setVisibility(View.GONE);
        mRecordingControlLayout.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.VISIBLE);
        mPreviewControlLayout.setVisibility(View.VISIBLE);
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPlayStop.setVisibility(View.GONE);
    }

    // Fits the SurfaceView to the video size, then moves the position to 100 ms before any start.
    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mPlayer != null) {
            int[] sizes = convertVideoSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            rl.width = sizes[0];
            rl.height = sizes[1];
            mSurfaceView.setLayoutParams(rl);
            mPlayer.seekTo(100);
        }
    }

    // Height the window cannot use: real display height minus usable height, e.g. 2340 - 2220 =
    // 120; 0 when they match.
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    // Width the window cannot use, same method as the height: nonzero mainly when a side strip
    // takes space in landscape.
    private int getNavigationBarWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableWidth = metrics.widthPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realWidth = metrics.widthPixels;
        if (realWidth > usableWidth) {
            return realWidth - usableWidth;
        } else {
            return 0;
        }
    }

    // Scales a video size to fit inside the full screen keeping its aspect, filling the screen
    // along its relatively longer side. Portrait 1080x2340 with 1080x1920 video: 1.778 ≤ 2.167, so
    // width 1080, height 1920. Landscape 2340x1080 with 1920x1080: 0.5625 > 0.4615, so height
    // 1080, width 1920.
    private int[] convertVideoSize(int videoWidth, int videoHeight) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int navBarWidth = getNavigationBarWidth();
        int navbarHeight = getNavigationBarHeight();
        int screenWidth = navBarWidth + displayMetrics.widthPixels;
        int screenheight = navbarHeight + displayMetrics.heightPixels;

        int width;
        int height;
        float videoProportion = (float) videoHeight / (float) videoWidth;
        float screenProportion = (float) screenheight / (float) screenWidth;

        if (videoProportion > screenProportion) {
            height = screenheight;
            width = (int) (((float) videoWidth / (float) videoHeight) * screenheight);
        } else {
            width = screenWidth;
            height = (int) (videoProportion * screenWidth);
        }
        if (videoWidth != width || videoHeight != height) {
            Log.d("RecordVideoActivity", "(" + videoWidth + "," + videoHeight + ") >> (" + width + "," + height + ")");
        }
        return new int[]{width, height};
    }

    // Pause rather than stop, so startPlay resumes from the paused point without preparing again.
    private synchronized void stopPlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnPlayStop.setVisibility(View.GONE);
        }
    }

    // Tapping play before both prepare and surface callbacks arrive does nothing and leaves the
    // play button showing.
    private synchronized void startPlay() {
        if (mPrepared && mCreated && mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
            mBtnPlay.setVisibility(View.GONE);
            mBtnPlayStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(getClass().getSimpleName(), "surfaceCreated");
        mCreated = true;
    }

    // The player's output is attached here, not in preview(); preview() runs just before
    // switchToPreviewMode makes the SurfaceView visible, so the player exists when this fires.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(getClass().getSimpleName(), "surfaceChanged");
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(getClass().getSimpleName(), "surfaceDestroyed");
    }

    // Any running recorder is stopped first. The camera must be unlocked before
    // MediaRecorder.setCamera can use it, and releaseCamera's lock() later reclaims it. The
    // profile ladder only supplies bitrate and frame rate; the frame size comes from mVideoSize.
    // Setter order follows MediaRecorder's required sequence: sources, output format, encoders and
    // sizes, then prepare and start.
    public synchronized void startRecordVideo() {
        stopRecordVideo();
        try {
            File mediaStorageDir = getExternalFilesDir("chat");
            if (mediaStorageDir != null && !mediaStorageDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                mediaStorageDir.mkdirs();
            }

            mCamera.unlock();

            CamcorderProfile camcorderProfile;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            } else {
                Log.e("RecordVideoActivity", "no availale profile ....");
                return;
            }

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Caps bitrate at 8,388,608 bit/s: a profile asking 12,000,000 records at 8,388,608,
            // one asking 4,000,000 keeps its own rate.
            if (camcorderProfile.videoBitRate > VIDEO_MAX_BIT_RATE) {
                mMediaRecorder.setVideoEncodingBitRate(VIDEO_MAX_BIT_RATE);
            } else {
                mMediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            }
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(destFile.getAbsolutePath());
            mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
            mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            // 60 seconds, 75 MB
            mMediaRecorder.setMaxDuration(60000);
            // 78,643,200 = 75 × 1024 × 1024 bytes.
            mMediaRecorder.setMaxFileSize(78643200L);
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setOrientationHint(mDegree);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The start time is taken after start() so the timer counts from when recording really
            // began.
            mStartTime = System.currentTimeMillis();
            recordingStateChange(true);
        } catch (IllegalStateException e) {
            Log.e(getClass().getSimpleName(), "IllegalStateException preparing MediaRecorder: " + e.getMessage(), e);
            recordingFailedCleanUp();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "IOException preparing MediaRecorder: " + e.getMessage(), e);
            recordingFailedCleanUp();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "MediaPrepareTask: " + e.getLocalizedMessage(), e);
            recordingFailedCleanUp();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching either limit ends the recording the same way as the stop button, leading to
        // review.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.i(getClass().getSimpleName(), "stop record!Because of reach time limit");
            stopRecordVideo();
        }
    }

    // Does nothing without an active recorder, so onPause and startRecordVideo can call it freely.
    // stop() throws RuntimeException when it cannot finish the file, e.g. stopped right after
    // start; the catch still releases the recorder and leaves recording state.
    public void stopRecordVideo() {
        if (null != mMediaRecorder) {
            try {
                mMediaRecorder.stop();
                releaseMediaRecorder();
                recordingStateChange(false);
            } catch (RuntimeException e) {
                Log.e(getClass().getSimpleName(), "stopRecordVideo:" + e.getMessage(), e);
                recordingFailedCleanUp();
            }
        }
    }

    private void recordingFailedCleanUp() {
        releaseMediaRecorder();
        recordingStateChange(false);
    }

    // reset then release frees the recorder; nulling the field makes later stopRecordVideo calls
    // do nothing.
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    // Restores the play button; a later startPlay plays again from the beginning.
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(getClass().getSimpleName(), "onCompletion called");
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPlayStop.setVisibility(View.GONE);
    }

    // Reschedules itself every 300 ms until recordingStateChange(false) removes it.
    private final Runnable timeCount = new Runnable() {
        @Override
        public void run() {
            mDuration.setText(CommonUtil.getDurationByTime(mStartTime));
            mHandler.postDelayed(timeCount, RECORDING_DURATION_PREIOD);
        }
    };

    // Flips the hint between visible and invisible every 450 ms, so it blinks while recording.
    private final Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecordingHint.getVisibility() == View.INVISIBLE) {
                mRecordingHint.setVisibility(View.VISIBLE);
            } else {
                mRecordingHint.setVisibility(View.INVISIBLE);
            }
            mHandler.postDelayed(hintRunnable, RECORDING_HINT_PERIOD);
        }
    };

    // Both runnables first fire one period after the switch, so the label keeps its default text
    // until then. Leaving recording clears both before changing mode; with a destFile the camera
    // is released before the player is prepared and review mode shown, otherwise capture mode
    // stays.
    public void recordingStateChange(boolean recording) {

        if (recording) {
            mBtnCapture.setVisibility(View.GONE);
            mBtnCaptureStop.setVisibility(View.VISIBLE);
            mDuration.setText(getString(R.string.common_default_time_short));
            mDurationLayout.setVisibility(View.VISIBLE);
            mHandler.postDelayed(timeCount, RECORDING_DURATION_PREIOD);
            mHandler.postDelayed(hintRunnable, RECORDING_HINT_PERIOD);
            mCameraSwitch.setVisibility(View.GONE);
        } else {
            mBtnCapture.setVisibility(View.VISIBLE);
            mBtnCaptureStop.setVisibility(View.GONE);
            mDuration.setText(getString(R.string.common_default_time_short));
            mDurationLayout.setVisibility(View.GONE);
            mHandler.removeCallbacks(timeCount);
            mHandler.removeCallbacks(hintRunnable);
            if (destFile != null) {
                releaseCamera();
                preview();
                switchToPreviewMode();
            } else {
                switchToCaptureMode();
            }
        }
    }
}
