/*
 * Binds one row of a message search result list. The constructor caches the row's views and turns
 * taps into adapter positions for the listener. bind fills the row from a
 * ChatMsgSearchSingleDetail: it reads a sender-mask flag from the message's props JSON, gets
 * display text from MsgUtil, and picks a sender label. It then highlights the search key in that
 * text and loads the sender's photo. The ChatMsgSearchData passed to bind supplies both the
 * contact map and the search key.
 */
package com.torbeto.mobile.ezuc.adapter.holder;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.ChatMsgSearchAdapter;
import com.torbeto.mobile.ezuc.bean.ChatMsgSearchSingleDetail;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.emoticon.EmoticonUtils;
import com.torbeto.mobile.ezuc.chat.holder.HolderCommon;
import com.torbeto.mobile.ezuc.contacthistory.ChatMsgSearchData;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.CustomerManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.LastMsg;
import com.torbeto.mobile.ezuc.util.MsgUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DateTimeUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgDetailHolder extends RecyclerView.ViewHolder {

  private final Activity mActivity;

  private final TextView title;
  private final ImageView icon;
  private final TextView timeView;
  private final TextView msgDetail;
  private final View dividerTop;
  private final View dividerBottom;

  public ChatMsgDetailHolder(View itemView, Activity activity, ChatMsgSearchAdapter.OnItemClickListener listener) {
    super(itemView);
    mActivity = activity;
    title = (TextView) itemView.findViewById(R.id.txtTitle);
    icon = (ImageView) itemView.findViewById(R.id.imgIcon);
    timeView = (TextView) itemView.findViewById(R.id.txtTime);
    msgDetail = (TextView) itemView.findViewById(R.id.txtMsgDetail);
    dividerTop = itemView.findViewById(R.id.divider_view_top);
    dividerBottom = itemView.findViewById(R.id.divider_view_bottom);

    itemView.setOnClickListener(v -> {
      if (listener != null) {
        // The position is read when the tap happens, not when the row is bound, so it stays right
        // after items move. NO_POSITION is returned while the row is being removed or rebound, and
        // such taps are dropped.
        int position = getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
          listener.onItemClick(position);
        }
      }
    });
  }

  /**
   * detail must be a ChatMsgSearchSingleDetail or the cast throws ClassCastException. A detail
   * whose message is null returns early, so the row keeps whatever its previous binding set.
   */
  public void bind(Object detail, ChatMsgSearchData data) {

    ChatMsgSearchSingleDetail single = (ChatMsgSearchSingleDetail) detail;

      Message msg = single.getMsg();
      if (msg == null) {
        return;
      }

      String chatJid = msg.getChatRoomJid();

      // The top divider is always shown, flush for the first entry and padded otherwise; the
      // bottom divider appears only on the last entry.
      dividerTop.setVisibility(View.VISIBLE);
      if (single.isTop()) {
        dividerTop.setBackgroundResource(R.drawable.divider_with_no_padding);
      } else {
        dividerTop.setBackgroundResource(R.drawable.divider_with_padding);
      }

      if (single.isBottom()) {
        dividerBottom.setVisibility(View.VISIBLE);
      } else {
        dividerBottom.setVisibility(View.GONE);
      }

      icon.setVisibility(View.GONE);

      String timeStr = "";
      String sender = "";
      String content = "";

      boolean hideSenderNumber = false;
      boolean isGroup = JidUtil.isConfJid(chatJid);
      // Type 20 messages show an empty time; every other type shows the server time formatted by
      // DateTimeUtil.
      if (msg.getMsgType() != 20) {
        timeStr = DateTimeUtil.getTimeStr(mActivity, msg.getServerTime(), false);
      }
      String props = msg.getProps();
      if (StringUtils.isNotBlank(props)) {
        JSONObject jsonObject;
        try {
          jsonObject = new JSONObject(props);
          // Only "smask" equal to 1 sets the flag. A missing key or another value leaves it false,
          // and malformed JSON is only logged, which also leaves it false.
          if (jsonObject.has("smask")) {
            hideSenderNumber = (jsonObject.getInt("smask") == 1);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      boolean hideRecipientNumber = false;
      // The recipient is masked only for fake external call JIDs, and only when the fuzzy outbound
      // number preference is on.
      hideRecipientNumber = JidUtil.isFakeExternalCallJid(chatJid) &&
          PreferencesUtil.isFuzzyOutboundNumber(mActivity);
      // The last argument is true only when the sender is unmasked and the recipient is masked;
      // with smask 1 it is false whatever the recipient rule says.
      LastMsg lastMsg = MsgUtil.getLastMsgUtil(mActivity, msg, data.getContactMap(), isGroup, !hideSenderNumber && hideRecipientNumber);
      // When no LastMsg comes back, sender and content stay empty, so the row shows a blank title
      // and detail but still a time and a photo.
      if (lastMsg != null) {
        content = lastMsg.getDispContent();

        // The sender label is the customer's nickname, or the converted chat JID when there is no
        // customer record. A broadcast announcer chat shows the app name, and anything else shows
        // the contact's short name.
        if (JidUtil.isCustomerJid(msg.getFromJid())) {
          LiteCustomer customer = CustomerManager.getCustomerInfo(mActivity, JidUtil.convertKey(msg.getFromJid()));
          if (customer != null) {
            sender = customer.getNickname();
          } else {
            sender = JidUtil.convertKey(chatJid);
          }
        } else if (JidUtil.isBcAnnouncerJid(chatJid)) {
          sender = mActivity.getString(R.string.app_name);
        } else {
          sender = ContactManager.getContactShortName(mActivity, data.getContactMap(), msg.getFromJid());
        }
      }

      timeView.setText(timeStr);
      // Sticker content is swapped for a bracketed label, so the row shows that label rather than
      // the raw sticker text.
      if (EmoticonUtils.isStickerContent(mActivity,content)) {
        content = "[" + mActivity.getString(R.string.chat_msg_type_sticker) + "]";
      }
      // Emoticons are sized to the detail view's line height before the search key is highlighted
      // in the result.
      SpannableString disp = AppUtils.convertMsg(EmoticonUtils.getEmotionsString(mActivity, msgDetail.getLineHeight(), content, true, true),
          content, true, data.getSearchKey(), false);
      msgDetail.setText(disp);

      // A TextView with marquee ellipsizing scrolls only while it is selected, so these calls keep
      // long detail text moving.
      msgDetail.setSelected(true);
      msgDetail.requestFocus();

      msgDetail.setVisibility(View.VISIBLE);
      title.setText(sender);
      title.setVisibility(View.VISIBLE);
      icon.setVisibility(View.VISIBLE);

      // The photo is looked up by the sender's JID, not the chat JID, so group rows show the
      // individual sender.
      HolderCommon.getPhoto(mActivity, data.getContactMap(), msg.getFromJid(), icon);
  }
}
