package com.torbeto.mobile.ezuc.fax;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;

/**
 * A fax of the fax list; markDeleted is its check mark in delete mode.
 */
public class FaxDoc extends LiteFaxDoc {
    /** Direction of a fax that this user sends; received faxes have direction 0. */
    public static final int DIRECTION_OUTGOING = 1;
    /** Status of an outgoing fax as the server reports it. */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_FAILED = 3;

    private boolean markDeleted;

    public boolean isMarkDeleted() {
        return markDeleted;
    }

    public void setMarkDeleted(boolean markDeleted) {
        this.markDeleted = markDeleted;
    }

    public boolean canResend() {
        return getDirection() == DIRECTION_OUTGOING && getStatus() == STATUS_FAILED;
    }

    public boolean canCancel() {
        return getDirection() == DIRECTION_OUTGOING && (getStatus() == STATUS_WAITING || getStatus() == STATUS_SENDING);
    }

    /** A fax still on its way is cancelled, not deleted. */
    public boolean canDelete() {
        return !canCancel();
    }
}
