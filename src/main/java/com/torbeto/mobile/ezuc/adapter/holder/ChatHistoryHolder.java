/*
 * Binds one ChatRoomSearch to a conversation row, taking contacts, customers, personal contacts
 * and message channels from ContactHistoryData. Its static helpers (title, room icon, dividers and
 * click wiring) are shared with the message count and footer holders, so all rows of the list look
 * and react alike. bind sets or resets every view it touches, because holders are recycled across
 * rooms.
 */
package com.torbeto.mobile.ezuc.adapter.holder;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ChatRoomSearch;
import com.torbeto.mobile.ezuc.chat.emoticon.EmoticonUtils;
import com.torbeto.mobile.ezuc.contacthistory.ContactHistoryData;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A room row of the conversation list: photo, title, phone status or customer service expiry,
 * the draft or the last message (with its sender in group rooms and a mention mark), its time and
 * the unread count. Pinned rooms have their own background.
 */
public class ChatHistoryHolder extends RecyclerView.ViewHolder {
    private final Activity mActivity;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mTime;
    private final TextView mStatus;
    private final TextView mSummary;
    private final TextView mUnread;
    private final View mDividerTop;
    private final View mDividerBottom;
    /**
     * The layout's own status colors, saved at construction so bind can restore them after the
     * status helper has recolored the text for an earlier room.
     */
    private final ColorStateList mStatusColors;

    public ChatHistoryHolder(View itemView, Activity activity, ChatHistoryAdapter.OnItemClickListener listener,
            ChatHistoryAdapter.OnItemLongClickListener longListener) {
        super(itemView);
        mActivity = activity;
        mIcon = itemView.findViewById(R.id.imgIcon);
        mTitle = itemView.findViewById(R.id.txtTitle);
        mTime = itemView.findViewById(R.id.txtTime);
        mStatus = itemView.findViewById(R.id.txtStatus);
        mSummary = itemView.findViewById(R.id.txtSummary);
        mUnread = itemView.findViewById(R.id.txtUnread);
        mDividerTop = itemView.findViewById(R.id.divider_view_top);
        mDividerBottom = itemView.findViewById(R.id.divider_view_bottom);
        mStatusColors = mStatus.getTextColors();
        setClickListeners(this, listener, longListener);
    }

    public void bind(Object o, ContactHistoryData data) {
        ChatRoomSearch item = (ChatRoomSearch) o;
        ChatRoomInfo info = item.getChatRoomInfo();
        String id = info.getChatRoomId();
        setDividers(mDividerTop, mDividerBottom, item.isTop(), item.isBottom());
        // Color 0 is transparent, so a recycled row loses the pinned background when its new room
        // is not pinned.
        itemView.setBackgroundColor(info.isOnTop() ? ContextCompat.getColor(mActivity, R.color.history_on_top_bg) : 0);
        mTitle.setText(getTitle(mActivity, item.getTitle(), item.getRoomNo(), item.getConfRoomUserCount()));
        setRoomIcon(mActivity, mIcon, info, item.getParticipants(), data);
        mTime.setText(item.getLastMsgTimeDisp());

        // The adapter sets a customer's expiry as text and a peer's phone status as its code.
        mStatus.setText(null);
        // Restores the original color, because setColoredPhoneStatusTextView may have colored this
        // view for another room.
        mStatus.setTextColor(mStatusColors);
        // Customer rooms show the status string as it is and hide it when blank.
        if (JidUtil.isCustomerJid(id)) {
            mStatus.setText(item.getStatus());
            mStatus.setVisibility(StringUtils.isBlank(item.getStatus()) ? View.GONE : View.VISIBLE);
        }
        else if (item.getStatus() != null) {
            ViewUtils.setColoredPhoneStatusTextView(data.getContact(id), mActivity, mStatus);
        }
        else {
            mStatus.setVisibility(View.GONE);
        }

        SpannableStringBuilder summary = new SpannableStringBuilder();
        String text;
        // A draft wins over the last message. It gets the draft mark and shows no mention mark or
        // sender name.
        if (StringUtils.isNotBlank(item.getPendingText())) {
            appendMark(summary, mActivity.getString(R.string.history_draft));
            text = item.getPendingText();
        }
        else {
            // A positive mention count adds the mention mark before the sender.
            if (item.getHasMeCount() > 0) {
                appendMark(summary, mActivity.getString(R.string.history_has_me));
            }
            if (StringUtils.isNotBlank(item.getLastMsgOwnerName())) {
                summary.append(item.getLastMsgOwnerName()).append(": ");
            }
            text = StringUtils.defaultString(item.getLastMsgContent());
            // Sticker content is replaced by the bracketed sticker label, so the raw sticker text
            // is not shown.
            if (EmoticonUtils.isStickerContent(mActivity, text)) {
                text = "[" + mActivity.getString(R.string.chat_msg_type_sticker) + "]";
            }
        }
        // Emoticons are sized to the summary's line height so they fit the text.
        summary.append(EmoticonUtils.getEmotionsString(mActivity, mSummary.getLineHeight(), text, true, false));
        mSummary.setText(summary);

        int unread = item.getUnread();
        mUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // For example, 120 unread shows "99+" and 5 shows "5". The text is set even when 0 hides
        // the badge.
        mUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    private void appendMark(SpannableStringBuilder builder, String mark) {
        // The span covers only the mark, not the trailing space. For example, on an empty builder
        // a 2-character mark is colored from 0 to 2, with the space at 2.
        int start = builder.length();
        builder.append(mark).append(' ');
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.status_color_busy)), start,
                start + mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** The title, then the conference room number, then how many people the conference has. */
    static String getTitle(Activity activity, String title, String roomNo, int confRoomUserCount) {
        // A null title or room number counts as empty, so "Team" and "301" give "Team301". A
        // positive count such as 4 is then formatted by common_item_with_count; a count of 0 or
        // less leaves the text plain.
        String text = StringUtils.defaultString(title) + StringUtils.defaultString(roomNo);
        return confRoomUserCount > 0 ? activity.getString(R.string.common_item_with_count, text, confRoomUserCount) : text;
    }

