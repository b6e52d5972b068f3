/*
 * A menu entry labelled from a string resource; its action hands this fax's phone number to the
 * hosting activity to begin a new fax.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/** Starts a new fax to this fax's number. */
public class NewFaxMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public NewFaxMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.fax_btn_new_fax);
    }

    /**
     * The cast needs the fragment's host to be a FaxDocActivity, and requireActivity throws when
     * the fragment is detached.
     */
    @Override
    public void execute() {
        ((FaxDocActivity) mFaxDocFragment.requireActivity()).newFax(mFaxDoc.getPhoneNumber());
    }
}
