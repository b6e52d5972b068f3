package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ExtenNode;

/** The consult call to an employee's extension. */
public class DialEmpLine2 extends DialNode {
    public DialEmpLine2(Context ctx, int purpose, ExtenNode node, boolean video) {
        super(ctx, 1, purpose, node, video);
    }
}
