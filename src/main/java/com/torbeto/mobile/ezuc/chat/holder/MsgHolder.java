/*
 * Binds one chat message to a row, reusing the row's views for every message it is given. bind
 * first hides each optional view and then shows only the one the message needs: a thumbnail or
 * file card for file content, the voice control for types 1 and 6, or the text from HolderCommon
 * otherwise. It then hands over to bindMine or bindOther by the side fixed at construction. The
 * click and long-press listeners are set again on each bind, so they refer to the message
 * currently shown.
 */
package com.torbeto.mobile.ezuc.chat.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.chat.MyOnClickErrorListener;
import com.torbeto.mobile.ezuc.chat.MyOnClickListener;
import com.torbeto.mobile.ezuc.chat.MyOnLongClickListener;
import com.torbeto.mobile.ezuc.chat.OtherOnClickListener;
import com.torbeto.mobile.ezuc.chat.TextOnTouchListener;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.FileIconUtil;
import com.torbeto.mobile.view.DateTimeUtil;

import java.util.Map;

/**
 * A message bubble, the user's own (right, with its send state) or someone else's (left, with the
 * sender's photo and, in rooms, name). It shows the text, the thumbnail of a picture or video, the
 * voice control or the file, and hands taps and long presses to the chat listeners.
 */
public class MsgHolder extends RecyclerView.ViewHolder {
    private final ChatRoomActivity mActivity;
    /**
     * Fixed per holder: the side decides which bubble box the ids are looked up in and which of
     * bindMine or bindOther runs.
     */
    private final boolean mMine;
    private final ViewGroup mBox;
    private final TextView mTxtTime;
    private final TextView mTxtMsg;
    private final ImageView mChatImage;
    private final View mVoiceLayout;
    private final TextView mTxtVoice;
    private final TextView mTxtDuration;
    private final View mFileLayout;
    private final ImageView mImgFileIcon;
    private final TextView mTxtFileName;
    private final TextView mTxtFileSize;

    public MsgHolder(View itemView, ChatRoomActivity activity, boolean mine) {
        super(itemView);
        mActivity = activity;
        mMine = mine;
        // The two row layouts name their bubble box differently, so the side picks which id to
        // look up.
        mBox = itemView.findViewById(mine ? R.id.boxMyMessage : R.id.boxOtherMessage);
        mTxtTime = itemView.findViewById(R.id.txtTime);
        mTxtMsg = itemView.findViewById(R.id.txtMsg);
        mChatImage = itemView.findViewById(R.id.chatImage);
        mVoiceLayout = itemView.findViewById(R.id.voiceLayout);
        mTxtVoice = itemView.findViewById(R.id.txtVoice);
        mTxtDuration = itemView.findViewById(R.id.txtDuration);
        mFileLayout = itemView.findViewById(R.id.fileLayout);
        mImgFileIcon = itemView.findViewById(R.id.imgFileIcon);
        mTxtFileName = itemView.findViewById(R.id.txtFileName);
        mTxtFileSize = itemView.findViewById(R.id.txtFileSize);
        // The touch listener is given no message, only the box and whether the bubble is someone
        // else's. It is therefore set once here rather than on every bind.
        mTxtMsg.setOnTouchListener(new TextOnTouchListener(mBox, !mine));
    }

