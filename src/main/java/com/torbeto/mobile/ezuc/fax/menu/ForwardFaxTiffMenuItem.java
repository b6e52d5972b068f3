/*
 * Ties the forward flow to the TIFF file kind and its button label, and passes the picker launcher
 * through unchanged to the shared parent.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.fax.FaxUtil;

/** Forwards the fax's TIFF to chat contacts. */
public class ForwardFaxTiffMenuItem extends ForwardFaxFileMenuItem {

    /**
     * Only the kind and the label differ from the PDF variant.
     */
    public ForwardFaxTiffMenuItem(FaxDocFragment fragment, FaxDoc doc, ActivityResultLauncher<Intent> launcher) {
        super(fragment, doc, FaxUtil.FILE_TIFF, R.string.fax_btn_forward_tiff, launcher);
    }
}
