package com.torbeto.mobile.ezuc.fax;

import java.util.List;

/** One batch of faxes for the list; append tells a batch that adds to the loaded ones. */
public class FaxDocMsgData {
    private final List<FaxDoc> mFaxDocList;
    private final boolean mAppend;

    public FaxDocMsgData(List<FaxDoc> faxDocList, boolean append) {
        mFaxDocList = faxDocList;
        mAppend = append;
    }

    public List<FaxDoc> getFaxDocList() {
        return mFaxDocList;
    }

    public boolean isAppend() {
        return mAppend;
    }
}
