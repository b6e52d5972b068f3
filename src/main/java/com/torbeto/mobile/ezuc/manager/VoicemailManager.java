package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Voicemails and personal recordings carried by chat messages, and their audio files: a file
 * recorded on this device, or a copy downloaded into the cache.
 */
public class VoicemailManager {

    /**
     * The voice item of a voicemail (12, 1005) or recording (13, 1006) message, or null for
     * other messages. Its server id is the "messageId" of the message's props.
     */
    public static VoiceItem getVoiceItemByMessage(Context ctx, Message msg) {
        int type = msg.getMsgType();
        if (type != 12 && type != 13 && type != 1005 && type != 1006) {
            return null;
        }
        VoiceItem item = new VoiceItem();
        item.setMsgId(msg.getId());
        item.setRecording(type == 13 || type == 1006);
        item.setUrl(msg.getFileDownloadURL());
        item.setLocalPath(msg.getFileLocalPathToFetch());
        if (StringUtils.isNotBlank(msg.getProps())) {
            try {
                item.setId(new JSONObject(msg.getProps()).optLong("messageId"));
            }
            catch (JSONException e) {
                item.setId(0);
            }
        }
        return item;
    }

    /** The file the item was recorded to on this device, or null when it was not. */
    public static File getLocalVoiceItemFile(VoiceItem item) {
        return StringUtils.isNotBlank(item.getLocalPath()) ? new File(item.getLocalPath()) : null;
    }

    /** Where the item's download is kept, or null when there is no cache folder. */
    public static File getVoiceItemCacheFile(Context ctx, VoiceItem item) {
        File dir = new File(ctx.getCacheDir(), "voice");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, (item.isRecording() ? "rec_" : "vm_") + item.getId() + ".wav");
    }

    /**
     * A copy of the item's file for an action to play or share, so the action never changes the
     * kept file; the file itself when the copy fails.
     */
    public static File duplicateVoiceItemCacheForAction(Context ctx, VoiceItem item, File file) {
        File dir = new File(ctx.getCacheDir(), "voice_action");
        File copy = new File(dir, file.getName());
        if ((dir.isDirectory() || dir.mkdirs()) && FileUtil.copyFile(file, copy)) {
            return copy;
        }
        return file;
    }

    /**
     * Deletes the item's downloaded file and its message; with remote, also queues its deletion
     * on the server (mark 10 for a recording, 11 for a voicemail).
     */
    public static void delete(Context ctx, VoiceItem item, boolean remote) {
        File cache = getVoiceItemCacheFile(ctx, item);
        if (cache != null && cache.exists()) {
            cache.delete();
        }
        UCDBMessage.deleteMsg(ctx, item.getMsgId());
        if (remote && item.getId() > 0) {
            UCDBRemoteMark.addRemoteMark(ctx, item.isRecording() ? 10 : 11, item.getId());
        }
    }
}
