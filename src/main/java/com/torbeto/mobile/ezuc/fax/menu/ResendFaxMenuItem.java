package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/** Asks the server to send a failed fax again; its new status comes with the next fax sync. */
public class ResendFaxMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public ResendFaxMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.fax_btn_resend);
    }

    @Override
    public void execute() {
        mFaxDocFragment.getWebAgent().resendFaxDoc(mFaxDoc.getId());
    }
}