    /** The photo of the room's kind: a person's, the members' mixed, or the kind's icon. */
    static void setRoomIcon(Activity activity, ImageView icon, ChatRoomInfo info, List<String> participants, ContactHistoryData data) {
        String id = info.getChatRoomId();
        // The first matching branch wins. Fake external call ids and type 3 get the public phone
        // icon with no contact, and the type checks come before the conference check.
        if (JidUtil.isFakeExternalCallJid(id) || info.getType() == 3) {
            ViewUtils.setPublicPhoneIcon(activity, null, icon);
        }
        else if (JidUtil.isFakeFaxDocJid(id)) {
            icon.setImageResource(R.drawable.email);
        }
        else if (JidUtil.isCustomerJid(id) && data.getCustomer(id) != null) {
            ViewUtils.setCustomerIcon(activity, data.getCustomer(id), icon);
        }
        else if (JidUtil.isBcAnnouncerJid(id)) {
            ViewUtils.setCompanyPhoto(activity, icon);
        }
        else if (info.getType() == 4) {
            ViewUtils.setPublicPhoneIcon(activity, data.getContact(id), icon);
        }
        else if (info.getType() == 5) {
            ViewUtils.setMyContactIcon(activity, data.getMyContact(id), icon);
        }
        else if (info.getType() == 6) {
            ViewUtils.setPhoneAddressBookIcon(activity, JidUtil.trimMobileContactId(id), icon);
        }
        else if (info.getType() == 7) {
            ViewUtils.setMsgChannelIcon(activity, data.getMessageChannel(id), icon);
        }
        else if (JidUtil.isConfJid(id)) {
            ViewUtils.setConferencePhoto(activity, icon);
        }
        else if (info.getType() == 1 || info.getType() == 2) {
            // Types 1 and 2 mix the participants' photos, using the data's contact map for their
            // faces.
            ViewUtils.setMixedPhotoContent(activity, participants, icon, data.getContactMap());
        }
        else {
            ViewUtils.setContactIcon(activity, data.getContact(id), icon);
        }
    }

    /** The top divider is inset except above a section's first row; only the last row has a bottom one. */
    static void setDividers(View top, View bottom, boolean isTop, boolean isBottom) {
        top.setVisibility(View.VISIBLE);
        top.setBackgroundResource(isTop ? R.drawable.divider_with_no_padding : R.drawable.divider_with_padding);
        bottom.setVisibility(isBottom ? View.VISIBLE : View.GONE);
    }

    /** Clicks report the row's current position to the adapter's listeners. */
    static void setClickListeners(RecyclerView.ViewHolder holder, ChatHistoryAdapter.OnItemClickListener listener,
            ChatHistoryAdapter.OnItemLongClickListener longListener) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, so rows that moved since
            // binding report where they are now. NO_POSITION during a pending layout update is
            // ignored.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // The long click counts as handled only when the position is valid and the listener
            // returns true.
            return position != RecyclerView.NO_POSITION && longListener.onItemLongClick(position);
        });
    }
}
