/*
 * Ties the forward flow to the PDF file kind and its button label, and passes the picker launcher
 * through unchanged to the shared parent.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

/** Forwards the fax's PDF to chat contacts. */
public class ForwardFaxPdfMenuItem extends ForwardFaxFileMenuItem {

    /**
     * Only the kind and the label differ from the TIFF variant.
     */
    public ForwardFaxPdfMenuItem(FaxDocFragment fragment, FaxDoc doc, ActivityResultLauncher<Intent> launcher) {
        super(fragment, doc, FaxUtil.FILE_PDF, R.string.fax_btn_forward_pdf, launcher);
    }
}
