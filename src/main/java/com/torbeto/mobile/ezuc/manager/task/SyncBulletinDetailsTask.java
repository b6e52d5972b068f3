package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;

/**
 * Asks for the body of each stored bulletin that has none yet (bulletin.getBulletinInfo); each
 * reply stores it and fetches its subject photo.
 */
public class SyncBulletinDetailsTask extends BaseTask {

    public SyncBulletinDetailsTask(Context ctx) {
        super(ctx);
    }

    @Override
    void runTask() {
        WebAgent webAgent = WebAgent.getInstance(mCtx);
        for (long bulletinId : UCDBBulletin.getBulletinIdsWithoutDetail(mCtx)) {
            if (isInterrupted()) {
                return;
            }
            webAgent.getBulletinInfo(bulletinId);
        }
    }
}
