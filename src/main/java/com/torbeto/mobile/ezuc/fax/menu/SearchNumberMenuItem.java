/*
 * A menu entry labelled from a string resource; its action passes this fax's phone number to the
 * hosting activity's number search.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/** Narrows the list to the faxes of this fax's number. */
public class SearchNumberMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public SearchNumberMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.fax_btn_search_number);
    }

    /**
     * The cast needs the fragment's host to be a FaxDocActivity, and requireActivity throws when
     * the fragment is detached.
     */
    @Override
    public void execute() {
        ((FaxDocActivity) mFaxDocFragment.requireActivity()).searchNumber(mFaxDoc.getPhoneNumber());
    }
}
