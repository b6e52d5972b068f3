/*
 * Offers an unpin entry for one conversation's long-press menu, keeping the fragment for its label
 * and activity and handing the room to the shared pin routine.
 */
package com.torbeto.mobile.ezuc.contacthistory.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.contacthistory.FragmentContactHistory;

/** Menu action that unpins the room, so it sorts by its last message again. */
public class CancelOnTopMenuItem implements ContactHistoryMenuItem {

    private final FragmentContactHistory mFragment;
    private final ChatRoomInfo mChatRoomInfo;

    public CancelOnTopMenuItem(FragmentContactHistory fragment, ChatRoomInfo chatRoomInfo) {
        mFragment = fragment;
        mChatRoomInfo = chatRoomInfo;
    }

    @Override
    public String getName() {
        return mFragment.getString(R.string.history_cancel_on_top);
    }

    @Override
    public void execute() {
        // Same routine as pinning, with false, so the pin is cleared in the store it was set in.
        OnTopMenuItem.setOnTop(mFragment.getActivity(), mChatRoomInfo, false);
    }
}
