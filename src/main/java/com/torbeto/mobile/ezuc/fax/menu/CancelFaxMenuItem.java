package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/** Asks the server to stop a fax still waiting or sending; its new status comes with the next fax sync. */
public class CancelFaxMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public CancelFaxMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.fax_btn_cancel);
    }

    @Override
    public void execute() {
        mFaxDocFragment.getWebAgent().cancelFaxDoc(mFaxDoc.getId());
    }
}