    /** room: a group or conference room, where others' messages show their sender's name. */
    public void bind(Message msg, Map<String, LiteContact> contactMap, boolean room) {
        mTxtTime.setText(DateTimeUtil.getTimeStr(mActivity, msg.getServerTime(), true));
        // Every optional view is hidden and the duration cleared before the content is chosen,
        // because a reused row may still show the previous message's parts.
        mTxtMsg.setVisibility(View.GONE);
        mChatImage.setVisibility(View.GONE);
        mVoiceLayout.setVisibility(View.GONE);
        mFileLayout.setVisibility(View.GONE);
        mTxtDuration.setText("");

        int type = msg.getMsgType();
        if (msg.getContentType() == Message.ContentType.FILE) {
            // Only types 4 and 5 are tried for a thumbnail. Any other file, or a 4 or 5 whose
            // content decodes to nothing, gets the file card with its icon, name and size instead.
            Bitmap thumbnail = type == 4 || type == 5 ? HolderCommon.getThumbnail(msg) : null;
            if (thumbnail != null) {
                mChatImage.setImageBitmap(thumbnail);
                mChatImage.setVisibility(View.VISIBLE);
            }
            else {
                mImgFileIcon.setImageResource(FileIconUtil.getMsgIconResourceId(msg.getFileNameForDisp(), msg.getMimeTypeForDisp()));
                mTxtFileName.setText(msg.getFileNameForDisp());
                mTxtFileSize.setText(AppUtils.calculateFileSize(msg.getFileSize()));
                mFileLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (type == 1 || type == 6) {
            mVoiceLayout.setVisibility(View.VISIBLE);
        }
        else {
            // The text view's line height is passed so that emoticon images match one line of this
            // text.
            mTxtMsg.setText(HolderCommon.getMsgText(mActivity, msg, mTxtMsg.getLineHeight()));
            mTxtMsg.setVisibility(View.VISIBLE);
        }

        if (mMine) {
            bindMine(msg, room);
        }
        else {
            bindOther(msg, contactMap, room);
        }
    }

    private void bindMine(Message msg, boolean room) {
        String status = msg.getStatus();
        // Statuses E, REJECTED and UPLOAD_FAILED show the error mark. N and UPLOADING show the
        // progress box. Any other status, S included, shows neither.
        boolean failed = "E".equals(status) || "REJECTED".equals(status) || "UPLOAD_FAILED".equals(status);
        itemView.findViewById(R.id.boxMyProgStatus).setVisibility(
                "N".equals(status) || "UPLOADING".equals(status) ? View.VISIBLE : View.GONE);
        View error = itemView.findViewById(R.id.imgMsgError);
        error.setVisibility(failed ? View.VISIBLE : View.GONE);
        error.setOnClickListener(new MyOnClickErrorListener(mActivity, msg));

        // read counts come for sent messages: a room's count, or "read" once the peer read it
        TextView read = itemView.findViewById(R.id.txtReadCount);
        boolean sent = "S".equals(status);
        // The read label shows only on a sent (S) message. In a room it always shows, with the
        // reader count filled into chat_label_read_count. One to one, it shows only once the
        // reader count is above zero, and then as the plain read text.
        read.setVisibility(sent && (room || msg.getReaderCount() > 0) ? View.VISIBLE : View.GONE);
        read.setText(room ? mActivity.getString(R.string.chat_label_read_count, msg.getReaderCount())
                : mActivity.getString(R.string.chat_title_msg_read));
        read.setOnClickListener(v -> mActivity.showReadUnread(msg));

        // Own bubbles have no play mark, so null goes where bindOther passes its mark.
        mBox.setOnClickListener(new MyOnClickListener(mActivity, msg, mTxtVoice, null, mTxtDuration));
        mBox.setOnLongClickListener(new MyOnLongClickListener(mActivity, msg));
    }

    private void bindOther(Message msg, Map<String, LiteContact> contactMap, boolean room) {
        // The photo follows the sender jid's kind, as HolderCommon.getPhoto sorts it.
        HolderCommon.getPhoto(mActivity, contactMap, msg.getFromJid(), (ImageView) itemView.findViewById(R.id.imgPhoto));
        TextView name = itemView.findViewById(R.id.txtName);
        name.setVisibility(room ? View.VISIBLE : View.GONE);
        name.setText(ContactManager.getContactShortName(mActivity, contactMap, msg.getFromJid()));

        int type = msg.getMsgType();
        // Types 1, 6, 12, 13, 1005 and 1006 count as audio. Of these, only a message not yet
        // played shows the mark, and the mark view is handed to OtherOnClickListener along with
        // the voice views.
        boolean audio = type == 1 || type == 6 || type == 12 || type == 13 || type == 1005 || type == 1006;
        View playMark = itemView.findViewById(R.id.callPlayMark);
        playMark.setVisibility(audio && !msg.isPlayed() ? View.VISIBLE : View.GONE);

        mBox.setOnClickListener(new OtherOnClickListener(mActivity, msg, mTxtVoice, playMark, mTxtDuration));
        // Returning true consumes the long press, so it does not also count as a click.
        mBox.setOnLongClickListener(v -> {
            mActivity.showOtherMessageMenu(msg);
            return true;
        });
    }
}
