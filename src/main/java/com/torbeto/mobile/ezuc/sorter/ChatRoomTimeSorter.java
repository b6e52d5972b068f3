package com.torbeto.mobile.ezuc.sorter;

import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;

import java.util.Comparator;

/** Pinned rooms first, then the room with the newest message first. */
public class ChatRoomTimeSorter implements Comparator<ChatRoomInfo> {

    @Override
    public int compare(ChatRoomInfo a, ChatRoomInfo b) {
        if (a.isOnTop() != b.isOnTop()) {
            return a.isOnTop() ? -1 : 1;
        }
        return Long.compare(b.getLastMsgTime(), a.getLastMsgTime());
    }
}
