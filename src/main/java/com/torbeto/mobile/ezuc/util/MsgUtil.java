package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class MsgUtil {

    /**
     * The one-line summary of a message for the chat lists: the text of a text message, a label
     * for the other types ("[Photo]", "[File] name", "[Call] number", ...). fuzzy masks the number
     * of a call record (WebAgent.fuzzyNum). The sender's name goes before the summary only in group
     * and conference rooms and not for call, voicemail and recording records.
     *
     * @param contactMap the contacts the list has loaded, by jid (not needed for the summary itself)
     */
    public static LastMsg getLastMsgUtil(Context ctx, Message msg, Map<String, LiteContact> contactMap, boolean isGroup,
            boolean fuzzy) {
        if (msg == null) {
            return null;
        }
        if (msg.isRecalled()) {
            return new LastMsg(ctx.getString(R.string.last_msg_recalled), isGroup);
        }
        switch (msg.getMsgType()) {
            case 1:
            case 6:
                return new LastMsg(ctx.getString(R.string.last_msg_voice), isGroup);
            case 4:
                return new LastMsg(ctx.getString(R.string.last_msg_video), isGroup);
            case 5:
                return new LastMsg(ctx.getString(R.string.last_msg_image), isGroup);
            case 8:
            case 9:
                return new LastMsg(ctx.getString(R.string.last_msg_location), isGroup);
            case 11:
                return new LastMsg(ctx.getString(R.string.last_msg_file, StringUtils.defaultString(msg.getFileNameForDisp())), isGroup);
            case 20:
                // the fax entry before any fax
                return new LastMsg("", false);
            case 21:
            case 22:
                // the fax entry's last fax, received or sent: its number
                return new LastMsg(ctx.getString(R.string.last_msg_fax, StringUtils.defaultString(msg.getContent())), false);
            case 12:
            case 1005:
                return new LastMsg(ctx.getString(R.string.last_msg_voicemail), false);
            case 13:
            case 1006:
                return new LastMsg(ctx.getString(R.string.last_msg_recording), false);
            case 221:
            case 222:
            case 223:
            case 225: {
                String number = StringUtils.defaultIfBlank(msg.getContent(), StringUtils.defaultString(msg.getTitle()));
                if (fuzzy) {
                    number = WebAgent.getInstance(ctx).fuzzyNum(number);
                }
                return new LastMsg(ctx.getString(R.string.last_msg_call, number), false);
            }
            default:
                return new LastMsg(StringUtils.defaultString(msg.getContent()), isGroup);
        }
    }
}
