package com.torbeto.mobile.ezuc.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.bean.ContactHistoryFooter;

/** The "more" row under a search section's first rows; a tap shows the whole section. */
public class ChatFooterHolder extends RecyclerView.ViewHolder {
    private final TextView mTitle;

    public ChatFooterHolder(View itemView, Activity activity, ChatHistoryAdapter.OnItemClickListener listener,
            ChatHistoryAdapter.OnItemLongClickListener longListener) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.txtTitle);
        ChatHistoryHolder.setClickListeners(this, listener, longListener);
    }

    /** Type 0 is the room section, any other the message section. */
    public void bind(Object o) {
        mTitle.setText(((ContactHistoryFooter) o).getType() == 0 ? R.string.history_more_room : R.string.history_more_msg);
    }
}
