package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.FileUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads a bulletin's subject photo (its URL as the server gave it, pointed at the address in
 * use) into the bulletin's photo file, then posts tag 6105 with the bulletin id.
 */
public class GetBulletinSubjectPhotoTask extends BaseTask {
    private final long mBulletinId;
    private final String mUrl;

    public GetBulletinSubjectPhotoTask(Context ctx, long bulletinId, String url) {
        super(ctx);
        mBulletinId = bulletinId;
        mUrl = url;
    }

    @Override
    void runTask() {
        if (mUrl == null || !mUrl.contains("/ucrm")) {
            return;
        }
        if (HttpFetch.download(HttpFetch.rebase(mCtx, mUrl), FileUtil.getBulletinSubjectPhoto(mCtx, mBulletinId)) == 200) {
            EventBus.getDefault().post(new EventBusMessage(6105, mBulletinId));
        }
    }
}
