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
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles a tap on a failed outgoing message, and also serves as the cancel and delete listener
 * for the dialogs it opens.
 */
public class MyOnClickErrorListener implements View.OnClickListener {

    private final ChatRoomActivity activity;
    private final Message message;
    /**
     * This is the one dialog opened by this listener. closeMenu dismisses it before a new one
     * replaces it, so no open dialog loses its reference.
     */
    private Dialog mTextNoTitleDalog;

    public MyOnClickErrorListener(ChatRoomActivity pActivity, Message pMessage) {
        activity = pActivity;
        message = pMessage;
    }

    @Override
    public void onClick(View v) {
        // The negative and positive ids are the dialog buttons wired back to this listener. Any
        // other view starts the failure flow for the message.
        if (v.getId() == R.id.negativebtn) {
            closeMenu();
        } else if (v.getId() == R.id.positivebtn) {
            DeleteMenuAction.doDelete(activity, message);
            closeMenu();
        } else {
            activity.hideSoftKeypad();
            String status = message.getStatus();
            Message.ContentType ct = message.getContentType();
            // Text messages react only to status REJECTED or E. Any other status does nothing.
            if (ct == Message.ContentType.TEXT) {
                if ("REJECTED".equals(status)) {
                    closeMenu();
                    // Type 9 messages are offered delete only, with no resend button.
                    if (message.getMsgType() == 9) {
                        mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                                activity,
                                activity.getString(R.string.chat_notice_msg_not_sent),
                                activity.getString(R.string.chat_title_delete_confirm)
                        );
                        DialogUtil.setButton(DialogTag.TEXTNOTITLE, mTextNoTitleDalog,
                                activity.getString(android.R.string.cancel), MyOnClickErrorListener.this,
                                activity.getString(R.string.common_btn_delete), MyOnClickErrorListener.this);
                    } else {
                        mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                                activity,
                                activity.getString(R.string.chat_notice_msg_not_sent),
                                activity.getString(R.string.chat_title_resend_confirm)
                        );
                        DialogUtil.setButton(DialogTag.TEXTNOTITLE, mTextNoTitleDalog,
                                activity.getString(android.R.string.cancel), MyOnClickErrorListener.this,
                                activity.getString(R.string.common_btn_delete), MyOnClickErrorListener.this,
                                activity.getString(R.string.chat_btn_resend), resendView -> {
                                    new ResendMenuAction(activity, message).execute();
                                    closeMenu();
                                });
                    }
                } else if ("E".equals(status)) {
                    closeMenu();
                    if (message.getMsgType() == 9) {
                        mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                                activity,
                                activity.getString(R.string.chat_notice_msg_not_sent),
                                activity.getString(R.string.chat_title_delete_confirm)
                        );
                        DialogUtil.setButton(DialogTag.TEXTNOTITLE, mTextNoTitleDalog,
                                activity.getString(android.R.string.cancel), MyOnClickErrorListener.this,
                                activity.getString(R.string.common_btn_delete), MyOnClickErrorListener.this);
                    } else {
                        mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                                activity,
                                activity.getString(R.string.chat_notice_msg_not_sent),
                                activity.getString(R.string.chat_title_resend_confirm)
                        );
                        DialogUtil.setButton(DialogTag.TEXTNOTITLE, mTextNoTitleDalog,
                                activity.getString(android.R.string.cancel), MyOnClickErrorListener.this,
                                activity.getString(R.string.common_btn_delete), MyOnClickErrorListener.this,
                                activity.getString(R.string.chat_btn_resend), resendView -> {
                                    new ResendMenuAction(activity, message).execute();
                                    closeMenu();
                                });
                    }

                }
            } else if (ct == Message.ContentType.FILE) {
                // The display mime type picks the image, video or generic file path. A null mime
                // type takes the generic file path.
                String mimeType = message.getMimeTypeForDisp();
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
        }
    }

    /**
     * Calling this twice is harmless, because the field is cleared after dismissing.
     */
    private void closeMenu() {
        if (mTextNoTitleDalog != null) {
            mTextNoTitleDalog.dismiss();
            mTextNoTitleDalog = null;
        }
    }

    private void processFileResult(String status) {
        // Only these three statuses offer resend. Any other status opens the normal menu for the
        // message.
        if ("UPLOAD_FAILED".equals(status) || "REJECTED".equals(status)
                || "E".equals(status)) {
            closeMenu();
            mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                    activity,
                    activity.getString(R.string.chat_notice_file_not_sent),
                    activity.getString(R.string.chat_title_resend_confirm)
            );
            DialogUtil.setButton(DialogTag.UPLOADAGAIN, mTextNoTitleDalog,
                    activity.getString(android.R.string.cancel), MyOnClickErrorListener.this,
                    activity.getString(R.string.common_btn_delete), MyOnClickErrorListener.this,
                    activity.getString(android.R.string.ok), view -> {
                        List<ChatReceiver> receivers = new ArrayList<>();
                        // The resend always goes to the current chat only.
                        receivers.add(new ChatReceiver(activity.getChatId()));
                        // REJECTED and E resend from the message's stored content, download URL
                        // and extra info without reading the local file. UPLOAD_FAILED uploads the
                        // local file again.
                        if ("REJECTED".equals(status) || "E".equals(status)) {
                            activity.deleteForResend(message);
                            final ChatSendFileTask task = new ChatSendFileTask(
                                    receivers,
                                    message.getFileName(),
                                    message.getFileSize(),
                                    message.getContent(),
                                    message.getMsgType()
                            );
                            // The mime type is only copied when it is not blank. Otherwise the
                            // task keeps its own value.
                            if (StringUtils.isNotBlank(message.getMimeType())) {
                                task.setMimeType(message.getMimeType());
                            }
                            task.setFileExtraInfo(message.getExtraMsgInfo());
                            task.setFileDownloadUrl(message.getFileDownloadURL());
                            WebAgent.getInstance(activity).sendChatFile(task);
                        } else {
                            File file = new File(message.getFileLocalPathToFetch());
                            // The failed message is deleted only once the local file is confirmed
                            // to exist. A missing file leaves the message in place and shows a
                            // toast.
                            if (file.exists()) {
                                activity.deleteForResend(message);
                                ChatActionUtil.uploadFile(
                                        activity, receivers, file,
                                        message.getMsgType(), message.getMimeType()
                                );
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

    /**
     * The same flow as processFileResult, but for images. It uses uploadImage, the image notice
     * text and the UPLOADFAIL tag.
     */
    private void processImageResult(final String status) {
        if ("UPLOAD_FAILED".equals(status) || "REJECTED".equals(status)
                || "E".equals(status)) {
            closeMenu();
            mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                    activity,
                    activity.getString(R.string.chat_notice_image_not_sent),
                    activity.getString(R.string.chat_title_resend_confirm)
            );
            DialogUtil.setButton(
                    DialogTag.UPLOADFAIL,
                    mTextNoTitleDalog,
                    activity.getString(android.R.string.cancel),
                    MyOnClickErrorListener.this,
                    activity.getString(R.string.common_btn_delete),
                    MyOnClickErrorListener.this,
                    activity.getString(R.string.chat_btn_resend),
                    view -> {
                        List<ChatReceiver> receivers = new ArrayList<>();
                        receivers.add(new ChatReceiver(activity.getChatId()));
                        if ("REJECTED".equals(status) || "E".equals(status)) {
                            activity.deleteForResend(message);
                            final ChatSendFileTask task = new ChatSendFileTask(
                                    receivers,
                                    message.getFileName(),
                                    message.getFileSize(),
                                    message.getContent(),
                                    message.getMsgType()
                            );
                            if (StringUtils.isNotBlank(message.getMimeType())) {
                                task.setMimeType(message.getMimeType());
                            }
                            task.setFileExtraInfo(message.getExtraMsgInfo());
                            task.setFileDownloadUrl(message.getFileDownloadURL());
                            WebAgent.getInstance(activity).sendChatFile(task);
                        } else {
                            File file = new File(message.getFileLocalPathToFetch());
                            if (file.exists()) {
                                activity.deleteForResend(message);
                                ChatActionUtil.uploadImage(
                                        activity, receivers, file, message.getMimeType()
                                );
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

    /**
     * The same flow as processFileResult, but for videos. It uses uploadVideo, the video notice
     * text and the UPLOADFAIL tag.
     */
    private void processVideoResult(final String s) {
        if ("UPLOAD_FAILED".equals(s) || "REJECTED".equals(s)
                || "E".equals(s)) {
            closeMenu();
            mTextNoTitleDalog = DialogUtil.createSimpleMessageDialog(
                    activity,
                    activity.getString(R.string.chat_notice_video_not_sent),
                    activity.getString(R.string.chat_title_resend_confirm)
            );
            DialogUtil.setButton(
                    DialogTag.UPLOADFAIL,
                    mTextNoTitleDalog,
                    activity.getString(android.R.string.cancel),
                    MyOnClickErrorListener.this,
                    activity.getString(R.string.common_btn_delete),
                    MyOnClickErrorListener.this,
                    activity.getString(R.string.chat_btn_resend),
                    view -> {
                        List<ChatReceiver> receivers = new ArrayList<>();
                        receivers.add(new ChatReceiver(activity.getChatId()));
                        if ("REJECTED".equals(s) || "E".equals(s)) {
                            activity.deleteForResend(message);
                            final ChatSendFileTask task = new ChatSendFileTask(
                                    receivers,
                                    message.getFileName(),
                                    message.getFileSize(),
                                    message.getContent(),
                                    message.getMsgType()
                            );
                            if (StringUtils.isNotBlank(message.getMimeType())) {
                                task.setMimeType(message.getMimeType());
                            }
                            task.setFileExtraInfo(message.getExtraMsgInfo());
                            task.setFileDownloadUrl(message.getFileDownloadURL());
                            WebAgent.getInstance(activity).sendChatFile(task);
                        } else {
                            File file = new File(message.getFileLocalPathToFetch());
                            if (file.exists()) {
                                activity.deleteForResend(message);
                                ChatActionUtil.uploadVideo(
                                        activity, receivers, file, message.getMimeType()
                                );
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

    /**
     * These tags are passed to DialogUtil.setButton. Text dialogs use TEXTNOTITLE, generic files
     * use UPLOADAGAIN, and images and videos share UPLOADFAIL.
     */
    private static class DialogTag {
        static final String TEXTNOTITLE = "textnotitle";
        static final String UPLOADFAIL = "uploadfail";
        static final String UPLOADAGAIN = "uploadagain";
    }
}
