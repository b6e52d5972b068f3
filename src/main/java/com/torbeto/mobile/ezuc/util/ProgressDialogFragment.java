package com.torbeto.mobile.ezuc.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;

/**
 * A 0-100 progress bar under a title, for downloads. Its cancel button calls the cancel listener,
 * which decides whether to dismiss.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";

    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener mCancelListener;
    private ProgressBar mProgress;
    private TextView mPercent;
    private int mValue;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(String title) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        setArguments(args);
    }

    public void setCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(getArguments() == null ? null : getArguments().getString(KEY_TITLE));
        mProgress = view.findViewById(R.id.progress);
        mPercent = view.findViewById(R.id.percent);
        view.findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        });
        updateProgress(mValue);
        return view;
    }

    /** Kept until the view exists, so progress that comes before it is not lost. */
    public void updateProgress(int percent) {
        mValue = percent;
        if (mProgress != null) {
            mProgress.setProgress(percent);
            mPercent.setText(percent + "%");
        }
    }
}
