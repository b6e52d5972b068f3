/*
 * Builds the Delete entry of a fax's menu; the dialog it shows acts only on OK, and Cancel just
 * closes it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.app.AlertDialog;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;

/**
 * After a confirmation, deletes the fax as the list's delete mode does: from the list, the
 * database and, through a remote mark (type 14) kept until it answers, the server.
 */
public class DeleteFaxMenuItem implements FaxDocMenuItem {
    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;

    public DeleteFaxMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
    }

    @Override
    public String getName() {
        return mFaxDocFragment.getString(R.string.common_btn_delete);
    }

    @Override
    public void execute() {
        // The cast requires the fragment to sit in a FaxDocActivity, else it throws
        // ClassCastException; requireActivity throws IllegalStateException when the fragment is
        // detached.
        FaxDocActivity activity = (FaxDocActivity) mFaxDocFragment.requireActivity();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_delete_confirm)
                .setNegativeButton(R.string.common_btn_cancel, null)
                .setPositiveButton(R.string.common_btn_ok, (dialog, which) -> {
                    // The list row and the local record go first. The remote mark is stored before
                    // the server request, so the deletion stays recorded even if the request never
                    // gets an answer.
                    activity.deleteFaxDoc(mFaxDoc.getId());
                    UCDBFaxDoc.deleteFaxDoc(activity, mFaxDoc.getId());
                    UCDBRemoteMark.addRemoteMark(activity, 14, mFaxDoc.getId());
                    activity.getWebAgent().deleteFaxDoc(mFaxDoc.getId());
                })
                .show();
    }
}
