/*
 * Menu entry that downloads the fax's TIFF when needed and exports it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

import java.io.File;

/** Hands the fax's TIFF to the share sheet. */
public class ExportFaxTiffMenuItem extends FaxFileMenuItem {

    public ExportFaxTiffMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        // FILE_TIFF selects the TIFF for the download and for the label's size, which comes from
        // the fax's getFileSize value.
        super(fragment, doc, FaxUtil.FILE_TIFF, R.string.fax_btn_export_tiff);
    }

    @Override
    void run(FaxDocActivity activity, File file) {
        activity.exportFaxFile(mFaxDoc, file);
    }
}
