/*
 * Builds a dialog in which the user enters a fax number and confirms a file, given as a UriInfo,
 * for sending. onCreateDialog reads the URI info and an optional default number, wires the views,
 * and either uses a file: URI's path directly or loads a File for a content: URI in the background
 * through LoadFaxFileTask. checkSubmitBtn runs after each number edit and after the background
 * load, and enables submit only when the number matches the pattern and a file is present.
 * Submitting passes a FaxTransferInfo to the FinishListener, while cancelling deletes the loaded
 * file when it came from a content: URI.
 */
package com.torbeto.mobile.ezuc.fax;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.bean.FaxTransferInfo;
import com.torbeto.mobile.ezuc.manager.task.LoadFaxFileTask;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.FileIconUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.UriInfo;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class InitFaxDialog extends DialogFragment implements View.OnClickListener {
	private TaskRunner taskRunner;
	private UriInfo mUriInfo;
	private TextView mSubmitBtn;
	private EditText mPhoenNumberField;
	private TextView mPhoenNumberError;
	private TextView mFileDownloading;
	/**
	 * Null until a file: URI path is found or the background load returns a file; while it is
	 * null, submit cannot be enabled.
	 */
	private File mSelectedFile;
	private FinishListener mFnishListener;
	/**
	 * Holds the fax_encoding_key entry for the chosen spinner position; it stays null for non-text
	 * MIME types, because the spinner listener is never installed then.
	 */
	private String mEncodingType;
	/**
	 * True only for content: URIs, so cancelling deletes the file the task produced; for file:
	 * URIs it is false and the file on that path is left in place.
	 */
	private boolean deleteIfNotSubmit;

	/**
	 * The number is stored only when not blank, so the containsKey check in onCreateDialog is
	 * enough to tell that no default was given.
	 */
	public static InitFaxDialog newInstance(UriInfo uriInfo, String defaultFaxNumber) {
		InitFaxDialog frag = new InitFaxDialog();
		Bundle args = new Bundle();
		args.putSerializable("URI_INFO", uriInfo);
		if (StringUtils.isNotBlank(defaultFaxNumber))
			args.putString("PHONE_NUMBER", defaultFaxNumber);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Falls back to the arguments bundle built by newInstance when there is no saved state or
		// the saved state lacks URI_INFO.
		if (savedInstanceState == null || !savedInstanceState.containsKey("URI_INFO"))
			savedInstanceState = getArguments();

		mUriInfo = (UriInfo) savedInstanceState.getSerializable("URI_INFO");
		String defaultFaxNumber = null;
		if (savedInstanceState.containsKey("PHONE_NUMBER"))
			defaultFaxNumber = savedInstanceState.getString("PHONE_NUMBER");

		Context context = getContext();
		Dialog initDialog = new Dialog(context, R.style.voicemail_playback_dialog);
		initDialog.setContentView(R.layout.fragment_init_fax);
		initDialog.setCanceledOnTouchOutside(true);

		// Title
		TextView title = initDialog.findViewById(R.id.title);
		title.setText(R.string.fax_upload_title);
		initDialog.findViewById(R.id.dialog_line).setVisibility(View.VISIBLE);
		// Button
		TextView cancelBtn = initDialog.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		mSubmitBtn = initDialog.findViewById(R.id.submitBtn);
		mSubmitBtn.setOnClickListener(this);
		mSubmitBtn.setTextColor(ContextCompat.getColor(context, R.color.LightDarkGray));
		// Submit starts disabled and gray; only enableSubmitBtn, reached through checkSubmitBtn,
		// turns it on.
		mSubmitBtn.setEnabled(false);
		// Phone number
		TextView phoenNumberLabel = initDialog.findViewById(R.id.phoenNumberLabel);
		phoenNumberLabel.setText(R.string.fax_upload_phoneNumber);
		mPhoenNumberError = initDialog.findViewById(R.id.phoenNumberError);
		mPhoenNumberError.setVisibility(View.GONE);
		mFileDownloading = initDialog.findViewById(R.id.fileDownloading);
		mFileDownloading.setVisibility(View.GONE);

		mPhoenNumberField = initDialog.findViewById(R.id.phoenNumberField);
		mPhoenNumberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Validation runs on every edit, including the programmatic setText of the default
				// number below.
				checkSubmitBtn();
			}
		});

		// The watcher is already attached, so this setText runs checkSubmitBtn at once, before the
		// file section below has set mSelectedFile.
		if (StringUtils.isNotBlank(defaultFaxNumber))
			mPhoenNumberField.setText(defaultFaxNumber);

		// File
		TextView selectedFileLabel = initDialog.findViewById(R.id.selectedFileLabel);
		String mimeType = mUriInfo.getMimeType();

		if (mimeType != null && mimeType.startsWith("image/")) {
			selectedFileLabel.setText(R.string.fax_upload_image);
		} else {
			selectedFileLabel.setText(R.string.fax_upload_file);
		}

		ImageView imageView = initDialog.findViewById(R.id.imageView);

		String scheme = mUriInfo.getUri().getScheme();

		if ("file".equalsIgnoreCase(scheme)) {
			String filePath = mUriInfo.getUri().getPath();

			if (filePath != null) {
				mSelectedFile = new File(filePath);
				deleteIfNotSubmit = false;
				handlePhotoThumbnail(initDialog, mimeType, mSelectedFile);
			} else {
				// mSelectedFile stays null here, so submit can never be enabled for this dialog.
				Log.e("InitFaxDialog", "chooseImage:scheme is File, but path is null");
			}
		} else if ("content".equalsIgnoreCase(scheme)) {
			// Any scheme other than file or content reaches neither branch, leaving mSelectedFile
			// null.
			deleteIfNotSubmit = true;
			int defaultIcon = FileIconUtil.getMsgIconResourceId(mUriInfo.getName(), mUriInfo.getMimeType());
			imageView.setImageResource(defaultIcon);
			mFileDownloading.setVisibility(View.VISIBLE);
			taskRunner = MyApplication.newTaskRunner();
			LoadFaxFileTask task = new LoadFaxFileTask(context, mUriInfo);
			// The callback shows the thumbnail and re-validates; a null file keeps the downloading
			// label visible, now with the failure text, and submit stays disabled.
			taskRunner.executeAsync(task, file -> {
				this.mSelectedFile = file;
				handlePhotoThumbnail(initDialog, mimeType, file);
				checkSubmitBtn();

				if (mSelectedFile != null) {
					mFileDownloading.setVisibility(View.GONE);
				} else {
					mFileDownloading.setText(context.getString(R.string.common_notice_download_failed));
				}
			});
		}

		TextView fileName = initDialog.findViewById(R.id.fileNameView);
		fileName.setText(mUriInfo.getName());

		TextView fileSizeView = initDialog.findViewById(R.id.fileSizeView);
		// A size of zero or less shows "0 Byte" instead of calling the formatter.
		fileSizeView.setText(getFileSizeText(mUriInfo.getFileSize()));

		// Encoding Setting
		TextView encodingLabel = initDialog.findViewById(R.id.encodingLabel);
		encodingLabel.setText(R.string.fax_upload_encoding);
		Spinner encodingSpans = initDialog.findViewById(R.id.encodingType);

		// The encoding choice is shown only for text/ MIME types; for everything else both views
		// are hidden.
		if (mimeType != null && mimeType.startsWith("text/")) {
			encodingSpans.setVisibility(View.VISIBLE);
			encodingLabel.setVisibility(View.VISIBLE);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
					R.array.fax_encoding_value, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(R.layout.layout_spinner);
			encodingSpans.setAdapter(adapter);
			encodingSpans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Indexes the key array by the position in the displayed value array, so
					// fax_encoding_key and fax_encoding_value must have the same length and order.
					mEncodingType = getResources().getStringArray(R.array.fax_encoding_key)[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					mEncodingType = null;
				}
			});
		} else {
			encodingSpans.setVisibility(View.GONE);
			encodingLabel.setVisibility(View.GONE);
		}

		return initDialog;
	}

	/**
	 * Blank number: disable with no error. Pattern mismatch: show the error, focus it, disable.
	 * Match without a file: disable. Match with a file: enable and return early. For example
	 * "+81,123" passes while "81-123" fails on the '-'. Returns without changes once the fragment
	 * is detached.
	 */
	private void checkSubmitBtn() {
		Context context = getContext();
		if (context == null)
			return;

		String number = mPhoenNumberField.getText().toString();

		if (StringUtils.isNotBlank(number)) {
			// An optional leading '+', then one or more digits or commas; matches() requires the
			// whole input to fit.
			Pattern numPattern = Pattern.compile("^\\+?[0-9,]+");
			if (numPattern.matcher(number).matches()) {
				mPhoenNumberError.setVisibility(View.GONE);
				mPhoenNumberError.setText("");

				if (mSelectedFile != null) {
					enableSubmitBtn();
					return;
				}

			} else {
				mPhoenNumberError.setVisibility(View.VISIBLE);
				mPhoenNumberError.setText(context.getString(R.string.fax_number_format_validation));
				mPhoenNumberError.requestFocus();
			}
		}

		disableSubmitBtn();
	}

	/**
	 * The parameter hides the field of the same name and may be null after a failed load. If no
	 * preview is produced, the view keeps whatever image it had, such as the default icon set for
	 * content: URIs.
	 */
	private void handlePhotoThumbnail(Dialog initDialog, String mimeType, File mSelectedFile) {
		Context context = getContext();

		if (context != null) {
			final ImageView imageView = initDialog.findViewById(R.id.imageView);
			Bitmap preview = null;

			// TIFF is tested before the general image branch, because "image/tiff" also starts
			// with "image/".
			if ("image/tiff".equalsIgnoreCase(mimeType)) {
				preview = AppUtils.genPreviewForTiff(context, mSelectedFile);

				if (preview != null) {
					resizeFaxView(imageView, preview);
					imageView.setImageBitmap(preview);
				}
			} else if (mimeType != null && mimeType.startsWith("image/")) {
				preview = AppUtils.genPreviewPhoto(context, mSelectedFile);

				if (preview != null) {
					resizeFaxView(imageView, preview);
					imageView.setImageBitmap(preview);
				}
			} else {
				imageView.setImageResource(FileIconUtil.getMsgIconResourceId(mUriInfo.getName(), mUriInfo.getMimeType()));
			}
		}
	}

	private void enableSubmitBtn() {
		Context context = getContext();

		if (context != null && mSelectedFile != null) {
			mSubmitBtn.setEnabled(true);
			mSubmitBtn.setTextColor(ContextCompat.getColor(context, R.color.DodgerBlue));
		}
	}

	private void disableSubmitBtn() {
		Context context = getContext();
		if (context == null)
			return;

		mSubmitBtn.setEnabled(false);
		mSubmitBtn.setTextColor(ContextCompat.getColor(context, R.color.LightDarkGray));
	}

	private String getFileSizeText(long size) {
		if (size <= 0)
			return "0 Byte";
		return FileUtil.convertFileSizeDisplay(size);
	}

	/**
	 * Scales the longer side to getPhotoDispSize and the other side in proportion, rounding up; a
	 * square bitmap takes the height branch. With a display size of 300 and a 1200x800 bitmap, the
	 * scale is 0.25, giving 300x200.
	 */
	private void resizeFaxView(View view, Bitmap bitmap) {
		if (bitmap == null)
			return;

		int viewSize = getPhotoDispSize();
		int refWidth = bitmap.getWidth();
		int refHeight = bitmap.getHeight();
		int scaleWidth = 0;
		double scaleHeight = 0;

		// Scale so that the longer side fits the display size
		if (bitmap.getWidth() > bitmap.getHeight()) {
			float scale = (float) viewSize * 1.0f / (float) bitmap.getWidth();
			scaleWidth = (int) Math.ceil(refWidth * scale);
			scaleHeight = Math.ceil(refHeight * scale);
		} else {
			float scale = (float) viewSize * 1.0f / (float) bitmap.getHeight();
			scaleWidth = (int) Math.ceil(refWidth * scale);
			scaleHeight = Math.ceil(refHeight * scale);
		}

		FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(scaleWidth, (int) scaleHeight);
		view.setLayoutParams(imageViewParams);
	}

	/**
	 * Takes the smaller of 1.5 times the thumbnail dimension and half the screen width; a 200px
	 * dimension on a 1080px-wide screen gives min(300, 540) = 300.
	 */
	private int getPhotoDispSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int maxSize = screenWidth / 2;
		// Integer arithmetic multiplies before dividing, so 201 * 3 / 2 gives 301.
		int sugSize = getResources().getDimensionPixelSize(R.dimen.fax_photo_thumbnail_width) * 3 / 2;
		return Math.min(sugSize, maxSize);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancelBtn) {
			dismiss();

			// dismiss() does not count as a cancel, so the button path deletes the file itself;
			// onCancel below covers the back key and touches outside the dialog.
			if (deleteIfNotSubmit) {
				if (mSelectedFile != null) {
					try {
						if (!mSelectedFile.delete()) {
							Log.e("InitFaxDialog", "delete file " + mSelectedFile.getName() + " failed.");
						}
					} catch (Throwable e) {
						Log.e("InitFaxDialog", "ERROR:" + e.getMessage(), e);
					}
				}
			}
		} else if (id == R.id.submitBtn) {
			if (mFnishListener != null) {
				// mEncodingType may be null here. If no listener has been set, the result is
				// dropped but the dialog still closes.
				mFnishListener.finish(new FaxTransferInfo(mSelectedFile, mPhoenNumberField.getText().toString(), mEncodingType));
			}
			dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Applies the same content-only deletion rule for back-key and outside-touch cancels.
		if (deleteIfNotSubmit && mSelectedFile != null && !mSelectedFile.delete()) {
			Log.e("InitFaxDialog", "delete file " + mSelectedFile.getName() + " failed.");
		}
	}

	public void setFinishListener(FinishListener listener) {
		this.mFnishListener = listener;
	}


	public interface FinishListener {
		public void finish(FaxTransferInfo transferItem);
	}
}
