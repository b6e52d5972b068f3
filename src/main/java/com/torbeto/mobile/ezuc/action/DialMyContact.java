package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.JidUtil;

/** Calls a number of one of the user's own contacts ("&lt;id&gt;@externalcontact"). */
public class DialMyContact extends BaseDialAction {
    private final String mNumber;
    private final String mJid;

    public DialMyContact(Context ctx, String number, String jid, boolean video) {
        this(ctx, 0, 0, number, jid, video);
    }

    protected DialMyContact(Context ctx, int line, int purpose, String number, String jid, boolean video) {
        super(ctx, line, purpose, video);
        mNumber = number;
        mJid = jid;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        PhoneLineInfo lineInfo = number(LineInfoType.MY_CONTACT, mJid, mNumber);
        // The id and name are set only when cleaning left a number; otherwise null goes back and
        // nothing is dialled.
        if (lineInfo != null) {
            long contactId = JidUtil.trimExternalContactId(mJid);
            lineInfo.setContactId(contactId);
            LiteMyContact contact = ContactManager.getExternalContact(mCtx, contactId);
            // When no stored contact matches the id, the call still goes out with the id and
            // number but without a name.
            if (contact != null) {
                lineInfo.setName1(contact.getName());
            }
        }
        return lineInfo;
    }
}
