package com.torbeto.mobile.ezuc.fax;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;

/**
 * A fax of the fax list; markDeleted is its check mark in delete mode.
 */
public class FaxDoc extends LiteFaxDoc {
    private boolean markDeleted;

    public boolean isMarkDeleted() {
        return markDeleted;
    }

    public void setMarkDeleted(boolean markDeleted) {
        this.markDeleted = markDeleted;
    }
}
