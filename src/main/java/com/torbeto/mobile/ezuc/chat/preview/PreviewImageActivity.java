/*
 * Shows a pager of picked pictures so the user can toggle each one, choose whether to send
 * originals, and return the result to the caller. onCreate reads the "imageUri" list and
 * "imageFullSize" flag from the intent, finishing at once if the list is null or empty. The
 * title-bar checkbox and the original checkbox change each Picture's selected flag (1 or 0), and
 * checkStatusSinceChange then refreshes the send button and size label from that list.
 * completeWithData splits the list into kept and removed pictures and returns both under the same
 * keys, for either result code.
 */
package com.torbeto.mobile.ezuc.chat.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.chat.picker.Picture;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.CustomViewPager;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by the pager adapter and every listener; each picture's isSelected() value of 1 means
     * selected and 0 means dropped.
     */
    private ArrayList<Picture> mUriStrList;
    private CustomViewPager photoPager;
    private PreviewPagerAdapter photoPagerAdapter;
    private CheckBox mOrigCheckBox;
    private TitleBarController mTitleBarController;
    private CheckBox mCheckBox;
    private Button btnOK;
    /**
     * Only dismissed and cleared here, on state save, destroy or a positivebtn click.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the layout draw under the system bars; the insets listener below pads the title bar
        // and footer back out of them.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        setContentView(R.layout.activity_preview_image);

        View titleBarContainer = findViewById(R.id.titleBarContainer);
        View footerPane = findViewById(R.id.footerpane);
        View contentView = findViewById(android.R.id.content); // The root view for listening to insets

        // ==========================================================
        // Setup Window Insets for Edge-to-Edge UI
        // ==========================================================

        // Store initial paddings defined in XML layout
        final int titleBarInitialPaddingLeft = titleBarContainer.getPaddingLeft();
        // Captured once before the listener so each inset pass adds to the layout's own padding
        // instead of piling onto padding set by an earlier pass.
        final int titleBarInitialPaddingTop = titleBarContainer.getPaddingTop();
        final int titleBarInitialPaddingRight = titleBarContainer.getPaddingRight();
        final int titleBarInitialPaddingBottom = titleBarContainer.getPaddingBottom();

        final int footerInitialPaddingLeft = footerPane.getPaddingLeft();
        final int footerInitialPaddingTop = footerPane.getPaddingTop();
        final int footerInitialPaddingRight = footerPane.getPaddingRight();
        final int footerInitialPaddingBottom = footerPane.getPaddingBottom();

        // Use ViewCompat to handle insets listener cross-platform
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
            // Get insets from System Bars (Status Bar + Navigation Bar)
            // Using getInsetsIgnoringVisibility ensures we avoid the area even if the bar is temporarily hidden
            Insets systemBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());

            // Adjust TitleBar container padding (Apply Status Bar height to Top)
            titleBarContainer.setPadding(
                    titleBarInitialPaddingLeft,
                    titleBarInitialPaddingTop + systemBars.top, // Add status bar height
                    titleBarInitialPaddingRight,
                    titleBarInitialPaddingBottom
            );

            // Adjust Footer/BottomPane padding (Apply Nav Bar height to Bottom)
            footerPane.setPadding(
                    footerInitialPaddingLeft + systemBars.left,
                    footerInitialPaddingTop,
                    footerInitialPaddingRight + systemBars.right,
                    footerInitialPaddingBottom + systemBars.bottom // Add navigation bar height
            );

            // Return insets unconsumed
            return windowInsets;
        });

        // Request insets immediately to apply them
        ViewCompat.requestApplyInsets(contentView);

        // ==========================================================

        mTitleBarController = new TitleBarController(this);

        mOrigCheckBox = (CheckBox) findViewById(R.id.orignalCheck);
        float dpscale = getResources().getDisplayMetrics().density;
        // Adds 8dp of left padding in pixels, rounded: at density 2.625, 8 * 2.625 + 0.5 = 21.5,
        // cast to 21.
        mOrigCheckBox.setPadding(mOrigCheckBox.getPaddingLeft() + (int) (8 * dpscale + 0.5f)
                , mOrigCheckBox.getPaddingTop()
                , mOrigCheckBox.getPaddingRight()
                , mOrigCheckBox.getPaddingBottom());

        // Checking "original" first drops any picture over the upload limit; unchecking changes
        // nothing.
        mOrigCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkImageMaxExceed();
            }
        });

        photoPager = (CustomViewPager) findViewById(R.id.photoPager);
        btnOK = (Button) findViewById(R.id.btnOK);

        // get uris
        Intent intent = getIntent();
        mUriStrList = intent.getParcelableArrayListExtra("imageUri");

        if (mUriStrList == null || mUriStrList.isEmpty()) {
            finish();
            return;
        }

        // is full size
        boolean isFullSize = intent.getBooleanExtra("imageFullSize", false);
        // Set before the checked listener can see a pager, so this call may run
        // checkImageMaxExceed at once when the caller asked for full size.
        mOrigCheckBox.setChecked(isFullSize);

        // initial btn text
        btnOK.setText(getBtnText());

        // Read Uri and represent on pager
        photoPagerAdapter = new PreviewPagerAdapter(this, mUriStrList);
        photoPager.setAdapter(photoPagerAdapter);

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Update current text
                mTitleBarController.enableMainTitle(calculateCurrnetText());
                int currentIndex = photoPager.getCurrentItem();
                Picture picture = mUriStrList.get(currentIndex);
                // Runs only after onCreate has assigned mCheckBox; if the checked state changes,
                // its listener writes this page's own state back to it.
                mCheckBox.setChecked(picture.isSelected() == 1);
            }
        });

        // The initial label totals the selected pictures, as later refreshes do.
        if (mUriStrList != null && !mUriStrList.isEmpty()) {
            long sumSize = 0;
            for (Picture picture : mUriStrList) {
                if (picture.isSelected() == 1) {
                    sumSize += picture.getSize();
                }
            }
            mOrigCheckBox.setText(getString(R.string.media_label_original_picture_with_size, AppUtils.calculateFileSizeNotitle(sumSize)));
        }

        mTitleBarController.reset();
        mTitleBarController.enableNaviBackGroup(v -> {
            onBackCLicked();
        });

        // The pager starts at item 0, so the first title reads "1/n".
        mTitleBarController.enableMainTitle(calculateCurrnetText());

        mCheckBox = mTitleBarController.getCheckBox();
        mCheckBox.setVisibility(View.VISIBLE);

        Picture picture = mUriStrList.get(0);
        mCheckBox.setChecked(picture.isSelected() == 1);
        // The listener marks whichever page is showing when the box changes, then refreshes the
        // button and label.
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int currentIndex = photoPager.getCurrentItem();
            mUriStrList.get(currentIndex).setSelected(isChecked ? 1 : 0);
            checkStatusSinceChange();
        });

        btnOK.setOnClickListener(this);
    }

    /**
     * Counts selected pictures and totals their sizes in one pass. With none selected the send
     * button is grey and disabled. The original checkbox follows the total size rather than the
     * count, so it is hidden whenever the selected sizes sum to zero.
     */
    private void checkStatusSinceChange() {
        long sumSize = 0;
        int count = 0;
        for (Picture p : mUriStrList) {
            if (p.isSelected() == 1) {
                sumSize += p.getSize();
                count++;
            }
        }

        btnOK.setText(getBtnText());
        if (count != 0) {
            btnOK.setTextColor(Color.WHITE);
            btnOK.setEnabled(true);
        } else {
            btnOK.setTextColor(Color.GRAY);
            btnOK.setEnabled(false);
        }
        btnOK.invalidate();

        if (sumSize != 0) {
            mOrigCheckBox.setVisibility(View.VISIBLE);
            mOrigCheckBox.setText(getString(R.string.media_label_original_picture_with_size, AppUtils.calculateFileSizeNotitle(sumSize)));
        } else {
            mOrigCheckBox.setText(getString(R.string.media_label_original_picture));
            mOrigCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * A limit of -1 means no limit; otherwise every picture larger than the limit is deselected,
     * whether or not it was selected before.
     */
    private void checkImageMaxExceed() {
        ArrayList<Picture> overSizedPictures = new ArrayList<>();
        long maxUpLoadSize = PreferencesUtil.getFileUploadUpperLimit(this);
        for (Picture p : mUriStrList) {
            if (maxUpLoadSize != -1 && p.getSize() > maxUpLoadSize) {
                // cancel selected
                p.setSelected(0);
                overSizedPictures.add(p);
            }
        }

        checkStatusSinceChange();
        if (mCheckBox != null) {
            // Keeps the title checkbox in line with the current page, which may just have been
            // deselected; the null check covers the call that can happen from onCreate before
            // mCheckBox is assigned.
            mCheckBox.setChecked(mUriStrList.get(photoPager.getCurrentItem()).isSelected() == 1);
        }

        if (!overSizedPictures.isEmpty()) {

            // The toast shows how many pictures were dropped, as a plural count, and the limit as
            // a display size.
            ToastUtil.show(this, getString(R.string.chat_validation_doc_maxsize_omitted, getResources().getQuantityString(R.plurals.fileCount, overSizedPictures.size(), overSizedPictures.size()), FileUtil.convertFileSizeDisplay(maxUpLoadSize)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * With no selection the label is just the send text; with 3 selected it becomes that text plus
     * " (3)".
     */
    private String getBtnText() {
        int count = 0;
        for (Picture picture : mUriStrList) {
            if (picture.isSelected() == 1) {
                count++;
            }
        }
        String originalText = getString(R.string.chat_btn_send);
        if (count > 0) {
            originalText += " (" + count + ")";
        }
        return originalText;
    }

    /**
     * Builds a one-based position: current item 2 of 5 pictures gives the image label followed by
     * "3/5".
     */
    private String calculateCurrnetText() {
        int currentIndex = photoPager.getCurrentItem();
        return getString(R.string.media_display_image) + " " + (currentIndex + 1) + "/" + mUriStrList.size();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOK) {
            completeWithData(RESULT_OK);

        } else if (id == R.id.positivebtn) {
            //close dialog
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    private void onBackCLicked() {
        completeWithData(RESULT_CANCELED);
    }

    /**
     * Each unselected picture with a local path has its imported temp source cleaned before it is
     * listed as removed. Back navigation also comes here, so a cancel result still carries both
     * lists and the full-size flag.
     */
    private void completeWithData(int resultCode) {
        Intent data = new Intent();
        ArrayList<Picture> imageUri = new ArrayList<>();
        ArrayList<Picture> removedImageUri = new ArrayList<>();
        for (Picture picture : mUriStrList) {
            if (picture.isSelected() == 0) {
                // clean
                if (picture.getLocalPath() != null) {
                    MediaFileUtil.cleanImportTempSrc(this, new File(picture.getLocalPath()));
                }
                removedImageUri.add(picture);
                continue;
            }
            imageUri.add(picture);
        }

        data.putParcelableArrayListExtra("removedImageUri", removedImageUri);
        data.putParcelableArrayListExtra("imageUri", imageUri);
        data.putExtra("imageFullSize", mOrigCheckBox.isChecked());
        data.putExtra("mediaType", "image");
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // completeWithData has already set the result and called finish before the default back
        // handling runs.
        completeWithData(RESULT_CANCELED);
        super.onBackPressed();
    }
}
