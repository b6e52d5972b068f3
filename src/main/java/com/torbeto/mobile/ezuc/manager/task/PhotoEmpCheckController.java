package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.db.UCDBContact;

import java.io.File;

/**
 * Keeps the employees' photos up to date: after each login and each time stored employees change
 * (tag 8001) while logged in, the employees with a photo whose file is missing or older than
 * their photo time are given to PhotoTaskController.
 */
public class PhotoEmpCheckController extends PhotoCheckController {
    private static PhotoEmpCheckController sInstance;

    private PhotoEmpCheckController(Context ctx) {
        super("PhotoEmpCheckController", ctx, 8001);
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

    @Override
    void check(PhotoTaskController photos) {
        for (LiteContact contact : UCDBContact.getPhotoContacts(mCtx)) {
            File file = PhotoTaskController.getEmployeePhotoFile(mCtx, contact.getId());
            if (needsFetch(file, contact.getId(), contact.getPersonalPhotoTimestamp())) {
                photos.fetchEmployeePhoto(contact);
            }
        }
    }
}
