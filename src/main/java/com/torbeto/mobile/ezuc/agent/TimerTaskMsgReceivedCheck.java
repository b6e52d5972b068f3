/*
 * A timer task that checks whether a sent message is still unsent when it fires. It looks the
 * message up by packet id, and if its status is still "N", it has ChatRoomManager mark it "E" with
 * a send-failed text for the given receiver. Missing messages and messages already in another
 * status are left untouched.
 */
package com.torbeto.mobile.ezuc.agent;

import android.content.Context;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;

import java.util.TimerTask;

public class TimerTaskMsgReceivedCheck extends TimerTask {

    private final Context mCtx;
    private final String packetId;
    private final String receiverJid;

    public TimerTaskMsgReceivedCheck(Context ctx, String packetId, String receiverJid) {
        // The application context is kept because the task may run long after the caller has gone.
        this.mCtx = ctx.getApplicationContext();
        this.packetId = packetId;
        this.receiverJid = receiverJid;
    }


    @Override
    public void run() {

        Message msg = UCDBMessage.findMsgByPacketId(mCtx, packetId);
        if (msg != null) {
            // Still unsent ("N"): mark as error ("E")
            if (msg.getStatus().equalsIgnoreCase("N")) {
                ChatRoomManager.updateMessageStatusWithEvent(mCtx,
                        receiverJid,
                        packetId,
                        mCtx.getString(R.string.chat_msg_send_failed),
                        "E");
            }
        }
    }
}
