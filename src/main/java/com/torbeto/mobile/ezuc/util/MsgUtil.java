package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

public class MsgUtil {

    /**
     * The one-line summary of a message for the chat lists: the text of a text message, a label
     * for the other types ("[Photo]", "[File] name", "[Call] Missed call", ...): a call record's
     * readable status (getCallStatus), as its bubble shows it. The summary holds no number, so
     * fuzzy (masked outbound numbers) leaves it as it is. The sender's name goes before the summary
     * only in group and conference rooms and not for call, voicemail and recording records.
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
            case 225:
                return new LastMsg(ctx.getString(R.string.last_msg_call, getCallStatus(ctx, msg)), false);
            default:
                return new LastMsg(StringUtils.defaultString(msg.getContent()), isGroup);
        }
    }

    /**
     * A call record's readable status: the user's own call is outgoing; another's is read from
     * the status the server gives as the record's title ("dialin", "miss", "reject"); any other
     * title shows as it is.
     */
    public static String getCallStatus(Context ctx, Message msg) {
        if (StringUtils.equals(msg.getFromJid(), PreferencesUtil.getUserJid(ctx))) {
            return ctx.getString(R.string.call_status_dialout);
        }
        switch (StringUtils.defaultString(msg.getTitle())) {
            case "dialin":
                return ctx.getString(R.string.call_status_dialin);
            case "miss":
                return ctx.getString(R.string.call_status_miss);
            case "reject":
                return ctx.getString(R.string.call_status_reject);
            default:
                return StringUtils.defaultString(msg.getTitle());
        }
    }
}
