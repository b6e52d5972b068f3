package com.torbeto.mobile.ezuc.contacthistory.menu;

import android.content.Context;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.contacthistory.FragmentContactHistory;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/** Menu action that pins the room to the top of the conversation list. */
public class OnTopMenuItem implements ContactHistoryMenuItem {

    private final FragmentContactHistory mFragment;
    private final ChatRoomInfo mChatRoomInfo;

    public OnTopMenuItem(FragmentContactHistory fragment, ChatRoomInfo chatRoomInfo) {
        mFragment = fragment;
        mChatRoomInfo = chatRoomInfo;
    }

    @Override
    public String getName() {
        return mFragment.getString(R.string.history_on_top);
    }

    @Override
    public void execute() {
        setOnTop(mFragment.getActivity(), mChatRoomInfo, true);
    }

    /**
     * The fax and external-call entries keep their pin in preferences, every other room in its
     * database row. The list reloads afterwards.
     */
    static void setOnTop(Context ctx, ChatRoomInfo info, boolean onTop) {
        String id = info.getChatRoomId();
        if (JidUtil.isFakeFaxDocJid(id)) {
            PreferencesUtil.putBoolean(ctx, "FAX_ON_TOP", onTop);
        }
        else if (JidUtil.isFakeExternalCallJid(id)) {
            PreferencesUtil.putBoolean(ctx, "EXTERNAL_PHONE_ON_TOP", onTop);
        }
        else {
            UCDBChatRoom.setOnTop(ctx, id, onTop);
        }
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
    }
}
