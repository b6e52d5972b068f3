/*
 * Builds the message list for ChatRoomActivity from three row types. A recalled message is a
 * one-line notice, and any other message is "mine" when its sender jid equals the user's jid and
 * "other" otherwise. Mine and other rows use MsgHolder with different layouts and bind with the
 * sender contact map and the room flag. setData replaces the list and the map together and redraws
 * everything.
 */
package com.torbeto.mobile.ezuc.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.holder.MsgHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of the chat room, oldest first: the user's own, others' and recall notices. */
public class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types pick the layout: a row from others, the user's own row, or the recall notice.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_MINE = 1;
    private static final int TYPE_SYSTEM = 2;

    private final ChatRoomActivity mActivity;
    private final boolean mRoom;
    private final String mUserJid;
    private List<Message> mMessages = new ArrayList<>();
    private Map<String, LiteContact> mContactMap = new HashMap<>();

    public ChatMsgAdapter(ChatRoomActivity activity, boolean room, String userJid) {
        mActivity = activity;
        mRoom = room;
        mUserJid = userJid;
    }

    /** contactMap: the senders' contacts, by jid. */
    public void setData(List<Message> messages, Map<String, LiteContact> contactMap) {
        // The list and map are kept as given, not copied, and refreshView hands in new ones on
        // each reload.
        mMessages = messages;
        mContactMap = contactMap;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = mMessages.get(position);
        // Recall is checked first, so a recalled message from the user also shows as the notice.
        if (msg.isRecalled()) {
            return TYPE_SYSTEM;
        }
        // With a null user jid no message counts as the user's own, and every message uses the
        // "other" layout.
        return mUserJid != null && mUserJid.equals(msg.getFromJid()) ? TYPE_MINE : TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SYSTEM) {
            // The notice needs no binding beyond its fixed text, so a plain anonymous ViewHolder
            // is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_chatroom_system, parent, false)) {
            };
        }
        boolean mine = viewType == TYPE_MINE;
        View view = inflater.inflate(mine ? R.layout.adapter_item_chatroom_my : R.layout.adapter_item_chatroom_other, parent, false);
        return new MsgHolder(view, mActivity, mine);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any other holder is the notice row, whose view is the TextView itself.
        if (holder instanceof MsgHolder) {
            ((MsgHolder) holder).bind(mMessages.get(position), mContactMap, mRoom);
        }
        else {
            ((TextView) holder.itemView).setText(R.string.notification_recall_msg);
        }
    }
}
