package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the personal contacts' photos up to date: after each login and each time the stored
 * personal contacts change (tag 8008) while logged in, the contacts with a photo whose file is missing
 * or older than their photo time are given to PhotoTaskController.
 */
public class PhotoContactCheckController extends ControllerThread {
    private static PhotoContactCheckController sInstance;
    private final Context mCtx;
    /** "id@photoTime" of the photos asked for, so one the server lacks is not asked for again. */
    private final Set<String> mAsked = new HashSet<>();

    private PhotoContactCheckController(Context ctx) {
        super("PhotoContactCheckController", !WebAgent.isStaticConnected());
        mCtx = ctx;
        EventBus.getDefault().register(this);
        start();
    }

    public static synchronized PhotoContactCheckController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoContactCheckController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void stopInstance() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public static synchronized void suspendInstance(boolean suspend) {
        if (sInstance != null) {
            sInstance.setSuspended(suspend);
        }
    }

    @Subscribe
    public void onMessage(EventBusMessage event) {
        if (event.getTag() == 8008) {
            wake();
        }
    }

    @Override
    void work() {
        if (!WebAgent.isLogin) {
            return;
        }
        PhotoTaskController photos = PhotoTaskController.getInstance(mCtx);
        for (LiteMyContact contact : UCDBExternalContact.getPhotoContacts(mCtx)) {
            File file = PhotoTaskController.getPersonalContactPhotoFile(mCtx, contact.getId());
            String key = contact.getId() + "@" + contact.getPersonalPhotoTimestamp();
            if ((!file.exists() || file.lastModified() < contact.getPersonalPhotoTimestamp()) && mAsked.add(key)) {
                photos.fetchPersonalContactPhoto(contact.getId());
            }
        }
    }
}
