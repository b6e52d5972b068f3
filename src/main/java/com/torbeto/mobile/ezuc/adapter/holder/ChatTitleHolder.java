/*
 * Binds a section header row of the chat history list: the constructor looks up the title view
 * once, and bind writes the header's title text into it.
 */
package com.torbeto.mobile.ezuc.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.bean.ContactHistoryHeader;

/** The title of a search section, "rooms (n)" or "messages (n)"; it takes no clicks. */
public class ChatTitleHolder extends RecyclerView.ViewHolder {
    private final TextView mTitle;

    public ChatTitleHolder(View itemView, Activity activity, ChatHistoryAdapter.OnItemClickListener listener,
            ChatHistoryAdapter.OnItemLongClickListener longListener) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.txtTitle);
    }

    public void bind(Object o) {
        // The cast is unchecked, so the adapter must pass only a ContactHistoryHeader for this
        // view type; any other object throws ClassCastException here.
        mTitle.setText(((ContactHistoryHeader) o).getTitle());
    }
}
