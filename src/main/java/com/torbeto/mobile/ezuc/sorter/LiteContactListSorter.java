package com.torbeto.mobile.ezuc.sorter;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;

import java.text.Collator;
import java.util.Comparator;

/** Contacts by the name the address book shows (ContactManager.getContactDispName), in the app's language. */
public class LiteContactListSorter implements Comparator<LiteContact> {
    private final Context mCtx;
    private final Collator mCollator;

    public LiteContactListSorter(Context ctx) {
        mCtx = ctx;
        mCollator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(LiteContact a, LiteContact b) {
        return mCollator.compare(ContactManager.getContactDispName(mCtx, a), ContactManager.getContactDispName(mCtx, b));
    }
}
