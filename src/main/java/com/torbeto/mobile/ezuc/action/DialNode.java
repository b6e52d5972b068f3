package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ExtenNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;

/** Dials a number row of an employee or location: an extension on its site, or another number. */
public class DialNode extends BaseDialAction {
    private final Node mNode;

    public DialNode(Context ctx, Node node, boolean video) {
        this(ctx, 0, 0, node, video);
    }

    protected DialNode(Context ctx, int line, int purpose, Node node, boolean video) {
        super(ctx, line, purpose, video);
        mNode = node;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        if (mNode instanceof ExtenNode exten) {
            return extension(mNode.getJid(), exten.getSiteId(), mNode.getSubText());
        }
        return contact(mNode.getJid(), mNode.getSubText());
    }
}
