/*
 * Implements a fax document menu entry that forwards the fax's original file to chat contacts.
 * execute downloads the original through the hosting FaxDocActivity, keeps the file and its MIME
 * type, and then shows a picker dialog of contact sources; choosing one opens the contacts picker
 * through the injected launcher. onActivityResult turns the returned JIDs into receivers, uploads
 * the file with a method chosen by MIME type, opens a chat with the last receiver, and shows a
 * toast. onActivityResult depends on execute having set mFile and mMimeType first.
 */
package com.torbeto.mobile.ezuc.fax.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.PickerDialogListAdapter;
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

public class ForwardFaxOriginalMenuItem implements FaxDocMenuItem, FaxDocMenuResultHandler {
    private static final String FAX_FILEPICKER = "faxfilepicker";

    private final FaxDocFragment mFaxDocFragment;
    private final FaxDoc mFaxDoc;
    private final ActivityResultLauncher<Intent> mLauncher;

    /**
     * Set by the download callback in execute and read in onActivityResult; null until a download
     * has finished.
     */
    private File mFile;
    private String mMimeType;
    /**
     * Keeps at most one picker open; timeToPick dismisses any earlier one before building a new
     * dialog.
     */
    private Dialog mPickerDialog;

    public ForwardFaxOriginalMenuItem(FaxDocFragment fragment, FaxDoc doc, ActivityResultLauncher<Intent> launcher) {
        mFaxDocFragment = fragment;
        mFaxDoc = doc;
        mLauncher = launcher;
    }

    /**
     * Produces the forward label with the original file's extension in upper case, followed by a
     * space and the formatted size, e.g. the string filled with "PDF" for "report.pdf".
     */
    @Override
    public String getName() {
        final String path = mFaxDoc.getOriginalFileName();
        final String ext = FileUtil.getFileExtension(path);
        final long fileSize = mFaxDoc.getOriginalFileSize();

        final String sizeString = FileUtil.convertFileSizeDisplay(fileSize);
        final String format = mFaxDocFragment.getString(R.string.fax_btn_forward_org, ext.toUpperCase());

        return format + " " + sizeString;
    }

    @Override
    public void execute() {
        // The cast requires that the fragment be hosted by a FaxDocActivity.
        final FaxDocActivity activity = (FaxDocActivity) mFaxDocFragment.getActivity();

        activity.downloadAndRunOriginal(mFaxDoc, (faxDoc, file) -> {
            mFile = file;
            mMimeType = FileUtil.getFileMimeType(file.getName());
            timeToPick();
        });
    }

    /**
     * Returns without showing anything once the fragment is detached.
     */
    public void timeToPick() {
        final Context context = mFaxDocFragment.getContext();

        if (context == null) {
            return;
        }

        if (mPickerDialog != null) {
            mPickerDialog.dismiss();
            mPickerDialog = null;
        }

        final String[] itemList = context.getResources().getStringArray(R.array.picker_options_chat_forward);
        final PickerDialogListAdapter adapter = new PickerDialogListAdapter(R.layout.simpledialog_listitem, 1);
        adapter.setContent(new ArrayList<>(Arrays.asList(itemList)));


        mPickerDialog = DialogUtil.createSimpleListViewDialog(context, context.getString(R.string.chat_contact_selection),
                (parent, view, position, id) -> {
                    // Positions 1 to 4 map to named modes, and 0 or any other index falls back to
                    // UCPlusList, so this order must match the picker_options_chat_forward array.
                    final String pickerMode = switch (position) {
                        case 1 -> SelectContactsActivity.PickerMode.Favoirte.name();
                        case 2 -> SelectContactsActivity.PickerMode.MyChatRoom.name();
                        case 3 -> SelectContactsActivity.PickerMode.ConferenceRoom.name();
                        case 4 -> SelectContactsActivity.PickerMode.Empolyee.name();
                        default -> SelectContactsActivity.PickerMode.UCPlusList.name();
                    };

                    AppUtils.showContactsPicker(mFaxDocFragment, "__EXTERNAL_TRUNK_CALL_GROUP__",
                            pickerMode, false, 1, mLauncher);

                    // The picker dialog closes after the contacts picker has been launched.
                    if (mPickerDialog != null) {
                        mPickerDialog.dismiss();
                        mPickerDialog = null;
                    }
                }, adapter, FAX_FILEPICKER);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final FaxDocActivity activity = (FaxDocActivity) this.mFaxDocFragment.getActivity();
            // A missing extras bundle or jidList, or an empty list, ends the method without
            // uploading or showing the toast.
            final Bundle extras = data.getExtras();
            final ArrayList<String> finalJidList = extras != null ? extras.getStringArrayList("jidList") : null;

            if (finalJidList != null && !finalJidList.isEmpty()) {
                final List<ChatReceiver> receiverList = new ArrayList<>();

                for (String finalJid : finalJidList) {
                    receiverList.add(new ChatReceiver(finalJid));
                }

                String path = mFile.getName();
                // TIFF and SVG are sent as generic file uploads with type 11; they are tested
                // first because the image/ branch below would otherwise take them.
                if (mMimeType.startsWith("image/tiff") || mMimeType.startsWith("image/svg")) {
                    ChatActionUtil.uploadFile(activity, receiverList, mFile, 11, mMimeType);
                } else if (mMimeType.startsWith("image/")) {
                    ChatActionUtil.uploadImage(activity, receiverList, mFile, mMimeType);
                } else if (mMimeType.startsWith("video/")) {
                    ChatActionUtil.uploadVideo(activity, receiverList, mFile, mMimeType);
                } else if (mMimeType.equalsIgnoreCase("application/octet-stream")) {
                    // A generic binary type whose name ends in ".3g2" is sent as video with the
                    // type video/3gpp2; the suffix check is case-sensitive, so ".3G2" falls
                    // through to a file upload.
                    if (path.endsWith(".3g2")) {
                        ChatActionUtil.uploadVideo(activity, receiverList, mFile, "video/3gpp2");
                    } else {
                        ChatActionUtil.uploadFile(activity, receiverList, mFile, 11, mMimeType);
                    }
                } else {
                    ChatActionUtil.uploadFile(activity, receiverList, mFile, 11, mMimeType);
                }

                if (!receiverList.isEmpty()) {
                    // The chat opened is the one with the last JID in the returned list.
                    AppUtils.startChat(activity, receiverList.get(receiverList.size() - 1).getReceiverJid(), null);
                }

                ToastUtil.show(activity, activity.getString(R.string.chat_notice_msg_forward_completed), Toast.LENGTH_LONG);
            }
        }
    }
}
