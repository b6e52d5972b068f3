/*
 * Menu entry that downloads the fax's original file when needed and exports it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

import java.io.File;

/** Hands the file the fax was sent from to the share sheet. */
public class ExportFaxOriginalMenuItem extends FaxFileMenuItem {

    public ExportFaxOriginalMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        // FILE_ORIGINAL picks the original for download and label; its cached copy keeps the
        // original extension, so it is exported with its own file type.
        super(fragment, doc, FaxUtil.FILE_ORIGINAL, R.string.fax_btn_export_org);
    }

    @Override
    void run(FaxDocActivity activity, File file) {
        activity.exportFaxFile(mFaxDoc, file);
    }
}
