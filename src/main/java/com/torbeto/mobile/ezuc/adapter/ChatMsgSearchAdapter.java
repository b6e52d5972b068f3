/*
 * Feeds a RecyclerView from one ChatMsgSearchData object. setData swaps the whole data set and
 * redraws, and each position binds the detail at that index together with the full data object.
 * Every holder gets the same activity and click listener.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.holder.ChatMsgDetailHolder;
import com.torbeto.mobile.ezuc.contacthistory.ChatMsgSearchData;

/** The rows of ChatMsgSearchActivity: one matching message each. */
public class ChatMsgSearchAdapter extends RecyclerView.Adapter<ChatMsgDetailHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity mActivity;
    private final OnItemClickListener mListener;
    /**
     * Null until setData runs. getItemCount then reports 0, so onBindViewHolder is never reached
     * with no data.
     */
    private ChatMsgSearchData mData;

    public ChatMsgSearchAdapter(Activity activity, OnItemClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setData(ChatMsgSearchData data) {
        mData = data;
        // The new data may differ in every row, so the whole list is redrawn rather than single
        // items.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatMsgDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatMsgDetailHolder(LayoutInflater.from(mActivity).inflate(R.layout.chat_msg_detail_item, parent, false),
                mActivity, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMsgDetailHolder holder, int position) {
        // The holder also gets the whole data object, not only its own detail.
        holder.bind(mData.getDetailList().get(position), mData);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.getDetailList().size();
    }
}
