package com.torbeto.mobile.ezuc.sorter;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;

import java.text.Collator;
import java.util.Comparator;

/** Contacts by name in the app's language. */
public class LiteContactListSorter implements Comparator<LiteContact> {
    private final Collator mCollator;

    public LiteContactListSorter(Context ctx) {
        mCollator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(LiteContact a, LiteContact b) {
        return mCollator.compare(a.getName(), b.getName());
    }
}
