/*
 * Opens the user's own file message in another app. executeActionAfterDownload is the step that
 * runs once the file is at hand. It takes the copy from getCopyFile and opens it with the
 * message's display MIME type, turning each failure into a short toast.
 */
package com.torbeto.mobile.ezuc.chat.menu;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;

/** Opens a file message of the user's in an app that shows its type, downloading it first if needed. */
public class DisplayMyMenuAction extends FileBaseMenuAation {

    public DisplayMyMenuAction(ChatRoomActivity activity, Message msg) {
        super(activity, msg);
    }

    @Override
    public void executeActionAfterDownload() {
        // With no copy there is nothing to open, so the user is told and nothing else happens.
        File file = getCopyFile();
        if (file == null) {
            ToastUtil.show(mActivity, R.string.media_file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        try {
            // When no installed app handles the file, the ActivityNotFoundException is caught and
            // shown as an unsupported-type message.
            AppUtils.startOpenFile(mActivity, file, mMessage.getMimeTypeForDisp());
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(mActivity, R.string.media_error_unsupport, Toast.LENGTH_SHORT);
        }
    }
}
