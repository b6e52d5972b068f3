/*
 * Copies a chat room's dialable number to the system clipboard from the contact-history menu. For
 * type 3 rooms the room id itself is copied, or the part after the "_@@_" separator. For type 1 or
 * 2 rooms the conference room is looked up in the local database and its room number is prefixed
 * with the meetme prefix.
 */
package com.torbeto.mobile.ezuc.contacthistory.menu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.contacthistory.FragmentContactHistory;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;

public class CopyNumberMenuItem implements ContactHistoryMenuItem {

    private final FragmentContactHistory mFragment;
    private final ChatRoomInfo mChatRoomInfo;

    public CopyNumberMenuItem(FragmentContactHistory fragment, ChatRoomInfo chatRoomInfo) {
        mFragment = fragment;
        mChatRoomInfo = chatRoomInfo;
    }

    @Override
    public String getName() {
        return mFragment.getString(R.string.history_copy_number);
    }

    @Override
    public void execute() {
        Activity activity = mFragment.getActivity();

        // Stays empty for any other room type, or when no conference room is stored, so an empty
        // string is then copied.
        String toClipboard = "";
        if(mChatRoomInfo.getType() == 3) {
            // the number follows the "_@@_" separator when present
            toClipboard =
                    mChatRoomInfo.getChatRoomId().contains("_@@_") ?
                            mChatRoomInfo.getChatRoomId().split("_@@_")[1] : mChatRoomInfo.getChatRoomId();
        } else if(mChatRoomInfo.getType() == 1 || mChatRoomInfo.getType() == 2) {
            // The activity serves as the Context for both the database lookup and the prefix
            // lookup.
            LiteConferenceRoom liteConferenceRoom = UCDBConf.getConfRoomByChatRoomId(activity, mChatRoomInfo.getChatRoomId());

            if(liteConferenceRoom != null) {
                // Plain string concatenation, so a prefix of 8 and room number 500 give 8500.
                String inviteId = OutboundPrefixManager.getMeetmePrefix(activity) + liteConferenceRoom.getRoomNo();

                toClipboard = inviteId;
            }
        }

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label describes the clip and is not part of the pasted text.
        ClipData clip = ClipData.newPlainText("Copy phone number", toClipboard);
        clipboard.setPrimaryClip(clip);
    }
}
