/*
 * Turns upload callbacks for one chat file into per-receiver database status updates and EventBus
 * events, since a single upload can serve several receivers. On success, receivers whose message
 * is gone or cancelled are marked failed, the rest get the download URL, and the file message is
 * sent once if any receiver remains. Failure marks every receiver failed with the error text, and
 * progress only posts per-receiver percent events.
 */
package com.torbeto.mobile.ezuc.callback;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatUploadSendFileTask;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.MsgProgressingEvent;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FileConnectionListener implements FileTransferCallBack {
	private final Context context;

	public FileConnectionListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void notifyUploadFileSucceed(ChatUploadSendFileTask task) {

		// Stays false unless some receiver survives the loop; e.g. two receivers, one cancelled:
		// one UPLOAD_SUCCEED, one UPLOAD_FAILED, and the file is still sent.
		boolean isSucceed = false;
		List<ChatReceiver> receiverList = task.getChatReceiverList();

		for (ChatReceiver receiver : receiverList) {
			// A message deleted while its file was uploading is given up, not sent.
			if (UCDBMessage.findMsgByPacketId(context, receiver.getPacketId()) == null) {
				receiver.setCancel(true);
			}
			if (!receiver.isCancel()) {
				UCDBMessage.updateChatMsgStatus(context, receiver.getPacketId(), "UPLOAD_SUCCEED",
						task.getFileDownloadUrl());

				isSucceed = true;

				ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
				event.setChatRoomJid(receiver.getReceiverJid());
				event.setPacketId(receiver.getPacketId());
				event.setFileName(task.getFileName());
				event.setFileContent(task.getThumbnail());
				event.setFileDownloadURL(task.getFileDownloadUrl());
				event.setMsgStatus("UPLOAD_SUCCEED");
				EventBus.getDefault().post(event);

			} else {
				// Cancelled receivers end as UPLOAD_FAILED with a fixed "Connection error" text,
				// even though the upload itself worked.
				ChatRoomManager.updateMessageStatusWithEvent(context, receiver.getReceiverJid(), receiver.getPacketId(),
						"Connection error", "UPLOAD_FAILED");
			}
		}

		// Runs after the loop, so the send happens once per task rather than once per receiver,
		// after all statuses are written.
		if (isSucceed) {
			WebAgent.getInstance(context).sendChatFileAfterUpload(task);
		}
	}

	@Override
	public void notifyUploadFileFailed(ChatUploadSendFileTask task, String msg) {
		List<ChatReceiver> list = task.getChatReceiverList();

		// Unlike the success path, cancel state is not checked here: every receiver is marked
		// failed, and the error text travels on the event.
		for (ChatReceiver receiver : list) {
			String packetId = receiver.getPacketId();
			String receiverJid = receiver.getReceiverJid();
			Log.e("FileConnectionListener",
					"notifyUploadFileFailed [" + task.getFileName() + "] msg:" + msg + " packetId:" + packetId);
			UCDBMessage.updateChatMsgStatus(context, packetId, "UPLOAD_FAILED");

			ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
			event.setChatRoomJid(receiver.getReceiverJid());
			event.setPacketId(receiver.getPacketId());
			event.setFileName(task.getFileName());
			event.setFileContent(task.getThumbnail());
			event.setFileDownloadURL(task.getFileDownloadUrl());
			event.setMsgStatus("UPLOAD_FAILED");
			event.setErrorMsg(msg);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void notifyUploadFileProgress(ChatUploadSendFileTask task, int percent) {
		List<ChatReceiver> receiverList = task.getChatReceiverList();

		// Progress is not stored in the database; each call posts one event per receiver, all with
		// the same percent.
		for (ChatReceiver receiver : receiverList) {
			String packetId = receiver.getPacketId();
			String receiverJid = receiver.getReceiverJid();
			Log.d("FileConnectionListener", "notifyUploadFileProgress [" + task.getFileName() + "] " + percent + "%");

			MsgProgressingEvent event = new MsgProgressingEvent();
			event.setReceiverJid(receiverJid);
			event.setFileName(task.getFileName());
			event.setPacketId(packetId);
			event.setPercent(percent);
			EventBus.getDefault().post(event);
		}
	}
}
