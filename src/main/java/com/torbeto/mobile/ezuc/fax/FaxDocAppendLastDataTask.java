/*
 * Builds an appending batch from a query with no row limit, so the result may be larger than one
 * page.
 */
package com.torbeto.mobile.ezuc.fax;

import android.content.Context;

import java.util.concurrent.Callable;

/** Every fax newer than the loaded ones (id above endFaxDocId), so none is skipped. */
public class FaxDocAppendLastDataTask implements Callable<FaxDocMsgData> {
    private final Context mCtx;
    private final int mOption;
    private final String mSearchKey;
    private final long mEndFaxDocId;

    public FaxDocAppendLastDataTask(Context ctx, int option, String searchKey, long endFaxDocId) {
        // Only the application context is kept, so the task holds no activity while it waits or
        // runs.
        mCtx = ctx.getApplicationContext();
        mOption = option;
        mSearchKey = searchKey;
        mEndFaxDocId = endFaxDocId;
    }

    @Override
    public FaxDocMsgData call() {
        return new FaxDocMsgData(FaxUtil.queryFaxDocs(mCtx, mOption, mSearchKey, "id>?", mEndFaxDocId, -1), true);
    }
}
