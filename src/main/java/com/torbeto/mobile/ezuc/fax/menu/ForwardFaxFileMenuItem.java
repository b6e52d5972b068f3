/*
 * Keeps the file handed to run, closes any source list still open, then offers a list of contact
 * sources. A tap opens the contacts picker in that mode through the launcher. The picker's result
 * comes back to onActivityResult, which wraps each returned jid as a receiver, uploads the kept
 * file to all of them in one call, opens a chat and shows a toast. run has to come first, because
 * the upload reads the file it stored. Subclasses fix only the file kind and the label.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocFragment;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Forwards a fax's PDF or TIFF to chat as a file message: the file is downloaded, a contact list
 * is chosen, receivers are picked, then it is uploaded and the chat of the last one opens.
 */
abstract class ForwardFaxFileMenuItem extends FaxFileMenuItem implements FaxDocMenuResultHandler {
    /**
     * Opens the contacts picker; its picked jids arrive in onActivityResult under the "jidList"
     * extra.
     */
    private final ActivityResultLauncher<Intent> mLauncher;
    /**
     * Written by run and read by onActivityResult as the file to upload.
     */
    private File mFile;
    /**
     * Kept so a second run closes the earlier list and a tap can close its own list.
     */
    private Dialog mPickerDialog;

    ForwardFaxFileMenuItem(FaxDocFragment fragment, FaxDoc doc, String kind, int labelId, ActivityResultLauncher<Intent> launcher) {
        super(fragment, doc, kind, labelId);
        mLauncher = launcher;
    }

    /** Positions follow R.array.picker_options_chat_forward. */
    @Override
    void run(FaxDocActivity activity, File file) {
        mFile = file;
        Context context = mFaxDocFragment.getContext();
        // Without a context no resources can be read, so no list is shown, though mFile has
        // already been updated.
        if (context == null) {
            return;
        }
        if (mPickerDialog != null) {
            mPickerDialog.dismiss();
        }
        List<String> items = Arrays.asList(context.getResources().getStringArray(R.array.picker_options_chat_forward));
        mPickerDialog = DialogUtil.createSimpleListViewDialog(context, context.getString(R.string.chat_contact_selection), items,
                (parent, view, position, id) -> {
                    // Indexed by the tapped position, so it must keep the order and length of the
                    // string array; position 2 gives MyChatRoom.
                    SelectContactsActivity.PickerMode[] modes = {SelectContactsActivity.PickerMode.UCPlusList,
                            SelectContactsActivity.PickerMode.Favoirte, SelectContactsActivity.PickerMode.MyChatRoom,
                            SelectContactsActivity.PickerMode.ConferenceRoom, SelectContactsActivity.PickerMode.Empolyee};
                    // The mode goes by its enum name, e.g. "MyChatRoom".
                    AppUtils.showContactsPicker(mFaxDocFragment, "__EXTERNAL_TRUNK_CALL_GROUP__", modes[position].name(), false, 1,
                            mLauncher);
                    // The list is dropped after a choice, so the next run starts without one.
                    mPickerDialog.dismiss();
                    mPickerDialog = null;
                });
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // A cancelled picker may return no Intent, so the extra is read only when data exists.
        ArrayList<String> jidList = data != null ? data.getStringArrayListExtra("jidList") : null;
        // A cancel, a missing list or an empty list all return with nothing sent.
        if (resultCode != Activity.RESULT_OK || jidList == null || jidList.isEmpty()) {
            return;
        }
        Activity activity = mFaxDocFragment.getActivity();
        List<ChatReceiver> receivers = new ArrayList<>();
        for (String jid : jidList) {
            receivers.add(new ChatReceiver(jid));
        }
        // One call covers every receiver, with the MIME type taken from the file's name.
        ChatActionUtil.uploadFile(activity, receivers, mFile, 11, FileUtil.getFileMimeType(mFile.getName()));
        // With several receivers only the last one's chat opens: jids [a, b] open b.
        AppUtils.startChat(activity, jidList.get(jidList.size() - 1), null);
        ToastUtil.show(activity, activity.getString(R.string.chat_notice_msg_forward_completed), Toast.LENGTH_LONG);
    }
}
