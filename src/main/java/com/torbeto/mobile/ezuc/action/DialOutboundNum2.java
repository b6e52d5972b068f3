package com.torbeto.mobile.ezuc.action;

import android.content.Context;

import com.torbeto.mobile.ezuc.util.PhoneNoUtil;

/** Calls an outside number again, as a call record gives it. */
public class DialOutboundNum2 extends DialOutboundNum {
    public DialOutboundNum2(Context ctx, String number, boolean video) {
        super(ctx, PhoneNoUtil.cleanPhoneNo(number) + "@phonenumber", video);
    }
}
