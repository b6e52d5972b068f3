package com.torbeto.mobile.ezuc.fax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;

/** Asks before the marked faxes are deleted; OK deletes them and leaves delete mode. */
public class FaxDocDeleteConfirmAll extends DialogFragment {
    private FaxDocFragment mFaxDocFragment;

    public void setFaxDocFragment(FaxDocFragment faxDocFragment) {
        mFaxDocFragment = faxDocFragment;
    }

    /** A dialog brought back after recreation has no list to act on, so its OK does nothing. */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.common_delete_confirm)
                .setNegativeButton(R.string.common_btn_cancel, null)
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    if (mFaxDocFragment != null) {
                        mFaxDocFragment.doDeleteList();
                        mFaxDocFragment.switchMode(false);
                    }
                })
                .create();
    }
}
