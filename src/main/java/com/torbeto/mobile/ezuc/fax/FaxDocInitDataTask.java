package com.torbeto.mobile.ezuc.fax;

import android.content.Context;

import java.util.concurrent.Callable;

/** The first page of the list: the newest faxes of the option that match the search key. */
public class FaxDocInitDataTask implements Callable<FaxDocMsgData> {
    private final Context mCtx;
    private final int mOption;
    private final String mSearchKey;

    public FaxDocInitDataTask(Context ctx, int option, String searchKey) {
        mCtx = ctx.getApplicationContext();
        mOption = option;
        mSearchKey = searchKey;
    }

    @Override
    public FaxDocMsgData call() {
        return new FaxDocMsgData(FaxUtil.queryFaxDocs(mCtx, mOption, mSearchKey, null, 0, FaxUtil.PAGE_SIZE), false);
    }
}
