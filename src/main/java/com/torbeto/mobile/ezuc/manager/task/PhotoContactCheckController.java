package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;

import java.io.File;

/**
 * Keeps the personal contacts' photos up to date: after each login and each time the stored
 * personal contacts change (tag 8008) while logged in, the contacts with a photo whose file is missing
 * or older than their photo time are given to PhotoTaskController.
 */
public class PhotoContactCheckController extends PhotoCheckController {
    private static PhotoContactCheckController sInstance;

    private PhotoContactCheckController(Context ctx) {
        super("PhotoContactCheckController", ctx, 8008);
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

    @Override
    void check(PhotoTaskController photos) {
        for (LiteMyContact contact : UCDBExternalContact.getPhotoContacts(mCtx)) {
            File file = PhotoTaskController.getPersonalContactPhotoFile(mCtx, contact.getId());
            if (needsFetch(file, contact.getId(), contact.getPersonalPhotoTimestamp())) {
                photos.fetchPersonalContactPhoto(contact.getId());
            }
        }
    }
}
