package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;

/** Dials a number typed on a keypad or handed over by another app; PhoneAgent finds whose it is. */
public class DialPad extends BaseDialAction {
    private final String mNumber;
    private final String mLinkId;

    public DialPad(Context ctx, String number, String linkId, boolean video) {
        this(ctx, 0, 0, number, linkId, video);
    }

    protected DialPad(Context ctx, int line, int purpose, String number, String linkId, boolean video) {
        super(ctx, line, purpose, video);
        mNumber = number;
        mLinkId = linkId;
    }

    @Override
    protected PhoneLineInfo getLineInfo() {
        PhoneLineInfo lineInfo = number(LineInfoType.NONE, null, mNumber);
        if (lineInfo != null) {
            lineInfo.setLinkId(mLinkId);
        }
        return lineInfo;
    }
}
