package com.torbeto.mobile.ezuc.chat.menu;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

/** Sends a failed text message again, as a new message in place of the failed one. */
public class ResendMenuAction implements MenuAction {
    private final ChatRoomActivity mActivity;
    private final Message mMessage;

    public ResendMenuAction(ChatRoomActivity activity, Message message) {
        mActivity = activity;
        mMessage = message;
    }

    @Override
    public String getName() {
        return mActivity.getString(R.string.chat_btn_resend);
    }

    @Override
    public void execute() {
        mActivity.deleteForResend(mMessage);
        mActivity.getWebAgent().sendTextMsg(mActivity.getChatId(), mMessage.getContent(), mMessage.getMsgType());
    }
}
