package com.torbeto.mobile.ezuc.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.addressbook.PhoneAddressBookActivity;
import com.torbeto.mobile.ezuc.contact.ImportContactTask;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Once the contacts may be read, imports the phone's contacts into the user's own contacts
 * (ImportContactTask) and then has the contact list reload (tag 8007).
 */
public class ShowImportContactAction implements PermissionAction {
    private final Activity mAct;

    public ShowImportContactAction(Activity act) {
        mAct = act;
    }

    @Override
    public void execute() {
        Context ctx = mAct.getApplicationContext();
        MyApplication.newTaskRunner().executeAsync(() -> {
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            try (Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    ids.add(c.getString(0));
                    names.add(c.getString(1));
                }
            }
            return new ImportContactTask(ctx, ids.toArray(new String[0]), names.toArray(new String[0])).call();
        }, count -> EventBus.getDefault().post(new EventBusMessage(8007)));
    }

    /** Refused: the phone's address book opens and warns that it can't read the contacts. */
    @Override
    public void reject() {
        mAct.startActivity(new Intent(mAct, PhoneAddressBookActivity.class));
    }
}
