/*
 * Builds an appending batch of at most FaxUtil.PAGE_SIZE (20) faxes, ordered highest id first,
 * which fits below the oldest loaded fax.
 */
package com.torbeto.mobile.ezuc.fax;

import android.content.Context;

import java.util.concurrent.Callable;

/** The next page of older faxes (id below startFaxDocId). */
public class FaxDocAppendPrevDataTask implements Callable<FaxDocMsgData> {
    private final Context mCtx;
    private final int mOption;
    private final String mSearchKey;
    private final long mStartFaxDocId;

    public FaxDocAppendPrevDataTask(Context ctx, int option, String searchKey, long startFaxDocId) {
        // Only the application context is kept, so the task holds no activity while it waits or
        // runs.
        mCtx = ctx.getApplicationContext();
        mOption = option;
        mSearchKey = searchKey;
        mStartFaxDocId = startFaxDocId;
    }

    @Override
    public FaxDocMsgData call() {
        return new FaxDocMsgData(FaxUtil.queryFaxDocs(mCtx, mOption, mSearchKey, "id<?", mStartFaxDocId, FaxUtil.PAGE_SIZE), true);
    }
}
