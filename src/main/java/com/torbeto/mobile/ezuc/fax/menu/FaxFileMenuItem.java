package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.io.File;

/**
 * A menu item that works on one of a fax's files (FaxUtil.FILE_*), downloaded first when needed.
 * Its label gets the original's extension as argument, followed by the file's size.
 */
abstract class FaxFileMenuItem implements FaxDocMenuItem {
    final FaxDocFragment mFaxDocFragment;
    final FaxDoc mFaxDoc;
    private final String mKind;
    private final int mLabelId;

    FaxFileMenuItem(FaxDocFragment fragment, FaxDoc doc, String kind, int labelId) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
        mKind = kind;
        mLabelId = labelId;
    }

    @Override
    public String getName() {
        String ext = FileUtil.getFileExtension(mFaxDoc.getOriginalFileName()).toUpperCase();
        return mFaxDocFragment.getString(mLabelId, ext) + " " + FileUtil.convertFileSizeDisplay(FaxUtil.getFileSize(mFaxDoc, mKind));
    }

    @Override
    public void execute() {
        FaxDocActivity activity = (FaxDocActivity) mFaxDocFragment.getActivity();
        activity.downloadAndRun(mFaxDoc, mKind, (faxDoc, file) -> run(activity, file));
    }

    abstract void run(FaxDocActivity activity, File file);
}
