package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Fetches the company's logo (GET /ucrm/tenant/showPhoto; 404 when the company has none) into the
 * file PhotoCache shows it from, stores its photo time and posts 2018 so company views refresh.
 */
public class GetLogoTask extends BaseTask {
    private final long mPhotoTime;

    public GetLogoTask(Context ctx, long photoTime) {
        super(ctx);
        mPhotoTime = photoTime;
    }

    @Override
    void runTask() {
        File file = FileUtil.getUserFile(mCtx, "photo", "company_logo");
        int code = HttpFetch.download(HttpFetch.serverUrl(mCtx, "/ucrm/tenant/showPhoto"), file);
        if (code == 404) {
            file.delete();
        }
        if (code == 200 || code == 404) {
            PreferencesUtil.setTenantPhotoTime(mCtx, mPhotoTime);
            EventBus.getDefault().post(new EventBusMessage(2018));
        }
    }
}
