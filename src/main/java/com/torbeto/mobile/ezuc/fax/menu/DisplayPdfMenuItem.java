/*
 * Menu entry that downloads the fax's PDF when needed and opens it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

import java.io.File;

/** Opens the fax's PDF in another app. */
public class DisplayPdfMenuItem extends FaxFileMenuItem {

    public DisplayPdfMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        super(fragment, doc, FaxUtil.FILE_PDF, R.string.fax_btn_display_pdf);
    }

    @Override
    void run(FaxDocActivity activity, File file) {
        // Called from FaxFileMenuItem.execute through downloadAndRun with the file it hands back;
        // the activity opens that file.
        activity.openFaxFile(mFaxDoc, file);
    }
}
