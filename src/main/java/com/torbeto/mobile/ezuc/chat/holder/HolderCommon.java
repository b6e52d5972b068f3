/*
 * Gives the chat rows the pieces they share. getPhoto picks a sender's photo by the kind of jid,
 * getMsgText turns a message into the text of a bubble, and getThumbnail decodes the small picture
 * a file message carries. The methods keep no state: each takes everything it needs as arguments,
 * and MsgHolder calls them while binding a row.
 */
package com.torbeto.mobile.ezuc.chat.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.emoticon.EmoticonUtils;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.CustomerManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.MsgUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

/** What the message rows share: the sender's photo and the text of a message. */
public class HolderCommon {

    /** The photo of the sender jid (its contact from contactMap first), or the default one. */
    public static void getPhoto(Activity activity, Map<String, LiteContact> contactMap, String jid, ImageView icon) {
        // The default goes in first so that a branch finding no photo, or a jid of none of these
        // kinds, still leaves the default rather than an earlier picture in the view.
        ViewUtils.setDefaultIcon(activity, icon);
        if (JidUtil.isEmployeeJid(jid)) {
            ViewUtils.setContactIcon(activity, ContactManager.getContact(activity, contactMap, jid), icon);
        }
        else if (JidUtil.isLocationJid(jid)) {
            ViewUtils.setPublicPhoneIcon(activity, null, icon);
        }
        else if (JidUtil.isMyContactJid(jid)) {
            ViewUtils.setMyContactIcon(activity, ContactManager.getExternalContact(activity, jid), icon);
        }
        else if (JidUtil.isMobileContactJid(jid)) {
            // A null address-book photo skips the set below, so the default from above stays.
            Bitmap photo = MobileAddressBookUtil.getPhoneAddressBookPhoto(activity, JidUtil.trimMobileContactId(jid));
            if (photo != null) {
                icon.setImageBitmap(photo);
            }
        }
        else if (JidUtil.isCustomerJid(jid)) {
            ViewUtils.setCustomerIcon(activity, CustomerManager.getCustomerInfo(activity, JidUtil.convertKey(jid)), icon);
        }
    }

    /**
     * The text a text bubble shows: locations, voicemails and recordings with their label before
     * the title, call records before their readable status (MsgUtil.getCallStatus), other messages
     * as their content with emoticons and links.
     */
    public static CharSequence getMsgText(Context ctx, Message msg, int lineHeight) {
        // Types group by label: 8 and 9 share the location label, 12 and 1005 the voicemail one,
        // 13 and 1006 the recording one, and 221, 222, 223 and 225 the call one. Any other type
        // shows its content.
        switch (msg.getMsgType()) {
            case 8:
            case 9:
                return labelled(ctx, R.string.chat_msg_type_location, msg.getTitle());
            case 12:
            case 1005:
                return labelled(ctx, R.string.chat_msg_type_voicemail, msg.getTitle());
            case 13:
            case 1006:
                return labelled(ctx, R.string.chat_msg_type_recording, msg.getTitle());
            case 221:
            case 222:
            case 223:
            case 225:
                return labelled(ctx, R.string.chat_msg_type_call, MsgUtil.getCallStatus(ctx, msg));
            default:
                // A null content becomes an empty string, so emoticon matching and link conversion
                // always get a string. The lineHeight makes each emoticon image as tall as one
                // line of the text.
                String content = StringUtils.defaultString(msg.getContent());
                return AppUtils.convertMsg(EmoticonUtils.getEmotionsString(ctx, lineHeight, content, true, true),
                        content, false, null, true);
        }
    }

    private static String labelled(Context ctx, int labelId, String title) {
        // Fills the chat_title_with_note format with the label text and the title; a null title is
        // filled in as an empty string.
        return ctx.getString(R.string.chat_title_with_note, ctx.getString(labelId), StringUtils.defaultString(title));
    }

    /** The Base64 thumbnail an image or video message carries, or null. */
    public static Bitmap getThumbnail(Message msg) {
        // Blank content has nothing to decode.
        if (StringUtils.isBlank(msg.getContent())) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below.
            // decodeByteArray returns null when the bytes are no image, so either failure yields
            // null.
            byte[] data = Base64.decode(msg.getContent(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
