/*
 * Builds a dialog with no title that shows a message passed in through the fragment's arguments,
 * so the text is still there when the fragment is recreated from saved state.
 */
package com.torbeto.mobile.ezuc.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;

/**
 * A spinner with a message while something runs; AppUtils.showWaitingDialog shows it and the
 * caller dismisses it.
 */
public class WaitDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "message";

    /** A null message shows the general "please wait". */
    public static WaitDialogFragment newInstance(String message) {
        WaitDialogFragment fragment = new WaitDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, so only the title bar is dropped.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wait, container, false);
        String message = requireArguments().getString(KEY_MESSAGE);
        // Only a non-null argument replaces the text of R.id.message; otherwise the layout's own
        // text stays.
        if (message != null) {
            ((TextView) view.findViewById(R.id.message)).setText(message);
        }
        return view;
    }
}
