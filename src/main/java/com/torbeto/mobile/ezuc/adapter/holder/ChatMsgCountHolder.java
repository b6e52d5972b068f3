/*
 * Binds a ChatMsgSearch row by reusing ChatHistoryHolder's static helpers for dividers, title and
 * room icon, so the message section matches the room rows. The summary differs: it is a pluralized
 * count of the room's matching messages. Clicks go through the same shared listener wiring, which
 * reports the row's position.
 */
package com.torbeto.mobile.ezuc.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.bean.ChatMsgSearch;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.contacthistory.ContactHistoryData;

/** A row of the message search section: the room and how many of its messages match. */
public class ChatMsgCountHolder extends RecyclerView.ViewHolder {
    private final Activity mActivity;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSummary;
    private final View mDividerTop;
    private final View mDividerBottom;

    public ChatMsgCountHolder(View itemView, Activity activity, ChatHistoryAdapter.OnItemClickListener listener,
            ChatHistoryAdapter.OnItemLongClickListener longListener) {
        super(itemView);
        mActivity = activity;
        mIcon = itemView.findViewById(R.id.imgIcon);
        mTitle = itemView.findViewById(R.id.txtTitle);
        mSummary = itemView.findViewById(R.id.txtSummary);
        mDividerTop = itemView.findViewById(R.id.divider_view_top);
        mDividerBottom = itemView.findViewById(R.id.divider_view_bottom);
        ChatHistoryHolder.setClickListeners(this, listener, longListener);
    }

    public void bind(Object o, ContactHistoryData data) {
        ChatMsgSearch item = (ChatMsgSearch) o;
        ChatRoomInfo info = item.getChatRoomInfo();
        ChatHistoryHolder.setDividers(mDividerTop, mDividerBottom, item.isTop(), item.isBottom());
        mTitle.setText(ChatHistoryHolder.getTitle(mActivity, item.getTitle(), item.getRoomNo(), item.getConfRoomUserCount()));
        ChatHistoryHolder.setRoomIcon(mActivity, mIcon, info, item.getParticipants(), data);
        // The search count is passed twice: once to choose the plural form and once as the number
        // in the text. So 1 and 3 matches can read differently.
        mSummary.setText(mActivity.getResources().getQuantityString(R.plurals.history_msg_match_count,
                info.getSearchCount(), info.getSearchCount()));
    }
}
