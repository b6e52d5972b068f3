package com.torbeto.mobile.ezuc.action;

import android.app.Activity;
import android.content.Intent;

import com.torbeto.mobile.ezuc.addressbook.PhoneAddressBookActivity;

/** Opens the phone's own address book once the contacts may be read. */
public class ShowMobilePhoneContactAction implements PermissionAction {
    private final Activity mAct;

    public ShowMobilePhoneContactAction(Activity act) {
        mAct = act;
    }

    @Override
    public void execute() {
        mAct.startActivity(new Intent(mAct, PhoneAddressBookActivity.class));
    }

    /** Refused: the address book opens all the same and warns that it can't read the contacts. */
    @Override
    public void reject() {
        execute();
    }
}
