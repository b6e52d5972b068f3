/*
 * Menu entry that downloads the fax's TIFF when needed and opens it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

import java.io.File;

/** Opens the fax's TIFF in another app. */
public class DisplayTiffMenuItem extends FaxFileMenuItem {

    public DisplayTiffMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        // FILE_TIFF selects the TIFF for the download and for the label's size, which comes from
        // the fax's getFileSize value.
        super(fragment, doc, FaxUtil.FILE_TIFF, R.string.fax_btn_display_tiff);
    }

    @Override
    void run(FaxDocActivity activity, File file) {
        activity.openFaxFile(mFaxDoc, file);
    }
}
