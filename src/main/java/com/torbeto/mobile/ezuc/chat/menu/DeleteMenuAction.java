/*
 * A message-menu entry that deletes its message. doDelete is static, so it can also be called
 * without building an entry. It removes the local copy, asks the server to delete its copy when
 * the message has one, then posts a history change and redraws the chat.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.manager.VoicemailManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

/** Deletes a message. */
public class DeleteMenuAction implements MenuAction {
    private final ChatRoomActivity mActivity;
    private final Message mMessage;

    public DeleteMenuAction(ChatRoomActivity activity, Message message) {
        mActivity = activity;
        mMessage = message;
    }

    @Override
    public String getName() {
        return mActivity.getString(R.string.common_btn_delete);
    }

    @Override
    public void execute() {
        doDelete(mActivity, mMessage);
    }

    /**
     * Deletes the message here and, once the server has it, there too; a voicemail or recording
     * also leaves the voice list, with its file.
     */
    public static void doDelete(ChatRoomActivity activity, Message message) {
        // A message that has a voice item is deleted through VoicemailManager. Any other message
        // is deleted from the message table by id.
        VoiceItem item = VoicemailManager.getVoiceItemByMessage(activity, message);
        if (item != null) {
            VoicemailManager.delete(activity, item, true);
        }
        else {
            UCDBMessage.deleteMsg(activity, message.getId());
        }
        // A chat event id of zero or less means the server holds no copy, so only the local delete
        // happens.
        if (message.getChatEventId() > 0) {
            activity.getWebAgent().deleteChatEvent(Collections.singleton(message.getChatEventId()));
        }
        // The history event lets other lists learn of the removal; the chat itself is redrawn
        // directly right after.
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
        activity.refreshView();
    }
}
