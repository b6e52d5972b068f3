/*
 * Handles a click on a received chat message by branching on its content type and, for text
 * messages, on its numeric message type. File messages open by MIME type in an image viewer, a
 * video preview or a menu action. Recorded audio goes to the activity's voicemail player, and
 * voice messages toggle play and stop through the activity's audio helper. Types 8 and 9 open a
 * map from coordinates in the message's JSON props. Playback starts only while the current call
 * line is IDLE.
 */
package com.torbeto.mobile.ezuc.chat;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.menu.DisplayOtherMenuAction;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherOnClickListener implements View.OnClickListener {

	private final View mPlayMark;

	private final ChatRoomActivity mActivity;

	private final Message mMessage;

	/**
	 * Its background is cast to AnimationDrawable and handed to the player. It may be null, in
	 * which case no animation is passed.
	 */
	private final TextView mRes;

	/**
	 * Passed through to play. It is null when the four-argument constructor is used.
	 */
	private final TextView mDuration;

	public OtherOnClickListener(ChatRoomActivity activity, Message msg,
			TextView resource, View playMark) {
		this(activity, msg, resource, playMark, null);
	}

	public OtherOnClickListener(ChatRoomActivity activity, Message msg,
			TextView resource, View playMark, TextView duration) {
		this.mActivity = activity;
		this.mMessage = msg;
		this.mRes = resource;
		this.mPlayMark = playMark;
		this.mDuration = duration;
	}

	@Override
	public void onClick(View v) {
		mActivity.hideSoftKeypad();
		switch (mMessage.getContentType()) {
		case FILE:
			// Any playing audio is stopped before a file is opened.
			mActivity.stopAudioPlaying();
			String mimeType = mMessage.getMimeTypeForDisp();
			// A null MIME type makes the click do nothing. The TIFF test must stay before the
			// generic image/ test, because image/tiff also starts with image/ and would otherwise
			// reach the image viewer.
			if (mimeType == null) {
				// 無法判斷類型，不處理
			} else if (mimeType.startsWith("image/tiff")) {
				new DisplayOtherMenuAction(mActivity, mMessage).execute();
			} else if (mimeType.startsWith("image/")) {
				// 顯示圖片
				AppUtils.showImageViewer(mActivity, mActivity.getChatId(),
						mMessage.getMainType(), mMessage.getId());
			} else if (mimeType.startsWith("video/")) {
				AppUtils.previewVideo(mActivity, mActivity.getChatId(),
						mMessage.getMainType(), mMessage.getId());
			} else {
				new DisplayOtherMenuAction(mActivity, mMessage).execute();
			}
			break;
		case TEXT:
			switch (mMessage.getMsgType()) {
			case 12: // 打開錄音檔
			case 1005:
			case 13:
			case 1006:
				// If the line is not IDLE, types 13 and 1006 get the recording notice and types 12
				// and 1005 get the voicemail notice. Nothing is played in that case.
				CallState state = PhoneAgent.getInstance(mActivity).getCurrentCallLine().getState();
				if(state != CallState.IDLE)
				{
					if(mMessage.getMsgType() != 13 && mMessage.getMsgType() != 1006)
						ToastUtil.show(mActivity, mActivity.getString(R.string.chat_notice_incall_cannot_play_voicemail) , Toast.LENGTH_SHORT);
					else
						ToastUtil.show(mActivity, mActivity.getString(R.string.chat_notice_incall_cannot_play_record) , Toast.LENGTH_SHORT);
				}
				else
				{
					// A message already marked played is not written again; the unplayed marker is
					// hidden either way.
					if(!mMessage.isPlayed())//尚未播放過訊息
					{
						ChatRoomManager.markMsgAsPlayed(mActivity, mMessage);
					}
					
					if(mPlayMark != null)
						mPlayMark.setVisibility(View.GONE);
					
					mActivity.doPlayVoiceMail(mMessage);
				}
				break;
			case 1:
			case 6: // 打開播放語音訊息
				// A click on the message that is playing now stops it. Any other voice message
				// must pass the idle-call and loaded-content checks first.
				boolean isPlaying = mActivity.getPlayAudioUtils().isPlayingMsg(mMessage);
				if(isPlaying)
				{
					mActivity.getPlayAudioUtils().stop(false);
				}
				else
				{
					state = PhoneAgent.getInstance(mActivity).getCurrentCallLine().getState();
					if(state != CallState.IDLE)
						ToastUtil.show(mActivity, mActivity.getString(R.string.chat_notice_incall_cannot_play_voice_msg) , Toast.LENGTH_SHORT);
					else
					{
						// Lazy or null content means the audio is not available yet, so a wait
						// toast is shown instead of playing.
						if (!mMessage.isLazyContent() && mMessage.getContent() != null) {
							if(!mMessage.isPlayed())//尚未播放過訊息
							{
								ChatRoomManager.markMsgAsPlayed(mActivity, mMessage);
							}
							
							if(mPlayMark != null)
								mPlayMark.setVisibility(View.GONE);
							
							AnimationDrawable frameAnim = null;
							if(mRes != null)
							{
								frameAnim = (AnimationDrawable)mRes.getBackground();
							}
							mActivity.getPlayAudioUtils().play(mMessage, frameAnim, mMessage.getMsgType(), mDuration);
						} else {
							ToastUtil.show(mActivity, mActivity.getString(R.string.chat_notice_audio_download_wait) , Toast.LENGTH_SHORT);
						}
					}
				}
				break;
			case 8: // 打開地圖
			case 9: // 打開地圖
				// Types 8 and 9 run the same steps. A missing key or an unparsable value leaves
				// 0.0, so props with latitude "25.03" and no longitude give 25.03 and 0.0, and no
				// map is shown.
				if(mMessage.getMsgType() == 8)
				{
					String json = mMessage.getProps();
					if(json != null)
					{
						try {
							JSONObject result = new JSONObject(json);
							double latitude = 0.0;
							if(result.has("latitude"))
							{
								String t = result.getString("latitude");
								try
								{
									latitude = Double.parseDouble(t);
								}catch(Throwable ignored){}
							}
							
							double longitude = 0.0;
							if(result.has("longitude"))
							{
								String t = result.getString("longitude");
								try
								{
									longitude = Double.parseDouble(t);
								}catch(Throwable ignored){}
							}
							
							String address = mMessage.getTitle();//地址
							String localizingTime = mMessage.getContent();
	
							// A coordinate of exactly 0.0 counts as absent. The title is passed as
							// the address and the content as the time.
							if(latitude != 0.0 && longitude != 0.0)
							{
								AppUtils.showLocation(mActivity, latitude, longitude, address, localizingTime);
							}
						} catch (JSONException e) {
							Log.e(OtherOnClickListener.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
						}
					}
				}
				else
				{
					String json = mMessage.getProps();
					if(json != null)
					{
						try {
							JSONObject result = new JSONObject(json);
							double latitude = 0.0;
							if(result.has("latitude"))
							{
								String t = result.getString("latitude");
								try
								{
									latitude = Double.parseDouble(t);
								}catch(Throwable ignored){}
							}
							
							double longitude = 0.0;
							if(result.has("longitude"))
							{
								String t = result.getString("longitude");
								try
								{
									longitude = Double.parseDouble(t);
								}catch(Throwable ignored){}
							}
							
							String address = mMessage.getTitle();//地址
							String localizingTime = mMessage.getContent();
	
							if(latitude != 0.0 && longitude != 0.0)
							{
								AppUtils.showLocation(mActivity, latitude, longitude, address, localizingTime);
							}
						} catch (JSONException e) {
							Log.e(OtherOnClickListener.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
						}
					}
				}
				break;
			}
			break;
		}
	}

}
