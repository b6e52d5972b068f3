/*
 * Shows one chat and sends into it. The chat type from the database decides the title, whether the
 * members grid and its title button exist, and whether the input row shows. refreshView reads the
 * messages and sender contacts on a TaskRunner thread and binds them on the main thread, and every
 * chat bus event calls it. Attachments pass through ActivityResult launchers: picked photos are
 * imported, previewed and maybe shrunk before SendOutFileTask, while videos and files go straight
 * to it. Camera and recorder output lands in files whose paths survive recreation through the
 * saved state. Bubble menus are built from MenuAction lists, and one dialog shows at a time.
 */
package com.torbeto.mobile.ezuc.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.action.CameraAction;
import com.torbeto.mobile.ezuc.action.VideoAction;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.bean.ChatRoomAction;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ChatRoomMember;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.chat.menu.DeleteMenuAction;
import com.torbeto.mobile.ezuc.chat.menu.DialBaseAction;
import com.torbeto.mobile.ezuc.chat.menu.MenuAction;
import com.torbeto.mobile.ezuc.chat.menu.MyVoiceCallbackMenuAction;
import com.torbeto.mobile.ezuc.chat.menu.OtherVoiceCallbackMenuAction;
import com.torbeto.mobile.ezuc.chat.menu.ResendMenuAction;
import com.torbeto.mobile.ezuc.chat.picker.Picture;
import com.torbeto.mobile.ezuc.chat.preview.PreviewImageActivity;
import com.torbeto.mobile.ezuc.chat.task.SendOutFileTask;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.db.UCDBSite;
import com.torbeto.mobile.ezuc.event.ChagMsgPlayedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgRecallEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatRoomMsgClearEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.MeetmeJoinEvent;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.VoicemailManager;
import com.torbeto.mobile.ezuc.manager.action.VoicemailRecordAction;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.FetchUriResult;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.UriUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with a person or in a room (extra "chatId"): its messages from the local database, a
 * text box that sends through WebAgent, the attach panel (photos shown in PreviewImageActivity
 * first, camera, video recording, videos, files, calls), the members grid of the room and the
 * bubbles' menus. Every chat event reloads the messages; while shown, the room is marked read.
 * Types (getChatType): 0 person, 1 group room, 2 conference room, 3 phone number, 4 location,
 * 5 personal contact, 6 phone address book contact, 7 message channel.
 */
public class ChatRoomActivity extends UCBaseActivity {
    /**
     * This is the FileProvider authority used for the camera's output URI, and it must match a
     * provider declared in the manifest or getUriForFile throws.
     */
    private static final String FILE_PROVIDER = "com.torbeto.mobileapp.ezphone.provider";

    private String mChatId;
    /**
     * Read from the database once in initialView, and it chooses the title, grid, input row and
     * invite behaviour.
     */
    private int mChatType;
    private boolean mShowSite;
    /**
     * True from onResume until onPause, so new messages are marked read only while the chat is on
     * screen.
     */
    private boolean mVisible;
    /** Set while a room made from this chat (the person and the invited) is being created. */
    private boolean mCreatingRoom;
    /** The "original size" choice of the last photo preview. */
    private boolean mImageFullSize;
    /** The MIME type the content picker was opened for; photos go to the preview first. */
    private String mPickType;
    /**
     * The camera writes to this file; it is saved in the instance state, so a photo taken while
     * the activity was recreated can still be sent.
     */
    private File mCameraFile;
    private File mVideoFile;
    /**
     * At most one menu dialog exists, because showMenu closes the old one first.
     */
    private Dialog mMenuDialog;

    private EditText mEdtTxt;
    private View mMoreFuncArea;
    private RecyclerView mListView;
    private GridView mParticipantsView;
    private ChatMsgAdapter mAdapter;
    private ChatRoomItemAdapter mParticipantsAdapter;
    private PlayAudioUtils mPlayAudioUtils;
    /**
     * The runner belongs to this activity and is destroyed in onDestroy, so pending results do not
     * reach destroyed views.
     */
    private final TaskRunner mTaskRunner = new TaskRunner();

