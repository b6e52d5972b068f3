package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ActionNode;

/** The consult call to an employee's mobile or home number. */
public class DialEmpOutboundNumberLine2 extends DialNode {
    public DialEmpOutboundNumberLine2(Context ctx, int purpose, ActionNode node, boolean video) {
        super(ctx, 1, purpose, node, video);
    }
}
