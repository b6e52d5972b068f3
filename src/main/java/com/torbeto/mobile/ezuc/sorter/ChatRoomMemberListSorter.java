package com.torbeto.mobile.ezuc.sorter;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.ChatRoomMember;

import java.text.Collator;
import java.util.Comparator;

/** Admins first, then members on the call, then by shown name in the app's language. */
public class ChatRoomMemberListSorter implements Comparator<ChatRoomMember> {
    private final Collator mCollator;

    public ChatRoomMemberListSorter(Context ctx) {
        mCollator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(ChatRoomMember a, ChatRoomMember b) {
        if (a.isAdmin() != b.isAdmin()) {
            return a.isAdmin() ? -1 : 1;
        }
        if (a.isMeetmeOn() != b.isMeetmeOn()) {
            return a.isMeetmeOn() ? -1 : 1;
        }
        return mCollator.compare(a.getTitle(), b.getTitle());
    }
}
