package com.torbeto.mobile.ezuc.chat;

import com.torbeto.ezuc.bean.LiteContact;

/** The "unread" tab of MsgReadUnreadInformationActivity: the members who have not read the message. */
public class MsgUnreadFragment extends MsgReadFragment {

    @Override
    protected int getItemCount() {
        return getInfoActivity().getUnreadList().size();
    }

    @Override
    protected LiteContact getContact(int position) {
        return getInfoActivity().getUnreadList().get(position);
    }

    @Override
    protected long getReadTime(int position) {
        return 0;
    }
}
