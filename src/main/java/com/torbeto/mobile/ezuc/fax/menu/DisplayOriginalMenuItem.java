/*
 * Menu entry that downloads the fax's original file when needed and opens it.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

import java.io.File;

/** Opens the file the fax was sent from in another app. */
public class DisplayOriginalMenuItem extends FaxFileMenuItem {

    public DisplayOriginalMenuItem(FaxDocFragment fragment, FaxDoc doc) {
        // FILE_ORIGINAL makes FaxFileMenuItem fetch and size the original, whose cached name keeps
        // its own extension.
        super(fragment, doc, FaxUtil.FILE_ORIGINAL, R.string.fax_btn_display_org);
    }

    @Override
    void run(FaxDocActivity activity, File file) {
        activity.openFaxFile(mFaxDoc, file);
    }
}
