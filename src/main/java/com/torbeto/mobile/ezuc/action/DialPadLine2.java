package com.torbeto.mobile.ezuc.action;

import android.content.Context;

/** The consult call to a number typed on the call screen's keypad. */
public class DialPadLine2 extends DialPad {
    public DialPadLine2(Context ctx, int purpose, String number, boolean video) {
        super(ctx, 1, purpose, number, null, video);
    }
}
