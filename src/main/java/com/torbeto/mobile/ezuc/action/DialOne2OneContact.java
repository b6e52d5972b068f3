package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;

/** Calls an employee back on a number of a call record; siteId is null for the user's own site. */
public class DialOne2OneContact extends BaseDialAction {
    private final String mNumber;
    private final Long mSiteId;
    private final String mJid;

    public DialOne2OneContact(Context ctx, String number, Long siteId, String jid, boolean video) {
        super(ctx, video);
        mNumber = number;
        mSiteId = siteId;
        mJid = jid;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        return extension(mJid, mSiteId, mNumber);
    }
}
