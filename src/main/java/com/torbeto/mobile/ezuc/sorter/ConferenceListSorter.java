package com.torbeto.mobile.ezuc.sorter;

import android.content.Context;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;

import java.text.Collator;
import java.util.Comparator;

/** Conference rooms by name in the app's language. */
public class ConferenceListSorter implements Comparator<LiteConferenceRoom> {
    private final Collator mCollator;

    public ConferenceListSorter(Context ctx) {
        mCollator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(LiteConferenceRoom a, LiteConferenceRoom b) {
        return mCollator.compare(a.getName(), b.getName());
    }
}
