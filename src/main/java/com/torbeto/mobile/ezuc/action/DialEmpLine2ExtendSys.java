package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ExtendedSysNode;

/** The consult call to an employee's number on an extended phone system. */
public class DialEmpLine2ExtendSys extends DialNode {
    public DialEmpLine2ExtendSys(Context ctx, int purpose, ExtendedSysNode node, boolean video) {
        super(ctx, 1, purpose, node, video);
    }
}
