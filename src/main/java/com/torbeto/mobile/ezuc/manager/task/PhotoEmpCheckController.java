package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the employees' photos up to date: after each login and each time stored employees change
 * (tag 8001) while logged in, the employees with a photo whose file is missing or older than
 * their photo time are given to PhotoTaskController.
 */
public class PhotoEmpCheckController extends ControllerThread {
    private static PhotoEmpCheckController sInstance;
    private final Context mCtx;
    /** "id@photoTime" of the photos asked for, so one the server lacks is not asked for again. */
    private final Set<String> mAsked = new HashSet<>();

    private PhotoEmpCheckController(Context ctx) {
        super("PhotoEmpCheckController", !WebAgent.isStaticConnected());
        mCtx = ctx;
        EventBus.getDefault().register(this);
        start();
    }

    public static synchronized PhotoEmpCheckController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoEmpCheckController(context.getApplicationContext());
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
        if (event.getTag() == 8001) {
            wake();
        }
    }

    @Override
    void work() {
        if (!WebAgent.isLogin) {
            return;
        }
        PhotoTaskController photos = PhotoTaskController.getInstance(mCtx);
        for (LiteContact contact : UCDBContact.getPhotoContacts(mCtx)) {
            File file = PhotoTaskController.getEmployeePhotoFile(mCtx, contact.getId());
            String key = contact.getId() + "@" + contact.getPersonalPhotoTimestamp();
            if ((!file.exists() || file.lastModified() < contact.getPersonalPhotoTimestamp()) && mAsked.add(key)) {
                photos.fetchEmployeePhoto(contact);
            }
        }
    }
}
