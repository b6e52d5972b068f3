package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;

/** Calls a number of a contact of the phone's own address book; without a name it is looked up. */
public class DialMobileContact extends BaseDialAction {
    private final String mNumber;
    private final String mJid;
    private final String mName;

    public DialMobileContact(Context ctx, String number, String jid, boolean video) {
        this(ctx, 0, 0, number, jid, null, video);
    }

    protected DialMobileContact(Context ctx, int line, int purpose, String number, String jid, String name, boolean video) {
        super(ctx, line, purpose, video);
        mNumber = number;
        mJid = jid;
        mName = name;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        // number() cleans the raw number and returns null when nothing is left, which leads to the
        // toast and reject.
        PhoneLineInfo lineInfo = number(LineInfoType.MOBILE_CONTACT, mJid, mNumber);
        if (lineInfo != null) {
            // A name passed in always wins; only a null name triggers the device address book
            // lookup by the id trimmed from the jid.
            lineInfo.setName1(mName != null ? mName : MobileAddressBookUtil.getName(mCtx, JidUtil.trimMobileContactId(mJid)));
        }
        return lineInfo;
    }
}
