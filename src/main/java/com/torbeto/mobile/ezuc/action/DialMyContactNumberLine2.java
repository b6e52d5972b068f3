package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.Node;

/** The consult call to a number of one of the user's own contacts. */
public class DialMyContactNumberLine2 extends DialMyContact {
    public DialMyContactNumberLine2(Context ctx, int purpose, Node node, boolean video) {
        super(ctx, 1, purpose, node.getSubText(), node.getJid(), video);
    }
}
