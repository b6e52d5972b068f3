package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ExtenNode;

/** The consult call to a location's extension. */
public class DialLocationLine2 extends DialNode {
    public DialLocationLine2(Context ctx, int purpose, ExtenNode node, boolean video) {
        super(ctx, 1, purpose, node, video);
    }
}
