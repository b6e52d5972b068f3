/*
 * Handles a tap on one chat message bubble, choosing an action from the content type and the
 * numeric message type of the Message passed at construction. Audio text messages (types 1 and 6)
 * start or stop playback through the activity's player. Recording and voicemail types go to the
 * activity's voicemail player. Types 8 and 9 read coordinates from the message properties and show
 * them through AppUtils. Playback is refused with a toast whenever the current call line is not
 * IDLE, and starting playback marks an unplayed message as played and hides its marker. File
 * messages stop any audio, then open an image viewer, a video preview or the file action menu,
 * chosen by MIME type.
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
import com.torbeto.mobile.ezuc.chat.menu.DisplayMyMenuAction;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOnClickListener implements View.OnClickListener {

  private final ChatRoomActivity mActivity;
  private final Message mMessage;
  /**
   * TextView whose background is handed to the player as its AnimationDrawable; may be null, in
   * which case the player gets no animation.
   */
  private final TextView mRes;
  /**
   * Unplayed indicator that is hidden once playback starts; may be null.
   */
  private final View mPlayMark;
  /**
   * Passed to the player together with the message; always null when the four-argument constructor
   * is used.
   */
  private final TextView mDuration;

  public MyOnClickListener(ChatRoomActivity activity, Message message, TextView res, View playMark){
    this(activity, message, res, playMark, null);
  }

  public MyOnClickListener(ChatRoomActivity activity, Message message, TextView res, View playMark, TextView duration){
    mActivity = activity;
    mMessage = message;
    mRes = res;
    mPlayMark = playMark;
    mDuration = duration;
  }

  @Override
  public void onClick(View v) {

    // The keypad is hidden on every tap before any branch runs, including taps that end up doing
    // nothing.
    mActivity.hideSoftKeypad();
    mMessage.getStatus();
    Message.ContentType type = mMessage.getContentType();

    int dataFlag = mMessage.getMsgType();
    switch(type){
      case TEXT:
        if (dataFlag == 1 || (dataFlag == 6)) {

          // A tap on the message that is already playing stops it instead of restarting it.
          boolean isPlayingMsg = mActivity.getPlayAudioUtils().isPlayingMsg(mMessage);
          if (isPlayingMsg) {

            // stop playing
            mActivity.getPlayAudioUtils().stop(false);

          } else {

            PhoneAgent phoneAgent = PhoneAgent.getInstance(mActivity);
            CallState callState = phoneAgent.getCurrentCallLine().getState();

            // Any call state other than IDLE blocks playback, so audio is never started over a
            // call line in use.
            if (callState != CallState.IDLE){

              ToastUtil.show(mActivity,
                  mActivity.getString(R.string.chat_notice_incall_cannot_play_voice_msg),
                  Toast.LENGTH_SHORT);

            } else {

              // Content that is still lazy or null is not ready to play, so the user only gets a
              // wait notice and the player is not touched.
              if (mMessage.isLazyContent()
                  || mMessage.getContent() == null){
                ToastUtil.show(mActivity,
                    mActivity.getString(R.string.chat_notice_audio_download_wait),
                    Toast.LENGTH_SHORT);
              } else {

                // Only the first successful start calls the manager; later plays skip it.
                if(!mMessage.isPlayed()) {
                  ChatRoomManager.markMsgAsPlayed(mActivity, mMessage);
                }

                if(mPlayMark != null){
                  mPlayMark.setVisibility(View.GONE);
                }

                AnimationDrawable ad = null;
                // The background is cast to AnimationDrawable; with no TextView, null is passed to
                // the player instead.
                if(mRes != null){
                  ad = (AnimationDrawable)mRes.getBackground();
                }

                mActivity.getPlayAudioUtils().play(
                    mMessage,
                    ad,
                    mMessage.getMsgType(),
                    mDuration);
              }
            }
          }

        } else if (mMessage.getMsgType() == 13
            || (mMessage.getMsgType() == 1006)
            || mMessage.getMsgType() == 12
            || (mMessage.getMsgType() == 1005)) {

          PhoneAgent phoneAgent = PhoneAgent.getInstance(mActivity);
          CallState callState = phoneAgent.getCurrentCallLine().getState();

          // Recordings and voicemails follow the same call-state rule as audio messages but show a
          // toast specific to their kind.
          if (callState != CallState.IDLE){

            // 13 and 1006 are call recordings, the rest are voicemails
            if (mMessage.getMsgType() == 13
                || (mMessage.getMsgType() == 1006)) {
              ToastUtil.show(mActivity,
                  mActivity.getString(R.string.chat_notice_incall_cannot_play_record),
                  Toast.LENGTH_SHORT);
            } else {
              ToastUtil.show(mActivity,
                  mActivity.getString(R.string.chat_notice_incall_cannot_play_voicemail),
                  Toast.LENGTH_SHORT);
            }
          }else{

            // Same mark-and-hide steps as for audio, but playback goes through the activity's
            // voicemail path and there is no stop-on-second-tap toggle.
            if(!mMessage.isPlayed()) {
              ChatRoomManager.markMsgAsPlayed(mActivity, mMessage);
            }

            if(mPlayMark != null){
              mPlayMark.setVisibility(View.GONE);
            }

            mActivity.doPlayVoiceMail(mMessage);
          }

        } else if (mMessage.getMsgType() == 8) {
          // 8 LOCATION

          final String jsonString = mMessage.getProps();

          if (jsonString != null) {
            try{

              JSONObject json = new JSONObject(jsonString);

              // 0.0 doubles as the missing value: an absent key, or a string Double.parseDouble
              // rejects, leaves the coordinate at 0.0.
              double latitude = 0.0;
              double longitude = 0.0;

              if(json.has("latitude")){
                String sLatitude = json.getString("latitude");
                try{
                  latitude = Double.parseDouble(sLatitude);
                }catch(Throwable e){
                  // ignore
                }
              }

              if(json.has("longitude")){
                String sLongitude = json.getString("longitude");
                try{
                  longitude = Double.parseDouble(sLongitude);
                }catch(Throwable e){
                  // ignore
                }
              }

              String subject = mMessage.getTitle();
              String content = mMessage.getContent();

              // Both coordinates must be non-zero, so a point such as latitude 0.0 with longitude
              // 12.5 is never shown.
              if (latitude != 0.0 && longitude != 0.0) {
                AppUtils.showLocation(mActivity, latitude, longitude, subject, content);
              }

            }catch (JSONException e){
              // Malformed props JSON is only logged, and the tap then has no visible effect.
              Log.e("MyOnClickListener", "ERROR:" + e.getMessage(), e);
            }
          }

        } else if (mMessage.getMsgType() == 9) {

          // Type 9 goes through exactly the same parsing, zero check and display steps as type 8.
          final String jsonString = mMessage.getProps();

          if (jsonString != null) {
            try{

              JSONObject json = new JSONObject(jsonString);
              double latitude = 0.0;
              double longitude = 0.0;

              if(json.has("latitude")){
                String sLatitude = json.getString("latitude");
                try{
                  latitude = Double.parseDouble(sLatitude);
                }catch(Throwable e){
                  // ignore
                }
              }

              if(json.has("longitude")){
                String sLongitude = json.getString("longitude");
                try{
                  longitude = Double.parseDouble(sLongitude);
                }catch(Throwable e){
                  // ignore
                }
              }

              String subject = mMessage.getTitle();
              String content = mMessage.getContent();

              if (latitude != 0.0 && longitude != 0.0) {
                AppUtils.showLocation(mActivity, latitude, longitude, subject, content);
              }

            }catch (JSONException e){
              Log.e("MyOnClickListener", "ERROR:" + e.getMessage(), e);
            }
          }
        }
        break;

      case FILE:
        // Any audio playback is stopped before a viewer or menu for the file opens.
        mActivity.stopAudioPlaying();

        String mimeType = mMessage.getMimeTypeForDisp();
        // Without a display MIME type the tap is ignored.
        if(mimeType == null) {
          break;
        }

        // TIFF is checked before the generic image/ prefix because "image/tiff" also starts with
        // "image/"; TIFF files therefore open the action menu, not the image viewer.
        if(mimeType.startsWith("image/tiff")){
          new DisplayMyMenuAction(mActivity, mMessage).execute();
        } else if(mimeType.startsWith("image/")){
          // The viewer is addressed by chat id, main type and message id, not by a file path.
          AppUtils.showImageViewer(mActivity,
              mActivity.getChatId(),
              mMessage.getMainType(),
              mMessage.getId());
        } else if(mimeType.startsWith("video/")){
          AppUtils.previewVideo(mActivity,
              mActivity.getChatId(),
              mMessage.getMainType(),
              mMessage.getId());
        } else {
          new DisplayMyMenuAction(mActivity, mMessage).execute();
        }

        break;

      default:
        break;
    }
  }

}
