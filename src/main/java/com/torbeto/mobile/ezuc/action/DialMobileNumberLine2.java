package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.Node;

/** The consult call to a number of a phone address book contact. */
public class DialMobileNumberLine2 extends DialMobileContact {
    public DialMobileNumberLine2(Context ctx, int purpose, Node node, String name, boolean video) {
        super(ctx, 1, purpose, node.getSubText(), node.getJid(), name, video);
    }
}
