/*
 * Handles long presses on a chat message and also serves as the click listener for the cancel and
 * delete buttons of the dialogs it opens. A failed text message (status "REJECTED" or "E", with
 * chat action permission) gets a dialog offering delete and, except for type 9, resend. Other text
 * messages open a voice, voicemail or general menu chosen by message type. File messages are
 * routed by display MIME type to image, video or generic handlers, which show an uploading toast,
 * a resend dialog for failed uploads, or the message menu. At most one dialog is tracked in
 * mTextNoTitleDalog; closeMenu dismisses and clears it before a new dialog is built and after any
 * button acts.
 */
package com.torbeto.mobile.ezuc.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendFileTask;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.menu.DeleteMenuAction;
import com.torbeto.mobile.ezuc.chat.menu.ResendMenuAction;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyOnLongClickListener implements View.OnLongClickListener, View.OnClickListener {

  /**
   * Tag strings passed to DialogUtil.setButton: text dialogs use TEXTNOTITLE, generic file dialogs
   * UPLOADAGAIN, and image and video dialogs both use UPLOADFAIL.
   */
  private static class DialogTag {
    static final String TEXTNOTITLE = "textnotitle";
    static final String UPLOADAGAIN = "uploadagain";
    static final String UPLOADFAIL = "uploadfail";
  }

  private final ChatRoomActivity activity;
  private final Message message;
  /**
   * The dialog currently open from this listener, or null; each dialog path calls closeMenu first,
   * so an earlier dialog is dismissed before the field is overwritten.
   */
  private Dialog mTextNoTitleDalog;

  public MyOnLongClickListener(ChatRoomActivity activity, Message message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public boolean onLongClick(View v) {
    activity.hideSoftKeypad();
    // The status is read once per long press and passed into the handlers, so their resend lambdas
    // act on the status seen at press time even if the message changes before a button is pressed.
    final String status = message.getStatus();
    final Message.ContentType type = message.getContentType();
    // Without chat action permission, failed text messages skip the dialogs and fall through to
    // the ordinary menus below.
    final boolean hasActionPermission = PreferencesUtil.hasChatActionPermission(activity);

    if (type == Message.ContentType.TEXT) {
      message.getContent();

      if (hasActionPermission && "REJECTED".equals(status)) {
        closeMenu();
        // Type 9 messages get only cancel and delete; no resend button is added for them.
        if (message.getMsgType() == 9) {
          mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
              activity.getString(R.string.chat_notice_msg_not_sent),
              activity.getString(R.string.chat_title_delete_confirm));
          DialogUtil.setButton(DialogTag.TEXTNOTITLE,
              mTextNoTitleDalog,
              activity.getString(android.R.string.cancel),
              this,
              activity.getString(R.string.common_btn_delete),
              this);
        } else {
          mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
              activity.getString(R.string.chat_notice_msg_not_sent),
              activity.getString(R.string.chat_title_resend_confirm));
          // The resend button runs ResendMenuAction on this message and then closes the dialog;
          // cancel and delete are routed to onClick through this.
          DialogUtil.setButton(DialogTag.TEXTNOTITLE,
              mTextNoTitleDalog,
              activity.getString(android.R.string.cancel),
              this,
              activity.getString(R.string.common_btn_delete),
              this,
              activity.getString(R.string.chat_btn_resend),
              v1 -> {
                ResendMenuAction resendMenuAction = new ResendMenuAction(activity, message);
                resendMenuAction.execute();
                closeMenu();
              });
        }
      } else if (hasActionPermission && "E".equals(status)) {

        // Status "E" builds exactly the same dialogs as "REJECTED" above.
        closeMenu();

        if (message.getMsgType() == 9) {
          mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
              activity.getString(R.string.chat_notice_msg_not_sent),
              activity.getString(R.string.chat_title_delete_confirm));
          DialogUtil.setButton(DialogTag.TEXTNOTITLE,
              mTextNoTitleDalog,
              activity.getString(android.R.string.cancel),
              this,
              activity.getString(R.string.common_btn_delete),
              this);
        } else {
          mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
              activity.getString(R.string.chat_notice_msg_not_sent),
              activity.getString(R.string.chat_title_resend_confirm));
          DialogUtil.setButton(DialogTag.TEXTNOTITLE,
              mTextNoTitleDalog,
              activity.getString(android.R.string.cancel),
              this,
              activity.getString(R.string.common_btn_delete),
              this,
              activity.getString(R.string.chat_btn_resend),
              v1 -> {
                ResendMenuAction resendMenuAction = new ResendMenuAction(activity,
                  message);
                resendMenuAction.execute();
                closeMenu();
              });
        }
      } else {

        // Types 221 and 222 open the voice menu, the recording and voicemail types open the
        // voicemail menu, and every other type opens the general message menu.
        if (message.getMsgType() == 221 || message.getMsgType() == 222) {
          activity.showMyVoiceMenu(message);
        } else if (message.getMsgType() == 13
            || (message.getMsgType() == 1006)
            || message.getMsgType() == 12
            || (message.getMsgType() == 1005)) {
          activity.showVoiceMailMenu(message);
        } else {
          activity.showMyMessageMenu(message);
        }
      }

    } else if (type == Message.ContentType.FILE) {
      String mimeType = message.getMimeTypeForDisp();
      // A null display MIME type is handled as a generic file.
      if (mimeType != null) {
        if (mimeType.startsWith("image/")) {
          processImageResult(status);
        } else if (mimeType.startsWith("video/")) {
          processVideoResult(status);
        } else {
          processFileResult(status);
        }
      } else {
        processFileResult(status);
      }
    }

    // Returning true consumes the long press, so Android does not also deliver a click for it;
    // this holds even for content types that took no action here.
    return true;
  }

  /**
   * Does nothing when no dialog is open; clearing the field lets the next dialog path start fresh.
   */
  private void closeMenu() {
    if (mTextNoTitleDalog != null) {
      mTextNoTitleDalog.dismiss();
      mTextNoTitleDalog = null;
    }
  }

  @Override
  public void onClick(View v) {
    // The view id decides the action: negativebtn only closes the dialog, positivebtn closes it
    // and then deletes the message through DeleteMenuAction.
    if (v.getId() == R.id.negativebtn) {
      closeMenu();
    } else if (v.getId() == R.id.positivebtn) {
      closeMenu();
      DeleteMenuAction.doDelete(activity, message);
    }
  }

  private void processFileResult(String status) {
    // Generic files show the uploading toast and the resend dialog without checking chat action
    // permission, unlike images.
    if ("UPLOADING".equals(status)) {

      ToastUtil.show(activity, activity.getString(R.string.chat_notice_file_is_uploading), Toast.LENGTH_SHORT);

    } else if ("UPLOAD_FAILED".equals(status) || "REJECTED".equals(status) || "E".equals(status)) {
      closeMenu();
      mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
          activity.getString(R.string.chat_notice_file_not_sent),
          activity.getString(R.string.chat_title_resend_confirm));
      DialogUtil.setButton(DialogTag.UPLOADAGAIN,
          mTextNoTitleDalog,
          activity.getString(android.R.string.cancel),
          this,
          activity.getString(R.string.common_btn_delete),
          this,
          activity.getString(android.R.string.ok),
          v -> {
            // Each resend targets a single receiver built from the current chat id.
            List<ChatReceiver> receivers = new ArrayList<>();
            receivers.add(new ChatReceiver(activity.getChatId()));

            // Rejected or "E" messages are resent from their stored metadata and download URL
            // through WebAgent, so no local file is needed; a blank MIME type is left unset on the
            // task.
            if ("REJECTED".equals(status) || "E".equals(status)) {
              activity.deleteForResend(message);

              ChatSendFileTask task = new ChatSendFileTask(receivers,
                  message.getFileName(),
                  message.getFileSize(),
                  message.getContent(),
                  message.getMsgType());
              if (StringUtils.isNotBlank(message.getMimeType()))
                task.setMimeType(message.getMimeType());
              task.setFileDownloadUrl(message.getFileDownloadURL());
              WebAgent.getInstance(activity).sendChatFile(task);

            } else {
              // For UPLOAD_FAILED the local file must still exist. Only then is the old message
              // passed to deleteForResend and the file uploaded again; otherwise the message stays
              // and a toast reports the missing file.
              File mediaFile = new File(message.getFileLocalPathToFetch());
              if (mediaFile.exists()) {
                activity.deleteForResend(message);

                ChatActionUtil.uploadImage(activity, receivers, mediaFile, message.getMimeType());
              } else {
                ToastUtil.show(activity, R.string.media_file_not_exist, Toast.LENGTH_LONG);
              }
            }
            closeMenu();
          });
    } else {
      // Any other status, including null, opens the general message menu.
      activity.showMyMessageMenu(message);
    }
  }

  private void processImageResult(String status) {
    // Unlike the file and video handlers, images need chat action permission for both the toast
    // and the resend dialog; without it every status opens the message menu.
    boolean hasActionPermission = PreferencesUtil.hasChatActionPermission(activity);
    if (hasActionPermission && "UPLOADING".equals(status)) {

      ToastUtil.show(activity, activity.getString(R.string.chat_notice_image_is_uploading), Toast.LENGTH_SHORT);

    } else if (hasActionPermission && ("UPLOAD_FAILED".equals(status) || "REJECTED".equals(status) || "E".equals(status))) {
      closeMenu();
      mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
          activity.getString(R.string.chat_notice_image_not_sent),
          activity.getString(R.string.chat_title_resend_confirm));
      DialogUtil.setButton(DialogTag.UPLOADFAIL,
          mTextNoTitleDalog,
          activity.getString(android.R.string.cancel),
          this,
          activity.getString(R.string.common_btn_delete),
          this,
          activity.getString(R.string.chat_btn_resend),
          v -> {
            List<ChatReceiver> receivers = new ArrayList<>();
            receivers.add(new ChatReceiver(activity.getChatId()));

            // Same resend choice as for generic files: stored metadata for "REJECTED" and "E",
            // local re-upload otherwise.
            if ("REJECTED".equals(status) || "E".equals(status)) {
              activity.deleteForResend(message);

              ChatSendFileTask task = new ChatSendFileTask(receivers,
                  message.getFileName(),
                  message.getFileSize(),
                  message.getContent(),
                  message.getMsgType());
              if (StringUtils.isNotBlank(message.getMimeType()))
                task.setMimeType(message.getMimeType());
              task.setFileDownloadUrl(message.getFileDownloadURL());
              WebAgent.getInstance(activity).sendChatFile(task);

            } else {
              File mediaFile = new File(message.getFileLocalPathToFetch());
              if (mediaFile.exists()) {
                activity.deleteForResend(message);

                ChatActionUtil.uploadImage(activity, receivers, mediaFile, message.getMimeType());
              } else {
                ToastUtil.show(activity, R.string.media_file_not_exist, Toast.LENGTH_LONG);
              }
            }
            closeMenu();
          });
    } else {
      activity.showMyMessageMenu(message);
    }
  }

  private void processVideoResult(String status) {
    // Same flow as the generic file handler, with no permission check; the only difference is that
    // a local re-upload goes through ChatActionUtil.uploadVideo.
    if ("UPLOADING".equals(status)) {

      ToastUtil.show(activity, activity.getString(R.string.chat_notice_video_is_uploading), Toast.LENGTH_SHORT);

    } else if ("UPLOAD_FAILED".equals(status) || "REJECTED".equals(status) || "E".equals(status)) {
      closeMenu();
      mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(activity,
          activity.getString(R.string.chat_notice_video_not_sent),
          activity.getString(R.string.chat_title_resend_confirm));
      DialogUtil.setButton(DialogTag.UPLOADFAIL,
          mTextNoTitleDalog,
          activity.getString(android.R.string.cancel),
          this,
          activity.getString(R.string.common_btn_delete),
          this,
          activity.getString(R.string.chat_btn_resend),
          v -> {
            List<ChatReceiver> receivers = new ArrayList<>();
            receivers.add(new ChatReceiver(activity.getChatId()));

            if ("REJECTED".equals(status) || "E".equals(status)) {
              activity.deleteForResend(message);

              ChatSendFileTask task = new ChatSendFileTask(receivers,
                  message.getFileName(),
                  message.getFileSize(),
                  message.getContent(),
                  message.getMsgType());
              if (StringUtils.isNotBlank(message.getMimeType()))
                task.setMimeType(message.getMimeType());
              task.setFileDownloadUrl(message.getFileDownloadURL());
              WebAgent.getInstance(activity).sendChatFile(task);

            } else {
              File mediaFile = new File(message.getFileLocalPathToFetch());
              // deleteForResend runs only once the file is known to exist, so a missing video
              // never removes the failed message.
              if (mediaFile.exists()) {
                activity.deleteForResend(message);

                ChatActionUtil.uploadVideo(activity, receivers, mediaFile, message.getMimeType());
              } else {
                ToastUtil.show(activity, R.string.media_file_not_exist, Toast.LENGTH_LONG);
              }
            }
            closeMenu();
          });
    } else {
      activity.showMyMessageMenu(message);
    }
  }

}
