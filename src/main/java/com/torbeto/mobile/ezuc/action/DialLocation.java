/*
 * Finds the location's contact, collects its extension rows and dials the first one through
 * extension(), which puts another site's prefix in front of it.
 */
package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.bean.ExtenNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;

import java.util.ArrayList;
import java.util.List;

/** Calls a location (a public phone) on its first extension. */
public class DialLocation extends BaseDialAction {
    private final String mJid;

    public DialLocation(Context ctx, String jid, boolean video) {
        super(ctx, video);
        mJid = jid;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        LiteContact location = ContactManager.getContact(mCtx, mJid);
        // An unknown jid gives null, so execute shows the no-number toast and rejects.
        if (location == null) {
            return null;
        }
        List<Node> extensions = new ArrayList<>();
        LiteContactHelper.addExtNoByContact(mCtx, extensions, false, location);
        // A location with no extension row also gives null and is never dialled.
        if (extensions.isEmpty()) {
            return null;
        }
        // The first row must be an ExtenNode, or the cast throws a ClassCastException.
        ExtenNode exten = (ExtenNode) extensions.get(0);
        return extension(mJid, exten.getSiteId(), exten.getSubText());
    }
}
