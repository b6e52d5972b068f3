/*
 * Plays one bulletin video attachment from its local file. The bulletin id and attachment index
 * from the intent locate the file through FileUtil. When the file is missing the activity shows a
 * notice and closes without building a view. Otherwise it builds its own layout in code, a black
 * frame holding a centered VideoView, attaches media controls and starts playback.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;

/**
 * Plays a downloaded video attachment of a bulletin (extras "bulletinId" and "bulletinAttIndex")
 * on a black screen with the system's media controls.
 */
public class ShowBulletinVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become -1, and FileUtil then resolves a path for those values, which
        // normally does not exist.
        long bulletinId = getIntent().getLongExtra("bulletinId", -1);
        int index = getIntent().getIntExtra("bulletinAttIndex", -1);
        File file = FileUtil.getBulletinAttachment(this, bulletinId, index);
        // The early return keeps finish() from being followed by layout work on a closing
        // activity.
        if (!file.exists()) {
            ToastUtil.show(this, R.string.media_file_not_exist, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // Wrap-content layout centered in a black match-parent frame leaves the video centered
        // with black borders.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        // The controls are anchored to the video view so they show over it when the user taps.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(file.getAbsolutePath());
        videoView.start();
    }
}
