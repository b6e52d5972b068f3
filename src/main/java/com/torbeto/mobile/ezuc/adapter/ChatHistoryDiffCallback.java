/*
 * Feeds DiffUtil for a list that mixes section headers, footers, room rows and message rows as
 * plain Objects. Two rows are the same item when they share a class and then the same section
 * type, or the same room id, which content() puts first. Their contents match when the whole list
 * from content() is equal element by element.
 */
package com.torbeto.mobile.ezuc.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.torbeto.mobile.ezuc.bean.ChatMsgSearch;
import com.torbeto.mobile.ezuc.bean.ChatRoomSearch;
import com.torbeto.mobile.ezuc.bean.ContactHistoryFooter;
import com.torbeto.mobile.ezuc.bean.ContactHistoryHeader;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Compares two row lists of ChatHistoryAdapter: a header or footer is the same row as one of its
 * section, a room row the same as one of its room, and a row is unchanged when everything it shows
 * is.
 */
class ChatHistoryDiffCallback extends DiffUtil.Callback {
    private final List<Object> mOldList;
    private final List<Object> mNewList;

    ChatHistoryDiffCallback(List<Object> oldList, List<Object> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object a = mOldList.get(oldItemPosition);
        Object b = mNewList.get(newItemPosition);
        // Rows of different classes never match, so the casts of b below always fit a's class.
        if (a.getClass() != b.getClass()) {
            return false;
        }
        // Headers are matched by type, not title, so a changed title counts as a content change of
        // the same row.
        if (a instanceof ContactHistoryHeader) {
            return ((ContactHistoryHeader) a).getType() == ((ContactHistoryHeader) b).getType();
        }
        if (a instanceof ContactHistoryFooter) {
            return ((ContactHistoryFooter) a).getType() == ((ContactHistoryFooter) b).getType();
        }
        // Room and message rows are matched on the room id alone; Objects.equals also treats two
        // null ids as the same.
        return Objects.equals(content(a).get(0), content(b).get(0));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // List.equals compares each shown field, so a change such as an unread count going from 2
        // to 3 makes DiffUtil rebind the row.
        return content(mOldList.get(oldItemPosition)).equals(content(mNewList.get(newItemPosition)));
    }

    /** What a row shows, its room id first. */
    private static List<Object> content(Object o) {
        if (o instanceof ContactHistoryHeader) {
            return Arrays.asList(((ContactHistoryHeader) o).getTitle());
        }
        // A footer's content is only its type, so a footer that matched as the same item is never
        // reported as changed.
        if (o instanceof ContactHistoryFooter) {
            return Arrays.asList(((ContactHistoryFooter) o).getType());
        }
        if (o instanceof ChatRoomSearch) {
            ChatRoomSearch r = (ChatRoomSearch) o;
            return Arrays.asList(r.getChatRoomInfo().getChatRoomId(), r.getChatRoomInfo().isOnTop(), r.isTop(), r.isBottom(),
                    r.getTitle(), r.getPhotoTime(), r.getStatus(), r.getRoomNo(), r.getConfRoomUserCount(), r.getParticipants(),
                    r.getUnread(), r.getHasMeCount(), r.getPendingText(), r.getLastMsgTimeDisp(), r.getLastMsgContent(),
                    r.getLastMsgOwnerName());
        }
        // Any row that is not a header, footer or room row is cast to ChatMsgSearch, so any other
        // type in the list throws a ClassCastException.
        ChatMsgSearch m = (ChatMsgSearch) o;
        return Arrays.asList(m.getChatRoomInfo().getChatRoomId(), m.getChatRoomInfo().getSearchCount(), m.isTop(), m.isBottom(),
                m.getTitle(), m.getPhotoTime(), m.getRoomNo(), m.getConfRoomUserCount(), m.getParticipants());
    }
}