    /**
     * The launchers are registered as field initializers, which run before onCreate, as
     * ActivityResult registration requires.
     */
    private final ActivityResultLauncher<String> mPickLauncher = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(), this::onContentPicked);
    private final ActivityResultLauncher<Intent> mPreviewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPreviewResult);
    private final ActivityResultLauncher<Uri> mCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), taken -> {
                // TakePicture reports a Boolean, and TRUE.equals treats a null as not taken.
                if (Boolean.TRUE.equals(taken)) {
                    ChatActionUtil.uploadImage(this, receivers(), mCameraFile, "image/jpeg");
                }
            });
    private final ActivityResultLauncher<String> mCameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                // A denied permission does nothing, and the user can tap the camera again.
                if (granted) {
                    new CameraAction(this).execute();
                }
            });
    private final ActivityResultLauncher<Intent> mVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // the recorder gives no data back: the video is in the file it was given
                if (result.getResultCode() == Activity.RESULT_OK && mVideoFile.exists()) {
                    ChatActionUtil.uploadVideo(this, receivers(), mVideoFile, "video/mp4");
                }
            });
    private final ActivityResultLauncher<Intent> mInviteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onInviteResult);

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        mChatId = getIntent().getStringExtra("chatId");
        mChatType = UCDBChatRoom.getChatRoomType(mChatId);
        // The camera and video paths come back from the saved state, so results after recreation
        // still find their files.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("cameraFile");
            mCameraFile = cameraPath != null ? new File(cameraPath) : null;
            String videoPath = savedInstanceState.getString("videoFile");
            mVideoFile = videoPath != null ? new File(videoPath) : null;
        }
        // More than one site means numbers are shown together with their site.
        mShowSite = UCDBSite.getAllSites(this).size() > 1;
        mPlayAudioUtils = new PlayAudioUtils(this);

        TitleBarController titleBar = getTitleBarController();
        titleBar.reset();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(getRoomTitle());
        getSearchBarController().showSearch(false);

        mListView = findViewById(R.id.historyListView);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's room flag is set when the chat id is a conference room jid.
        mAdapter = new ChatMsgAdapter(this, JidUtil.isChatConfJid(mChatId), PreferencesUtil.getUserJid(this));
        mListView.setAdapter(mAdapter);

        mParticipantsView = findViewById(R.id.gridview_participants);
        // Only the person, group and conference types (0 to 2) get the members grid and its title
        // button.
        if (mChatType <= 2) {
            mParticipantsAdapter = new ChatRoomItemAdapter(this);
            mParticipantsView.setAdapter(mParticipantsAdapter);
            mParticipantsView.setOnItemClickListener((parent, view, position, id) -> onParticipantClick(position));
            titleBar.enableActionBtn(R.string.chat_title_participants, v -> {
                // The grid visibility is toggled first, because refreshParticipants fills the grid
                // only while it is visible.
                mParticipantsView.setVisibility(mParticipantsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                refreshParticipants();
            });
        }

        mEdtTxt = findViewById(R.id.edtTxt);
        mMoreFuncArea = findViewById(R.id.chatRoomMoreFuncArea);
        // phone number records and message channels are read, not written to
        if (mChatType == 3 || mChatType == 7) {
            findViewById(R.id.chatRoomInputRow).setVisibility(View.GONE);
        }
        findViewById(R.id.btnSubmitChatMsg).setOnClickListener(v -> sendText());
        // The keypad is hidden first so it does not cover the attach panel as it opens.
        findViewById(R.id.btnPopMoreButton).setOnClickListener(v -> {
            hideSoftKeypad();
            mMoreFuncArea.setVisibility(mMoreFuncArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        findViewById(R.id.chatRoomFuncItemPhoto).setOnClickListener(v -> doOpenGalleryPhoto());
        findViewById(R.id.chatRoomFuncItemCamera).setOnClickListener(v -> checkCameraPermission());
        findViewById(R.id.chatRoomFuncItemRecordVideo).setOnClickListener(v -> {
            // The video action is stored before the permission check so it can run once both
            // microphone and camera are allowed.
            setPermissionAction(new VideoAction(this));
            checkMicAndCameraPermission();
        });
        findViewById(R.id.chatRoomFuncItemVideo).setOnClickListener(v -> doOpenGalleryVideo());
        findViewById(R.id.chatRoomFuncItemFile).setOnClickListener(v -> pickContent("*/*"));
        // The same dial action covers audio and video calls, and the boolean chooses video.
        findViewById(R.id.chatRoomFuncItemAudio).setOnClickListener(v -> new DialBaseAction(this).doDialOut(mChatId, false));
        findViewById(R.id.chatRoomFuncItemVideoCall).setOnClickListener(v -> new DialBaseAction(this).doDialOut(mChatId, true));

        // The first load of messages and members runs once the views are ready.
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisible = true;
        // Opening or returning to the chat marks its messages read.
        ChatRoomManager.markRoomMsgAsRead(this, mChatId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVisible = false;
        // Leaving the screen stops any voice message that is playing.
        stopAudioPlaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runner is destroyed so pending reloads and sends do not call back into this
        // activity, and audio is stopped with its true flag.
        mTaskRunner.onDestroy();
        mPlayAudioUtils.stop(true);
        if (mParticipantsAdapter != null) {
            mParticipantsAdapter.destroy();
        }
        closeMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString("cameraFile", mCameraFile.getAbsolutePath());
        }
        if (mVideoFile != null) {
            outState.putString("videoFile", mVideoFile.getAbsolutePath());
        }
    }

    private String getRoomTitle() {
        ChatRoomInfo info = ChatRoomManager.getChatRoom(this, mChatId);
        // Types 0 and 4 share the person title, and type 3 and any unknown type fall to the
        // default.
        switch (mChatType) {
            case 0:
            case 4:
                return ChatRoomUtil.getEmpRoomTitle(this, info, ContactManager.getContact(this, mChatId), mChatId);
            case 1:
                return ChatRoomUtil.getChatRoomTitleSimple(this, info);
            case 2:
                return ChatRoomUtil.getConfRoomTitle(this, info, MeetmeManager.getMeetme(this, mChatId), true);
            case 5:
                return ChatRoomUtil.getMyContactRoomTitle(this, info, ContactManager.getExternalContact(this, mChatId));
            case 6:
                // The address book name is used first, and a blank name falls back to the stored
                // room title.
                long contactId = JidUtil.trimMobileContactId(mChatId);
                return StringUtils.defaultIfBlank(MobileAddressBookUtil.getName(this, contactId),
                        ChatRoomUtil.getMobileContactRoomTitle(this, info, contactId));
            case 7:
                return ChatRoomUtil.getMessageChannelRoomTitle(this, info, UCDBMessageChannel.getMessageChannelByJid(this, mChatId), mChatId);
            default:
                // a phone number's records: "<site>_@@_<number>"
                return StringUtils.substringAfter(mChatId, "_@@_");
        }
    }

    // ***************** what the message views and actions ask of the room *****************

    public String getChatId() {
        return mChatId;
    }

    public int getChatType() {
        return mChatType;
    }

    /** True when the company has more than one site, so numbers are shown with theirs. */
    public boolean isShowSite() {
        return mShowSite;
    }

    public void hideSoftKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
    }

    /** Reads the room's messages again, off the main thread, and the members grid if it shows. */
    public void refreshView() {
        // The background work uses the application context and copies of the fields, so it touches
        // no activity state.
        Context ctx = getApplicationContext();
        String chatId = mChatId;
        // The map is filled on the worker thread and handed to the adapter only on the main thread
        // once loading ends.
        Map<String, LiteContact> contactMap = new HashMap<>();
        mTaskRunner.executeAsync(() -> {
            List<Message> messages = UCDBMessage.findRoomMsgs(ctx, chatId);
            for (Message msg : messages) {
                // Each sender is looked up once; for example, 40 messages from 3 senders cost 3
                // contact lookups, and messages with no sender are skipped.
                if (msg.getFromJid() != null && !contactMap.containsKey(msg.getFromJid())) {
                    contactMap.put(msg.getFromJid(), ContactManager.getContact(ctx, msg.getFromJid()));
                }
            }
            return messages;
        }, messages -> {
            // the list follows new messages only when it was at its end
            boolean atEnd = !mListView.canScrollVertically(1);
            mAdapter.setData(messages, contactMap);
            if (atEnd && !messages.isEmpty()) {
                mListView.scrollToPosition(messages.size() - 1);
            }
        });
        // Members are refreshed right away and do not wait for the message load.
        refreshParticipants();
    }

    public PlayAudioUtils getPlayAudioUtils() {
        return mPlayAudioUtils;
    }

    public void stopAudioPlaying() {
        mPlayAudioUtils.stop(false);
    }

    /** Plays a voicemail or recording message, downloading its file first when needed; a second tap stops it. */
    public void doPlayVoiceMail(Message msg) {
        // Tapping the message that is already playing stops it instead of starting it again.
        if (mPlayAudioUtils.isPlayingMsg(msg)) {
            mPlayAudioUtils.stop(false);
            return;
        }
        // A message with no matching voice item does nothing.
        VoiceItem item = VoicemailManager.getVoiceItemByMessage(this, msg);
        if (item == null) {
            return;
        }
        // Playback starts in readyToRun with the file the action supplies, so it begins only once
        // that file is at hand.
        new VoicemailRecordAction(this, item, 1) {
            @Override
            public void readyToRun(VoiceItem voiceItem, File recFile) {
                mPlayAudioUtils.play(msg, recFile, null, null);
            }
        }.execute();
    }

    /** Removes a failed message before it is sent again as a new one. */
    public void deleteForResend(Message msg) {
        // The failed copy is deleted from the database and the list reloaded, so the resent
        // message does not sit next to it.
        UCDBMessage.deleteMsg(this, msg.getId());
        refreshView();
    }

    public void showReadUnread(Message msg) {
        Intent intent = new Intent(this, MsgReadUnreadInformationActivity.class);
        intent.putExtra("chatPacketId", msg.getPacketId());
        intent.putExtra("roomJID", mChatId);
        startActivity(intent);
    }

    // ***************** menus *****************

    /** Copy, resend (a failed text), who read it, delete. */
    public void showMyMessageMenu(Message msg) {
        List<MenuAction> actions = new ArrayList<>();
        addCopyAction(actions, msg);
        String status = msg.getStatus();
        // Only failed text messages can be resent, meaning status E or REJECTED and msgType other
        // than 9.
        if (msg.getContentType() == Message.ContentType.TEXT && msg.getMsgType() != 9
                && ("E".equals(status) || "REJECTED".equals(status))) {
            actions.add(new ResendMenuAction(this, msg));
        }
        // Read and unread details are offered only for messages with status S.
        if ("S".equals(status)) {
            actions.add(menuAction(getString(R.string.chat_fun_show_read_unread_title), () -> showReadUnread(msg)));
        }
        actions.add(new DeleteMenuAction(this, msg));
        showMenu(actions);
    }

    /** The menu of a call record (221, 222) of a call the user made: call back, by voice or video. */
    public void showMyVoiceMenu(Message msg) {
        // Two callback entries, voice and then video, are followed by delete.
        List<MenuAction> actions = new ArrayList<>();
        actions.add(new MyVoiceCallbackMenuAction(this, msg, false));
        actions.add(new MyVoiceCallbackMenuAction(this, msg, true));
        actions.add(new DeleteMenuAction(this, msg));
        showMenu(actions);
    }

    public void showVoiceMailMenu(Message msg) {
        List<MenuAction> actions = new ArrayList<>();
        actions.add(menuAction(getString(R.string.chat_menu_play), () -> doPlayVoiceMail(msg)));
        actions.add(new DeleteMenuAction(this, msg));
        showMenu(actions);
    }

    /** The menu of someone else's message: call back for a call record, copy, delete. */
    public void showOtherMessageMenu(Message msg) {
        int type = msg.getMsgType();
        // These four message types get the play and delete menu instead.
        if (type == 12 || type == 13 || type == 1005 || type == 1006) {
            showVoiceMailMenu(msg);
            return;
        }
        List<MenuAction> actions = new ArrayList<>();
        // Call records 221 and 222 get voice and video callback first, and copy and delete follow
        // as for any message.
        if (type == 221 || type == 222) {
            actions.add(new OtherVoiceCallbackMenuAction(this, msg, false));
            actions.add(new OtherVoiceCallbackMenuAction(this, msg, true));
        }
        addCopyAction(actions, msg);
        actions.add(new DeleteMenuAction(this, msg));
        showMenu(actions);
    }

    /** Text messages (not voice) can be copied. */
    private void addCopyAction(List<MenuAction> actions, Message msg) {
        int type = msg.getMsgType();
        // Copy needs text content, not message types 1 or 6 (voice), and non-null content.
        if (msg.getContentType() == Message.ContentType.TEXT && type != 1 && type != 6 && msg.getContent() != null) {
            actions.add(menuAction(getString(R.string.chat_menu_copy), () -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, msg.getContent()));
            }));
        }
    }

    /**
     * Wraps a label and a Runnable as a MenuAction so simple entries need no class of their own.
     */
    private static MenuAction menuAction(String name, Runnable action) {
        return new MenuAction() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void execute() {
                action.run();
            }
        };
    }

    private void showMenu(List<MenuAction> actions) {
        // Closing first means a second long press replaces the menu instead of stacking another
        // one on top.
        closeMenu();
        List<String> names = new ArrayList<>();
        for (MenuAction action : actions) {
            names.add(action.getName());
        }
        mMenuDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.common_title_selection), names,
                (parent, view, position, id) -> {
                    // The menu closes before the action runs, so the action never runs under it.
                    closeMenu();
                    actions.get(position).execute();
                });
        DialogUtil.setButton(mMenuDialog, getString(R.string.common_btn_cancel), v -> closeMenu(), null, null);
    }

    private void closeMenu() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    // ***************** sending *****************

    private void sendText() {
        String text = mEdtTxt.getText().toString();
        // Blank input is neither sent nor cleared, so whitespace stays in the box.
        if (StringUtils.isBlank(text)) {
            return;
        }
        // The box is cleared before the send call.
        mEdtTxt.setText("");
        // msgType 0 is plain text; 1 and 6 are voice
        getWebAgent().sendTextMsg(mChatId, text, 0);
    }

    /**
     * Uploads go to one receiver, this chat.
     */
    private List<ChatReceiver> receivers() {
        List<ChatReceiver> receivers = new ArrayList<>();
        receivers.add(new ChatReceiver(mChatId));
        return receivers;
    }

    private void checkCameraPermission() {
        // With the camera already allowed the action runs at once, and otherwise the permission
        // launcher runs it on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            new CameraAction(this).execute();
        }
        else {
            mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /** Takes a photo into the chat's media folder; it is sent when taken. */
    public void openImageCamera() {
        // The name is "IMG_" plus the current time in milliseconds, which keeps files from
        // overwriting each other within the chat's media folder.
        mCameraFile = new File(MediaFileUtil.getActualMediaFileDir(this, mChatId), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content URI from the provider, not a file path, so it can write
        // the file.
        mCameraLauncher.launch(FileProvider.getUriForFile(this, FILE_PROVIDER, mCameraFile));
    }

    /** Records a video into the chat's media folder; it is sent when the user uses it. */
    public void openVideoCamera() {
        mVideoFile = new File(MediaFileUtil.getActualMediaFileDir(this, mChatId), "VID_" + System.currentTimeMillis() + ".mp4");
        // The recorder gets the absolute path as the extra "filePath".
        mVideoLauncher.launch(new Intent(this, RecordVideoActivity.class).putExtra("filePath", mVideoFile.getAbsolutePath()));
    }

    public void doOpenGalleryPhoto() {
        pickContent("image/*");
    }

    public void doOpenGalleryVideo() {
        pickContent("video/*");
    }

    private void pickContent(String mimeType) {
        // The panel is closed, and the type is kept because the picker's result does not carry the
        // type it was opened for.
        mMoreFuncArea.setVisibility(View.GONE);
        mPickType = mimeType;
        mPickLauncher.launch(mimeType);
    }

    /** Photos are imported and previewed first; videos and files are sent as they are. */
    private void onContentPicked(List<Uri> uris) {
        // A cancelled picker returns nothing, and that sends nothing.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        // Only the image picker goes to the preview, and videos and files are sent unshrunk.
        if (!"image/*".equals(mPickType)) {
            sendFiles(new ArrayList<>(uris), false);
            return;
        }
        Context ctx = getApplicationContext();
        mTaskRunner.executeAsync(() -> {
            ArrayList<Picture> pictures = new ArrayList<>();
            for (Uri uri : uris) {
                // Each URI is copied to a local file in the background, and URIs that cannot be
                // read are skipped.
                FetchUriResult result = UriUtil.readFileFromUri(ctx, uri, -1);
                if (result != null && result.getFile() != null) {
                    pictures.add(new Picture(result.getFile().getAbsolutePath(), result.getFile().length()));
                }
            }
            return pictures;
        }, pictures -> {
            // When no picture could be imported the preview does not open.
            if (!pictures.isEmpty()) {
                mPreviewLauncher.launch(new Intent(this, PreviewImageActivity.class)
                        .putParcelableArrayListExtra("imageUri", pictures)
                        .putExtra("imageFullSize", mImageFullSize));
            }
        });
    }

    /** The kept pictures are sent; cancelled, their imported copies go. */
    private void onPreviewResult(ActivityResult result) {
        Intent data = result.getData();
        // Without data there are no picture paths, so nothing is sent or cleaned.
        if (data == null) {
            return;
        }
        ArrayList<Picture> pictures = data.getParcelableArrayListExtra("imageUri");
        if (pictures == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Picture picture : pictures) {
            // On OK each picture is queued to send, and otherwise its imported copy is cleaned.
            if (result.getResultCode() == Activity.RESULT_OK) {
                uris.add(Uri.fromFile(new File(picture.getLocalPath())));
            }
            else {
                MediaFileUtil.cleanImportTempSrc(this, new File(picture.getLocalPath()));
            }
        }
        // The full-size choice is stored for the next preview, whatever the result.
        mImageFullSize = data.getBooleanExtra("imageFullSize", false);
        if (!uris.isEmpty()) {
            // Pictures are shrunk unless the user chose full size.
            sendFiles(uris, !mImageFullSize);
        }
    }

    /**
     * Sends the files through SendOutFileTask, pictures made screen-sized first when shrink is set,
     * and tells how many were over the upload limit.
     */
    private void sendFiles(ArrayList<Uri> uris, boolean shrink) {
        Context ctx = getApplicationContext();
        String chatId = mChatId;
        mTaskRunner.executeAsync(() -> {
            // Shrinking runs on the worker thread and replaces each URI in place with the smaller
            // file.
            if (shrink) {
                for (int i = 0; i < uris.size(); i++) {
                    uris.set(i, Uri.fromFile(shrinkImage(ctx, new File(uris.get(i).getPath()))));
                }
            }
            // The task returns the number of files left out for being over the upload limit.
            return new SendOutFileTask(ctx, chatId, uris).call();
        }, omitted -> {
            // For example, 2 omitted files produce a toast with the plural count and the limit as
            // a readable size.
            if (omitted > 0) {
                ToastUtil.show(this, getString(R.string.chat_validation_doc_maxsize_omitted,
                        getResources().getQuantityString(R.plurals.fileCount, omitted, omitted),
                        FileUtil.convertFileSizeDisplay(PreferencesUtil.getFileUploadUpperLimit(this))), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Replaces an imported picture with a JPEG of it at a size for a screen, beside it in the
     * import folder (so sending cleans it up too); the picture itself when it can't be read.
     */
    private static File shrinkImage(Context ctx, File src) throws IOException {
        // A picture that cannot be decoded is sent as it is.
        Bitmap bitmap = AppUtils.genPreviewPhoto(ctx, src);
        if (bitmap == null) {
            return src;
        }
        // The bitmap is already in memory, so the source is cleaned first; "a.png" becomes
        // "a.jpg", while "a.jpg" is rewritten under its own name.
        MediaFileUtil.cleanImportTempSrc(ctx, src);
        File dst = new File(src.getParentFile(), StringUtils.substringBeforeLast(src.getName(), ".") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(dst)) {
            // The JPEG is written at quality 85 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return dst;
    }

    // ***************** members *****************

    private void refreshParticipants() {
        // Refreshing is skipped for chats without a grid and while the grid is hidden.
        if (mParticipantsAdapter == null || mParticipantsView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Conference data is fetched only for type 2, and it is null for the other types.
        LiteConferenceRoom conf = mChatType == 2 ? MeetmeManager.getMeetme(this, mChatId) : null;
        ChatRoomInfoData data = new ChatRoomInfoData(this, mChatId, conf);
        mParticipantsAdapter.setContent(mChatType, mChatId, conf, data.getAdmins(), data);
        // The grid gets a fixed height worked out from its tile count, so every tile shows.
        mParticipantsView.getLayoutParams().height = ViewUtils.measureGridViewRealHeight(this, mParticipantsAdapter.getCount());
        mParticipantsView.requestLayout();
    }

    /**
     * A member opens their contact, or in remove mode is removed from the room, or in mute mode a
     * caller on the conference call is muted or unmuted; the tiles invite,
     * switch the remove or mute mode, and mute all or lock the conference.
     */
    private void onParticipantClick(int position) {
        Object item = mParticipantsAdapter.getItem(position);
        if (item instanceof ChatRoomMember) {
            ChatRoomMember member = (ChatRoomMember) item;
            // In remove mode only tiles showing the remove icon are removed; a tap on other tiles
            // falls through to opening the contact.
            if (mParticipantsAdapter.getMinusSelection() && member.getActionResId() == R.drawable.removeicon) {
                getWebAgent().removeRoomMembers(mChatId, Collections.singletonList(member.getJid()));
            }
            else if (mParticipantsAdapter.getMuteSelection() && member.isMeetmeOn() && !member.isAdmin()) {
                // The mute request asks for the opposite of the caller's current state, so a tap
                // toggles mute; the admin and callers not on the call are excluded.
                getWebAgent().muteMeetmeUser(MeetmeManager.getMeetme(this, mChatId).getRoomId(), member.getMeetmeUserNo(), !member.isMeetmeIsMute());
            }
            else if (JidUtil.isEmployeeJid(member.getJid()) || JidUtil.isLocationJid(member.getJid())) {
                AppUtils.startContactInfo(this, member.getJid());
            }
            // A member tap returns here without refreshing, and the grid updates later from the
            // room or conference events.
            return;
        }
        LiteConferenceRoom conf = MeetmeManager.getMeetme(this, mChatId);
        switch (((ChatRoomAction) item).action()) {
            case ChatRoomItemAdapter.ACTION_PLUS:
                // The invite picker returns its result to onInviteResult, and nothing changes
                // until then.
                AppUtils.showContactsPicker(this, mChatId, SelectContactsActivity.PickerMode.UCPlusList.name(), false, 1, mInviteLauncher);
                return;
            case ChatRoomItemAdapter.ACTION_MINUS:
                // Remove mode is toggled, and the current action marks the tile active, or
                // ACTION_NONE when the mode is switched off.
                mParticipantsAdapter.setMinusSelection(!mParticipantsAdapter.getMinusSelection());
                mParticipantsAdapter.setCurrentAction(mParticipantsAdapter.getMinusSelection()
                        ? ChatRoomItemAdapter.ACTION_MINUS : ChatRoomItemAdapter.ACTION_NONE);
                break;
            case ChatRoomItemAdapter.ACTION_MUTE:
                mParticipantsAdapter.setMuteSelection(!mParticipantsAdapter.getMuteSelection());
                mParticipantsAdapter.setCurrentAction(mParticipantsAdapter.getMuteSelection()
                        ? ChatRoomItemAdapter.ACTION_MUTE : ChatRoomItemAdapter.ACTION_NONE);
                break;
            case ChatRoomItemAdapter.ACTION_ALLMUTE:
                // Mute-all and lock each send the opposite of the current state.
                getWebAgent().muteAllMeetme(conf.getRoomId(), !mParticipantsAdapter.isMuteAll());
                break;
            case ChatRoomItemAdapter.ACTION_LOCK:
                getWebAgent().lockMeetme(conf.getRoomId(), !mParticipantsAdapter.isLocked());
                break;
            default:
                break;
        }
        // Mode switches redraw the grid at once.
        refreshParticipants();
    }

    /** A person's chat becomes a new room with the invited; a room gets them as members. */
    private void onInviteResult(ActivityResult result) {
        // A cancelled picker or one with no extras does nothing.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getExtras() == null) {
            return;
        }
        ArrayList<String> jids = result.getData().getExtras().getStringArrayList("jidList");
        if (jids == null || jids.isEmpty()) {
            return;
        }
        // A person's chat becomes a new room that includes that person, and the flag makes only
        // this screen act on the create result.
        if (mChatType == 0) {
            jids.add(mChatId);
            mCreatingRoom = true;
            getWebAgent().createChatRoom("-subject-", jids);
        }
        else {
            getWebAgent().inviteRoomParticipants(mChatId, jids);
        }
    }

    // ***************** events *****************

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatMsgChangedEvent event) {
        refreshView();
        // While the chat is hidden new messages stay unread.
        if (mVisible) {
            ChatRoomManager.markRoomMsgAsRead(this, mChatId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatMsgStatusChangedEvent event) {
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatMsgRecallEvent event) {
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChagMsgPlayedEvent event) {
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatRoomMsgClearEvent event) {
        refreshView();
    }

    /** A caller joined a conference call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(MeetmeJoinEvent event) {
        refreshParticipants();
    }

    /**
     * 8504/8505: the room made from this chat was created (it opens in place of this one) or not;
     * 8503: a room's info (its members) was stored; 4201/4204/4205: the conference call's callers
     * changed; 4206/4207: lock changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(EventBusMessage message) {
        switch (message.getTag()) {
            case 8504:
                // The new room's id arrives as string data, and an event without one is ignored.
                if (mCreatingRoom && !message.noStringData()) {
                    mCreatingRoom = false;
                    AppUtils.startChat(this, message.getStringData(), null);
                    finish();
                }
                break;
            case 8505:
                if (mCreatingRoom) {
                    mCreatingRoom = false;
                    ToastUtil.show(this, R.string.chatroom_notice_create_failed, Toast.LENGTH_LONG);
                }
                break;
            case 8503:
                // Info stored for other rooms is ignored.
                if (mChatId.equals(message.getStringData())) {
                    refreshParticipants();
                }
                break;
            case 4201:
            case 4204:
            case 4205:
            case 4206:
            case 4207:
                refreshParticipants();
                break;
            default:
                break;
        }
    }
}
