/*
 * A fax menu entry that puts the fax's phone number on the system clipboard as plain text.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/** Copies the fax's number to the clipboard. */
public class CopyNumberMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public CopyNumberMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.history_copy_number);
    }

    @Override
    public void execute() {
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // execute must run while it is attached. The clip's label is only a description; the
        // copied text is the number alone.
        ClipboardManager clipboard = (ClipboardManager) mFaxDocFragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Copy phone number", mFaxDoc.getPhoneNumber()));
    }
}
