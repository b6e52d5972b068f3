/*
 * Menu action that redials from a call message, as voice or video by the constructor flag. execute
 * reads the message props as JSON; version "2.0" props holding dstExt and dstSiteId redial that
 * extension from that site through doDialOutboundAgain. Other messages fall back to the older
 * "_@@_" content format, and content with no usable number falls back to doDialOut.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import android.text.TextUtils;
import android.util.Log;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MyVoiceCallbackMenuAction extends DialBaseAction implements MenuAction {

	private final Message mMessage;

	private final boolean mVideoEnabled;

	public MyVoiceCallbackMenuAction(ChatRoomActivity activity, Message message, boolean videoEnabled) {
		super(activity);
		this.mMessage = message;
		this.mVideoEnabled = videoEnabled;
	}

	@Override
	public String getName() {
		return mVideoEnabled ? mAct.getString(R.string.call_btn_callback_video) : mAct.getString(R.string.call_btn_callback);
	}

	@Override
	public void execute() {
		// A props string that fails to parse is logged and leaves isNew false, so the old format
		// is used.
		JSONObject callInfo = null;
		boolean isNew = false;
		if (mMessage.getProps() != null) {
			try {
				callInfo = new JSONObject(mMessage.getProps());
				// The version match ignores case, so "2.0" is the only value that selects the new
				// path.
				if (callInfo.has("version") && callInfo.getString("version").equalsIgnoreCase("2.0")) {
					isNew = true;
				}
			} catch (Exception e) {
				Log.e("ChatRoomActivity", e.getMessage(), e);
			}
		}

		Message message = mMessage;
		if (isNew) {
			dialMineNew(message, callInfo, mVideoEnabled);
		} else {
			dialMineOld(message, mVideoEnabled);
		}
	}

	private void dialMineNew(Message message, JSONObject callInfo, boolean video) {
		String targetCont = message.getToJid();
		// Missing either key falls back to the old format; a value that cannot be read is logged
		// and nothing is dialled.
		if (callInfo.has("dstExt") && callInfo.has("dstSiteId")) {
			try {
				String mDialOutNum = callInfo.getString("dstExt");
				long callFromSiteId = callInfo.getLong("dstSiteId");
				doDialOutboundAgain(targetCont, callFromSiteId, mDialOutNum, video);
			} catch (Exception e) {
				Log.e("ChatRoomActivity", e.getMessage(), e);
			}
		} else {
			dialMineOld(message, video);
		}
	}

	private void dialMineOld(Message message, boolean video) {
		// content is split by "_@@_": the second part is the site id, the third the dial-out number
		String targetCont = message.getToJid();
		String mAddLogNum = message.getContent();
		if (StringUtils.isBlank(mAddLogNum) || !mAddLogNum.contains("_@@_")) {
			doDialOut(targetCont, video);
			return;
		}

		boolean mWithPrefix = false;
		Long callFromSiteId = null;
		String mDialOutNum = null;
		String mStrDialOutSiteId = null;
		// Example: "x_@@_12_@@_5551" gives site 12 and number "5551"; a non-numeric site part
		// leaves the site null; fewer than three parts dials the chat id instead of the message's
		// target.
		String[] split = mAddLogNum.split("_@@_");
		if (split.length >= 3) {
			mWithPrefix = true;
			mStrDialOutSiteId = split[1];
			// get the site id if it is numeric
			if (StringUtils.isNotBlank(mStrDialOutSiteId) && TextUtils.isDigitsOnly(mStrDialOutSiteId)) {
				callFromSiteId = Long.valueOf(mStrDialOutSiteId);
			}

			// get mDialOutNum
			mDialOutNum = split[2];
		}

		if (!mWithPrefix) {
			// just dial out
			doDialOut(mAct.getChatId(), video);
			return;
		}

		if (callFromSiteId == null) {
			doDialOutboundAgain(targetCont, null, mDialOutNum, video);
		} else {
			doDialOutboundAgain(targetCont, Long.parseLong(mStrDialOutSiteId), mDialOutNum, video);
		}
	}

}
