/*
 * Deletes one chat room's history from the contact-history menu once the user confirms. execute
 * opens a confirmation dialog and registers this object as the listener for both of its buttons.
 * onClick runs delete only for the positive button carrying the confirm tag, and either button
 * dismisses the dialog. delete removes the room's voicemail recordings, clears its local messages
 * and adds remote marks before asking the web agent to delete the matching server-side events. It
 * then posts events so that listening views refresh. The dialog field is the only state shared
 * between these calls.
 */
package com.torbeto.mobile.ezuc.contacthistory.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.contacthistory.FragmentContactHistory;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ChatRoomMsgClearEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.VoicemailManager;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.view.DialogUtil;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class DeleteOnMenuItem implements ContactHistoryMenuItem, View.OnClickListener {

    /**
     * Passed to setButton; onClick acts only on clicks whose view tag equals this value.
     */
    private static final String DELETECONFIRM = "deleteconfirm";

    private final FragmentContactHistory mFragment;
    private final ChatRoomInfo mChatRoomInfo;

    /**
     * Kept so onClick can dismiss it; null whenever no confirmation dialog is open.
     */
    private Dialog mDeleteConfirmDialog;

    public DeleteOnMenuItem(FragmentContactHistory fragment, ChatRoomInfo chatRoomInfo) {
        mFragment = fragment;
        mChatRoomInfo = chatRoomInfo;
    }

    @Override
    public String getName() {
        return mFragment.getString(R.string.history_delete_one);
    }

    @Override
    public void execute() {
        // Dismissing any earlier dialog means repeated calls leave only one dialog open.
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
            mDeleteConfirmDialog = null;
        }

        Activity activity = mFragment.getActivity();

        mDeleteConfirmDialog = DialogUtil.showSimpleDialog(activity, activity.getString(R.string.common_delete_confirm));

        // Assumes the simple dialog layout contains a view with id title, which gets the warning
        // icon.
        TextView titleView = mDeleteConfirmDialog.findViewById(R.id.title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);

        // This object handles both buttons, and onClick tells cancel from OK by the view id.
        DialogUtil.setButton(DELETECONFIRM, mDeleteConfirmDialog, activity.getString(R.string.common_btn_cancel), this,
                activity.getString(R.string.common_btn_ok), this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        int id = v.getId();
        if (id == R.id.positivebtn) {
            if (DELETECONFIRM.equals(tag)) {
                // The deletion runs before the dialog is dismissed and the field is cleared.
                delete();
                if (mDeleteConfirmDialog != null) {
                    mDeleteConfirmDialog.dismiss();
                    mDeleteConfirmDialog = null;
                }
            }
        } else if (id == R.id.negativebtn) {
            if (DELETECONFIRM.equals(tag)) {
                if (mDeleteConfirmDialog != null) {
                    mDeleteConfirmDialog.dismiss();
                    mDeleteConfirmDialog = null;
                }
            }
        }
    }

    private void delete() {
        FragmentActivity activity = mFragment.getActivity();

        VoiceItem voiceItem;
        // Recording voicemails are removed first; messages without a matching voice item are
        // skipped.
        for (Message message : UCDBMessage.findRecordingVoicemail(activity, mChatRoomInfo.getChatRoomId())) {
            voiceItem = VoicemailManager.getVoiceItemByMessage(mFragment.getContext(), message);
            if (voiceItem != null) {
                VoicemailManager.delete(mFragment.getContext(), voiceItem, true);
            }
        }

        // Conference rooms keep their chat room row: messages are cleared, one mark is keyed by
        // room id, and server events are deleted by room jid.
        if (JidUtil.isChatConfJid(mChatRoomInfo.getChatRoomId())) {
            UCDBRemoteMark.addRemoteMark(activity, 6, mChatRoomInfo.getChatRoomId());
            ChatRoomManager.clearChatMsg(activity, mChatRoomInfo.getChatRoomId());
            WebAgent.getInstance(activity).deleteChatEventsByRoomJid(mChatRoomInfo.getChatRoomId());
        } else {
            // Event ids are read before clearChatMsg runs, while the room's messages are still
            // present.
            Set<Long> eventIdSet = UCDBMessage.findMsgsEventIdList(activity, mChatRoomInfo.getChatRoomId());
            ChatRoomManager.clearChatMsg(activity, mChatRoomInfo.getChatRoomId());
            UCDBChatRoom.deleteChatRoom(activity, mChatRoomInfo.getChatRoomId());
            // With no event ids, no remote marks are added and the web agent is not called.
            if (!eventIdSet.isEmpty()) {
                for (Long eventId : eventIdSet) {
                    // One mark of type 8 is added for each event id.
                    UCDBRemoteMark.addRemoteMark(activity, 8, eventId.longValue());
                }
                WebAgent.getInstance(activity).deleteChatEvent(eventIdSet);
            }
        }

        // Posted only after every deletion step has run, so listeners see the cleared room.
        ChatRoomMsgClearEvent chatRoomMsgClearEvent = new ChatRoomMsgClearEvent();
        chatRoomMsgClearEvent.setRoomJid(mChatRoomInfo.getChatRoomId());
        EventBus.getDefault().post(chatRoomMsgClearEvent);
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
    }
}
