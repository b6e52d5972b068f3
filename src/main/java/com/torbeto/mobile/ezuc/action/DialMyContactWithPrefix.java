package com.torbeto.mobile.ezuc.action;

import android.content.Context;

/** Calls one of the user's own contacts again on the number a call record gives, prefix included. */
public class DialMyContactWithPrefix extends DialMyContact {
    public DialMyContactWithPrefix(Context ctx, String number, String jid, boolean video) {
        super(ctx, number, jid, video);
    }
}
