package com.torbeto.mobile.ezuc.action;

import android.content.Context;

/** Calls a number of a phone address book contact whose name is known. */
public class DialMobileContact2 extends DialMobileContact {
    public DialMobileContact2(Context ctx, String number, String jid, String name, boolean video) {
        super(ctx, 0, 0, number, jid, name, video);
    }
}
