/*
 * Dials an outside number as a TRUNK line, taking the number back out of the jid with
 * JidUtil.convertKey.
 */
package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.util.JidUtil;

/** Calls an outside number out through the trunk; the jid is "&lt;number&gt;@phonenumber". */
public class DialOutboundNum extends BaseDialAction {
    private final String mJid;

    public DialOutboundNum(Context ctx, String jid, boolean video) {
        super(ctx, video);
        mJid = jid;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        // Returns null when cleaning leaves nothing, which leads to the toast and reject.
        return number(LineInfoType.TRUNK, mJid, JidUtil.convertKey(mJid));
    }
}
