/*
 * Builds a warning dialog with one OK button and no click listener, so tapping OK only dismisses
 * it.
 */
package com.torbeto.mobile.ezuc.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;

/** Tells the user that their own contact could not be found. */
public class DialogFragmentAccoutError extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.common_title_warning)
                .setMessage(R.string.abook_notice_account_invalid)
                .setPositiveButton(R.string.common_btn_ok, null)
                .create();
    }
}
