/*
 * Menu action that calls back the sender of a chat message, by voice or by video. execute reads
 * the message's JSON props, and when they carry version "2.0" it dials using srcExt and srcSiteId
 * from that JSON. Otherwise it parses the message content split on "_@@_" for a site id and an
 * extension. Both paths fall back to plain dialing when fields are missing, using the inherited
 * dial helpers.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import android.text.TextUtils;
import android.util.Log;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class OtherVoiceCallbackMenuAction extends DialBaseAction implements MenuAction {
    private final Message mMessage;
    private final boolean mVideoEnabled;

    public OtherVoiceCallbackMenuAction(ChatRoomActivity act, Message message, boolean video) {
        super(act);
        mMessage = message;
        mVideoEnabled = video;
    }

    @Override
    public String getName() {
        // The video flag chooses between the video and the voice callback label.
        if(mVideoEnabled){
            return mAct.getString(R.string.call_btn_callback_video);
        }
        return mAct.getString(R.string.call_btn_callback);
    }

    @Override
    public void execute() {    
        String props = mMessage.getProps();
        JSONObject json = null;
        // Stays false when props are null or fail to parse, so malformed JSON falls through to the
        // old content format.
        boolean version20 = false;
        if (props != null) {
            try {
                json = new JSONObject(mMessage.getProps());
                if (json.has("version") && json.getString("version").equalsIgnoreCase("2.0")) {
                    version20 = true;
                }
                    
            } catch (Exception e) {
                Log.e("ChatRoomActivity", e.getMessage(), e);
            }
            
        }
        Message message = mMessage;
        if (version20) {
            dialOthersNew(message, json, mVideoEnabled);
        } else {
            dialOthersOld(message, mVideoEnabled);
        }
    }
    
    /**
     * 給新的格式使用
     * 
     */
    private void dialOthersNew(Message message, JSONObject json, boolean isVideo) {
        
        String fromJid = message.getFromJid();
        
        // Both keys are required, or the old content format is tried instead. If reading either
        // value throws, the error is logged and no call is made.
        if (json.has("srcExt") && json.has("srcSiteId")) {
            
            long siteId;
            String ext;
            try {
                ext = json.getString("srcExt");
                siteId = json.getLong("srcSiteId");
                doDialOutboundAgain(fromJid, siteId, ext, isVideo);  
                
            } catch (Exception e) {
                Log.e("ChatRoomActivity", e.getMessage(), e);
            }
        }
        else {
            dialOthersOld(message, isVideo);
        }
            
    }

    /**
     * 給舊的格式使用
     * 
     */
    private void dialOthersOld(Message message, boolean isVideo) {
        final String destJid = message.getFromJid();
        final String content = message.getContent();
        String content_2 = null;
        String content_3 = null;
        boolean parseOK = false;
        // Blank content, or content without the separator, dials the sender directly.
        if (StringUtils.isBlank(content) || content.contains("_@@_") == false) {
            doDialOut(destJid, isVideo);
            return;
        }
        
        String[] token = content.split("_@@_");
        Long siteId = null;
        // For example, "x_@@_12_@@_301" gives siteId 12 and extension "301". A non-digit site
        // token leaves siteId null, but the call still dials that extension.
        if (token.length >= 3) {
            content_2 = token[1];
            content_3 = token[2];
            parseOK = true;
            if (StringUtils.isNotBlank(content_2) && TextUtils.isDigitsOnly(content_2)) {
                siteId = Long.parseLong(content_2);
            }
        }

        if (parseOK) {
            if (siteId == null) {
                doDialOutboundAgain(destJid, null, content_3, isVideo);
            } else {
                doDialOutboundAgain(destJid, Long.parseLong(content_2), content_3, isVideo);
            }
        } else {
            // Fewer than three tokens, as with "a_@@_12_@@_" once split drops the trailing empty
            // string, dials the activity's chat id rather than the sender.
            doDialOut(mAct.getChatId(), isVideo);
        }

    }
}
