package com.torbeto.mobile.ezuc.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.MainService;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.ezuc.bean.web.LiteConferenceUserStatus;
import com.torbeto.mobile.ezuc.action.DialConfAction;
import com.torbeto.mobile.ezuc.action.DialPad;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.SysRecordingItem;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.manager.action.SystemRecordingAction;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.SipRegistrar;
import com.torbeto.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The call screens as the app opens them, with bob (SIP 202) logged in to the stand-in and its SIP side. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private Application mApp;
    private StandInServer mServer;
    /**
     * The registrar plays the far ends: it rings and hangs up bob's SIP side, and logs what bob's
     * client sends.
     */
    private SipRegistrar mSip;
    private PhoneAgent mAgent;
    /**
     * Set only by startService, so it stays null in tests that never start the service; tearDown
     * checks for that.
     */
    private ServiceController<MainService> mService;
    /** The screens a test opened: they leave EventBus when destroyed at its end. */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Granted before any screen or call exists, so a check for the permission passes without a
        // prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mServer = StandIn.start(mApp);
        mSip = mServer.getSipRegistrar();
        mAgent = PhoneAgent.getInstance(mApp);
        StandIn.login(mApp, "bob", "bob123");
        // Tests dial or are rung by 201 and expect the name "Alice Wang", so setup waits for both
        // PhoneAgent.isRegistered to reach 2 and the contact 1001@employee to be loaded.
        assertTrue(StandIn.waitFor(() -> PhoneAgent.isRegistered == 2
                && ContactManager.getContact(mApp, "1001@employee") != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : mScreens) {
            // Each screen built through build runs pause, stop and destroy, in the order it was
            // built.
            screen.pause().stop().destroy();
        }
        if (mService != null) {
            mService.destroy();
        }
        // The server is stopped last, after the screens and the service that talk to it are gone.
        StandIn.stop(mApp, mServer);
    }

    @Test
    public void numberDialledOnTheKeypadConnectsThenHangsUp() {
        MainActivity main = build(MainActivity.class, new Intent().putExtra("tab", "0")).setup().get();
        main.findViewById(R.id.btnOutbound).performClick();
        // Keys 2, 0, 1 make the number 201, which the call screen then titles as Alice Wang.
        press(main, R.id.keypad_two, R.id.keypad_zero, R.id.keypad_one);
        main.findViewById(R.id.btnVoiceCall).performClick();

        PhoneActivity phone = open(PhoneActivity.class);
        // open does not run the looper, so the line is still OUTGOING_CALL and the timer still
        // hidden. The timer appears only once the far end answers and the line is INCALL.
        assertEquals(CallState.OUTGOING_CALL, line0().getState());
        assertEquals("Alice Wang", text(phone, R.id.phoneTitle1));
        assertEquals(View.GONE, phone.findViewById(R.id.callTimer).getVisibility());
        await(() -> phone.findViewById(R.id.callTimer).getVisibility() == View.VISIBLE);
        assertEquals(CallState.INCALL, line0().getState());
        phone.findViewById(R.id.phoneHangup).performClick();
        await(phone::isFinishing);
        assertEquals(CallState.IDLE, line0().getState());
    }

    @Test
    public void muteSpeakerKeysAndHoldActOnTheLine() {
        PhoneActivity phone = talk();
        phone.findViewById(R.id.phoneMute).performClick();
        phone.findViewById(R.id.phoneSpeaker).performClick();
        press(phone, R.id.keypad_one, R.id.keypad_pound);
        assertTrue(line0().isMute() && phone.findViewById(R.id.phoneMute).isSelected());
        assertTrue(mApp.getSystemService(AudioManager.class).isSpeakerphoneOn() && phone.findViewById(R.id.phoneSpeaker).isSelected());
        await(() -> mSip.requests("202").containsAll(List.of("MUTE 0 1", "DTMF 0 1 250", "DTMF 0 # 250")));

        phone.findViewById(R.id.phoneHold).performClick();
        await(() -> line0().getState() == CallState.HOLD && phone.findViewById(R.id.phoneHold).isSelected());
        phone.findViewById(R.id.phoneHold).performClick();
        await(() -> line0().getState() == CallState.INCALL && !phone.findViewById(R.id.phoneHold).isSelected());
    }

    @Test
    public void ringingCallPostsTheNotificationWhoseRingingScreenAnswers() {
        startService();
        ring();
        // With the service running, a ringing call posts notification 1001 with the ringing text
        // for the caller name and number.
        Notification notice = notification(1001);
        assertEquals(mApp.getString(R.string.notification_phone_ringing, "Alice Wang 201"),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Of the intents held by the full-screen PendingIntent, the second starts the ringing
        // screen, so the test builds PhoneIncomeActivity from it as the system would.
        Intent ringing = shadowOf(notice.fullScreenIntent).getSavedIntents()[1];

        PhoneIncomeActivity income = build(PhoneIncomeActivity.class, ringing).setup().get();
        assertEquals("Alice Wang", text(income, R.id.phoneTitle1));
        income.findViewById(R.id.phoneIncomeAnswer).performClick();
        PhoneActivity phone = open(PhoneActivity.class);
        assertEquals(CallState.INCALL, line0().getState());
        assertTrue(income.isFinishing());
        // After answering, the same notification id carries the talking text, and the ringing
        // screen finishes while the call screen stays.
        assertEquals(mApp.getString(R.string.notification_phone_talking, "Alice Wang 201"),
                notification(1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void rejectOnTheRingingScreenEndsTheCall() {
        startService();
        ring();
        PhoneIncomeActivity income = build(PhoneIncomeActivity.class,
                shadowOf(notification(1001).fullScreenIntent).getSavedIntents()[1]).setup().get();
        income.findViewById(R.id.phoneIncomeReject).performClick();
        await(() -> line0().getState() == CallState.IDLE && income.isFinishing());
        assertNull(notification(1001));
        await(() -> mSip.requests("202").contains("BYE 0"));
    }

    @Test
    public void answerActionOfTheNotificationAnswers() {
        startService();
        ring();
        // The answer action comes from the notification extras. Its saved intent starts
        // IncomingCallActionActivity, which answers and opens the call screen.
        PendingIntent answer = notification(1001).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class);
        build(IncomingCallActionActivity.class, shadowOf(answer).getSavedIntent()).setup();
        open(PhoneActivity.class);
        assertEquals(CallState.INCALL, line0().getState());
        await(() -> mSip.requests("202").contains("ANSWER 0 audio"));
    }

    @Test
    public void ringFollowsTheCallSettingsAndStopsOnRejectAndAnswer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected in creation order, so players.get(0)
        // plays the first ring and get(1) the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Any data source reports a 3000 ms length with no preparation delay, so the ring player
        // can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        UserDatabaseManager.updateRingSound(mApp, sound.toString());
        // First ring: a chosen ring sound with vibration off.
        UserDatabaseManager.setRingVibrationOn(mApp, false);
        ShadowVibrator vibrator = shadowOf(mApp.getSystemService(Vibrator.class));
        startService();
        ring();
        // The ring player plays the chosen Uri and is started, while the vibrator stays idle.
        assertEquals(DataSource.toDataSource(mApp, sound), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(vibrator.isVibrating());
        build(PhoneIncomeActivity.class, shadowOf(notification(1001).fullScreenIntent).getSavedIntents()[1]).setup().get()
                .findViewById(R.id.phoneIncomeReject).performClick();
        // Rejecting releases the ring player, which Robolectric shows as END.
        await(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);

        UserDatabaseManager.setRingVibrationOn(mApp, true);
        // Second ring with vibration on: a new player starts and the vibrator runs.
        ring();
        assertTrue(vibrator.isVibrating() && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        build(PhoneIncomeActivity.class, shadowOf(notification(1001).fullScreenIntent).getSavedIntents()[1]).setup().get()
                .findViewById(R.id.phoneIncomeAnswer).performClick();
        // Answering stops the vibration and releases the second player right away, with no looper
        // run in between.
        assertFalse(vibrator.isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void ringingScreenOfASecondCallStaysWhenTheFirstCallEnds() {
        talk();
        assertTrue(mSip.ring("202", "203", "Carol Lin", false));
        await(() -> mAgent.getCallLine(1).getState() == CallState.INCOMING_CALL);
        PhoneIncomeActivity income = build(PhoneIncomeActivity.class, new Intent(mApp, PhoneIncomeActivity.class)).setup().get();
        assertEquals("Carol Lin", text(income, R.id.phoneTitle1));
        mAgent.hangupCall(0);
        await(() -> line0().getState() == CallState.IDLE);
        assertFalse(income.isFinishing());
        assertEquals(CallState.INCOMING_CALL, mAgent.getCallLine(1).getState());
    }

    @Test
    public void declineAndAnswerOfANotificationActOnTheirOwnLine() {
        startService();
        ring();
        assertTrue(mSip.ring("202", "203", "Carol Lin", false));
        await(() -> mAgent.getCallLine(1).getState() == CallState.INCOMING_CALL);
        PendingIntent decline = notification(1001).extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class);
        // The decline action's saved intent goes straight to the service's onStartCommand. create
        // alone never delivers commands, so the test makes the call itself.
        mService.get().onStartCommand(shadowOf(decline).getSavedIntent(), 0, 1);
        await(() -> line0().getState() == CallState.IDLE);
        assertEquals(CallState.INCOMING_CALL, mAgent.getCallLine(1).getState());
        await(() -> mSip.requests("202").contains("BYE 0"));
        assertFalse(mSip.requests("202").contains("BYE 1"));

        ring();
        PendingIntent answer = notification(1001).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class);
        build(IncomingCallActionActivity.class, shadowOf(answer).getSavedIntent()).setup();
        // Answering from the action activity is already done when setup returns, so no await is
        // needed before the state checks.
        assertEquals(CallState.INCALL, line0().getState());
        assertEquals(CallState.INCOMING_CALL, mAgent.getCallLine(1).getState());
    }

    @Test
    public void numberTypedOnTheTransferKeypadTransfersTheCall() {
        PhoneActivity phone = talk();
        ActivityController<KeypadActivity> controller = build(KeypadActivity.class,
                new Intent(phone, KeypadActivity.class).putExtra("type", KeypadActivity.Type.TRANSFER).putExtra("number", ""));
        // Set before setup, so the keypad sees the call screen as the activity that started it for
        // a result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(phone, PhoneActivity.class));
        KeypadActivity keypad = controller.setup().get();
        press(keypad, R.id.keypad_two, R.id.keypad_zero, R.id.keypad_three);
        keypad.findViewById(R.id.actionButton).performClick();

        await(() -> line0().getState() == CallState.IDLE && keypad.isFinishing() && phone.isFinishing());
        assertTrue(mSip.requests("202").contains("REFER 0 203"));
        assertEquals(1, shadowOf(keypad).getResultIntent().getIntExtra("result", 0));
        assertEquals(mApp.getString(R.string.call_transfer_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keypadChosenInTheTransferPickerTransfersBlind() {
        PhoneActivity phone = talk();
        // pickerKeypad walks Transfer, the menu's Employees entry, and the picker's keypad button
        // to the keypad the call screen opens.
        KeypadActivity keypad = build(KeypadActivity.class, pickerKeypad(phone, R.id.phoneTransfer)).setup().get();
        press(keypad, R.id.keypad_two, R.id.keypad_zero, R.id.keypad_three);
        keypad.findViewById(R.id.actionButton).performClick();

        await(() -> line0().getState() == CallState.IDLE && phone.isFinishing());
        assertTrue(mSip.requests("202").contains("REFER 0 203"));
    }

    @Test
    public void keypadChosenInTheInvitePickerDialsTheInviteeOnLineTwo() {
        PhoneActivity phone = talk();
        Intent keypadIntent = pickerKeypad(phone, R.id.phoneInvite);
        // From the invite picker, the keypad is started with type INVITED.
        assertEquals(KeypadActivity.Type.INVITED, keypadIntent.getIntExtra("type", -1));
        KeypadActivity keypad = build(KeypadActivity.class, keypadIntent).setup().get();
        press(keypad, R.id.keypad_two, R.id.keypad_zero, R.id.keypad_three);
        keypad.findViewById(R.id.actionButton).performClick();
        // The keypad's result is handed back to the call screen by hand, as the system would.
        shadowOf(phone).receiveResult(keypadIntent, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());

        await(() -> mAgent.getCallLine(1).getState() == CallState.INCALL && line0().getState() == CallState.HOLD);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phoneInviteDoLine2Action).getVisibility());
        assertTrue(mSip.requests("202").stream().noneMatch(r -> r.startsWith("REFER")));
    }

    @Test
    public void threeWayCallBringsBothFarEndsAndTheUserIntoTheRoomsCall() {
        PhoneActivity phone = talk();
        consult(phone, R.id.phoneInvite);
        phone.findViewById(R.id.phoneInviteDoLine2Action).performClick();
        await(() -> mAgent.getCallLine(1).getState() == CallState.IDLE && line0().getState() == CallState.INCALL
                && mApp.getString(R.string.call_notice_make_three_way_calling_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phoneHangup).getVisibility());
        // the group room of the three, made for the call, and its meet-me call with all three in it
        Set<String> three = Set.of("1001@employee", "1002@employee", "1003@employee");
        // The room is keyed by the set of the three employee ids, so it is looked up only once it
        // exists.
        await(() -> UCDBChatRoom.findThreeWayCallingChatRoom(mApp, three) != null);
        String room = UCDBChatRoom.findThreeWayCallingChatRoom(mApp, three);
        await(() -> MeetmeManager.getMeetme(mApp, room) != null
                && callers(MeetmeManager.getMeetme(mApp, room).getRoomId()).equals(Set.of("201", "202", "203")));
    }

    @Test
    public void inviteIntoAConferenceBringsTheConsultedPartyIntoItsCall() {
        await(() -> MeetmeManager.getMeetme(mApp, "9001@conference") != null);
        new DialConfAction(mApp, "9001@conference").execute();
        PhoneActivity phone = open(PhoneActivity.class);
        await(() -> line0().getState() == CallState.INCALL);
        consult(phone, R.id.phoneInvite);
        phone.findViewById(R.id.phoneInviteDoLine2Action).performClick();
        await(() -> mAgent.getCallLine(1).getState() == CallState.IDLE && callers(1).equals(Set.of("202", "203"))
                && mApp.getString(R.string.call_notice_invite_join_conference_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void consultCallOnLineTwoIsCancelledBackToLineZero() throws Exception {
        PhoneActivity phone = talk();
        consult(phone, R.id.phoneTransfer);
        // During a consult call, the call screen is titled with the consulted party, and the
        // line-2 transfer action is visible.
        assertEquals("Carol Lin", text(phone, R.id.phoneTitle1));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phoneTransferDoLine2Action).getVisibility());
        phone.findViewById(R.id.phoneCancelAction).performClick();
        await(() -> mAgent.getCallLine(1).getState() == CallState.IDLE);
        assertEquals("Alice Wang", text(phone, R.id.phoneTitle1));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phoneHangup).getVisibility());
        assertTrue(phone.findViewById(R.id.phoneHold).isSelected());
        // the call screen's forced cleanup of a hang-up the engine does not confirm comes after 6 s
        Thread.sleep(6500);
        assertFalse(phone.isFinishing());
    }

    @Test
    public void twoStepTransferJoinsTheFarEnds() {
        // The two-step transfer and park tests both wait for PhoneAgent.isUpdateLoginSip before
        // placing the call.
        await(() -> PhoneAgent.isUpdateLoginSip);
        PhoneActivity phone = talk();
        consult(phone, R.id.phoneTransfer);
        phone.findViewById(R.id.phoneTransferDoLine2Action).performClick();
        await(() -> mAgent.isCallIdle() && phone.isFinishing());
        // The registrar's joined list holds one entry: the two far ends, 201 and 203, joined.
        assertEquals(List.of("201 203"), mSip.joined());
    }

    @Test
    public void parkFromTheTransferMenuParksTheCall() {
        await(() -> PhoneAgent.isUpdateLoginSip);
        PhoneActivity phone = talk();
        // Option 6 of the Transfer menu parks the call.
        choose(phone, R.id.phoneTransfer, 6);
        await(() -> line0().getState() == CallState.IDLE && phone.isFinishing());
        // The registrar's parked map holds a single entry: 701 to 201.
        assertEquals(Map.of(701, "201"), mSip.parked());
    }

    @Test
    public void systemRecordingIsDownloadedAndPlayed() throws Exception {
        StandIn.Peer bob = new StandIn.Peer("bob", "bob123");
        // A separate peer logged in as bob asks the server for contact records and takes the first
        // entry of the reply that next returns for that method.
        bob.send("contactRecord.getEmpContactRecords", new JSONObject().put("lastContactLogId", 0).put("size", 10));
        JSONObject record = bob.next("contactRecord.getEmpContactRecords").getJSONArray("data").getJSONObject(0);
        SysRecordingItem item = new Gson().fromJson(record.toString(), SysRecordingItem.class);
        // The app caches a downloaded recording in its recording root, named by contactLogId plus
        // ".mp3".
        File cache = new File(MediaFileUtil.getSysRecordingRoot(mApp), record.getLong("contactLogId") + ".mp3");
        // The player's length is read from the cached file's WAV header when the player asks for
        // it, after the download.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(cache), 0));
        List<Long> played = new ArrayList<>();
        // MainActivity with a null intent only serves as host for the recording dialog fragment.
        FragmentActivity activity = build(MainActivity.class, null).setup().get();

        new SystemRecordingAction(activity, "Alice Wang", record.getLong("contactLogId"), item, new SystemRecordingDialog.VoiceDialogListener() {
            @Override
            public void startPlay(long contactRecordId) {
                played.add(contactRecordId);
            }

            @Override
            public void completePlay(long contactRecordId) {
            }

            @Override
            public void onDismiss(long contactRecordId) {
            }
        }).execute();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((SystemRecordingDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // startPlay reports the record's contactRecordId, which is a different field from the
        // contactLogId that names the cache file.
        assertEquals(List.of(record.getLong("contactRecordId")), played);
        // The end label shows the length from wavMillis; a file of 2000 to 2999 ms gives "00:02".
        await(() -> "00:02".equals(text(dialog, R.id.end)));
        assertEquals("Alice Wang", text(dialog, R.id.title));
    }

    @Test
    public void endedCallLeavesARecordWhoseCallBackDialsTheOtherSide() {
        // Ending an outgoing call to 201 leaves one call message in the chat with 1001@employee.
        talk().findViewById(R.id.phoneHangup).performClick();
        com.torbeto.mobile.ezuc.chat.ChatRoomActivity chat = build(com.torbeto.mobile.ezuc.chat.ChatRoomActivity.class,
                new Intent(mApp, com.torbeto.mobile.ezuc.chat.ChatRoomActivity.class).putExtra("chatId", "1001@employee")).setup().get();
        RecyclerView messages = chat.findViewById(R.id.historyListView);
        await(() -> messages.getChildCount() == 1
                && "[Call] Outgoing call".equals(text(messages.getChildAt(0).findViewById(R.id.txtMsg))));

        // Long-clicking the message opens a menu dialog whose list is the first child of its
        // content, with call back first.
        messages.getChildAt(0).findViewById(R.id.boxMyMessage).performLongClick();
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_content)).getChildAt(0);
        assertEquals(mApp.getString(R.string.call_btn_callback), menu.getItemAtPosition(0));
        menu.performItemClick(null, 0, 0);
        await(() -> mSip.requests("202").stream().filter(r -> r.startsWith("INVITE 0 ") && r.endsWith(" 201 audio")).count() == 2);
    }

    @Test
    public void callTheAppLeavesUnansweredIsNotifiedAsMissed() {
        startService();
        // The test waits for the old chat events to finish syncing before it rings.
        await(() -> PreferencesUtil.isSyncOldChatEventDone(mApp));
        ring();
        assertTrue(mSip.hangUp("202"));
        // The missed-call notification's id is AppUtils.getIntHash of the caller's chat id.
        await(() -> line0().getState() == CallState.IDLE && notification(AppUtils.getIntHash("1001@employee")) != null);
        Notification missed = notification(AppUtils.getIntHash("1001@employee"));
        assertEquals("Missed call", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void missedCallFromAnOutsideNumberIsNotifiedWithTheNumber() {
        startService();
        await(() -> PreferencesUtil.isSyncOldChatEventDone(mApp));
        assertTrue(mSip.ring("202", "0277310458", "", false));
        await(() -> line0().getState() == CallState.INCOMING_CALL);
        assertTrue(mSip.hangUp("202"));
        // For a number outside the company, the id is the hash of the key built from the number.
        await(() -> notification(AppUtils.getIntHash("1_@@_0277310458")) != null);
        // With no name sent by the registrar, the notification title is the bare number.
        assertEquals("0277310458", notification(AppUtils.getIntHash("1_@@_0277310458")).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void outsideCallersRecordShowsInExternalCallsAndIsReadWithTheLinkKept() {
        startService();
        assertTrue(mSip.ring("202", "0223456789", "", false));
        await(() -> line0().getState() == CallState.INCOMING_CALL);
        assertTrue(mSip.hangUp("202"));
        PhoneHistoryActivity history = build(PhoneHistoryActivity.class, new Intent(mApp, PhoneHistoryActivity.class)).setup().get();
        ListView records = history.findViewById(R.id.historyListView);
        // The history list shows one record with the caller's number and the missed-call status.
        await(() -> records.getChildCount() == 1 && "0223456789".equals(text(records.getChildAt(0).findViewById(R.id.callNumber)))
                && "[Call] Missed call".equals(text(records.getChildAt(0).findViewById(R.id.callStatus))));

        // the read of a record with no employee for a sender is taken, and the link stays all along
        await(() -> {
            // Asserting inside the condition fails at once if WebAgent drops the login during the
            // wait. The loop ends when the external call message is read and getRemoteMarks for 3
            // is empty.
            assertTrue("the link dropped", WebAgent.isLogin);
            return UCDBMessage.findExternalCallMsgs(mApp).get(0).isRead() && UCDBRemoteMark.getRemoteMarks(mApp, 3).isEmpty();
        });
    }

    /** The numbers of the callers on the conference room's call, as the app knows them. */
    private static Set<String> callers(long roomId) {
        // Each user on the room's call maps to its caller id number. A set drops duplicates and
        // order.
        return MeetmeManager.getMeetMeUsers(roomId).stream().map(LiteConferenceUserStatus::getCallerIdNumber).collect(Collectors.toSet());
    }

    private CallLine line0() {
        return mAgent.getCallLine(0);
    }

    /** A call to alice (201) as the app's dial actions make it, talking on its call screen. */
    private PhoneActivity talk() {
        // The call is made through DialPad, as the app's dial actions make it, and must open the
        // call screen.
        new DialPad(mApp, "201", null, false).execute();
        PhoneActivity phone = open(PhoneActivity.class);
        await(() -> line0().getState() == CallState.INCALL);
        return phone;
    }

    /** Opens the call screen's menu under the button and picks the option at the position. */
    private static void choose(PhoneActivity phone, int button, int position) {
        phone.findViewById(button).performClick();
        // The options list is the last child of the menu dialog's content. performItemClick passes
        // the position as both the position and the id.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_content);
        ((ListView) content.getChildAt(content.getChildCount() - 1)).performItemClick(null, position, position);
    }

    /** Transfer or Invite, then Employees and the picker's Keypad: the keypad the call screen opens for it. */
    private Intent pickerKeypad(PhoneActivity phone, int button) {
        choose(phone, button, 1);
        // The call screen starts the picker for a result. Its action button returns a result that
        // makes the call screen start the keypad, whose intent is returned.
        Intent pickerIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        SelectContactsActivity picker = build(SelectContactsActivity.class, pickerIntent).setup().get();
        picker.findViewById(R.id.actionBtn).performClick();
        shadowOf(phone).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(phone).getNextStartedActivityForResult().intent;
    }

    /** Transfer or Invite, then the menu's keypad: a consult call to carol (203) on line 2 while the first call is held. */
    private void consult(PhoneActivity phone, int button) {
        // Option 4 of the Transfer or Invite menu is the keypad.
        choose(phone, button, 4);
        Intent keypadIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        KeypadActivity keypad = build(KeypadActivity.class, keypadIntent).setup().get();
        press(keypad, R.id.keypad_two, R.id.keypad_zero, R.id.keypad_three);
        keypad.findViewById(R.id.actionButton).performClick();
        shadowOf(phone).receiveResult(keypadIntent, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
        await(() -> mAgent.getCallLine(1).getState() == CallState.INCALL && line0().getState() == CallState.HOLD);
    }

    /** Alice (201) calls bob, whose phone rings. */
    private void ring() {
        assertTrue(mSip.ring("202", "201", "Alice Wang", false));
        await(() -> line0().getState() == CallState.INCOMING_CALL);
    }

    /** MainService as the app starts it; its handler of uncaught errors would end the test run, so it is put back. */
    private void startService() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only onCreate runs; commands reach the service when a test calls onStartCommand itself.
        mService = Robolectric.buildService(MainService.class).create();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private Notification notification(int id) {
        // Gives null when no notification with that id is posted, which the reject test relies on.
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * The screen started last, opened as the system would; the main looper does not run meanwhile,
     * so the screen first shows the call as it was when the screen was started.
     */
    private <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each open takes the next screen
        // started, and it fails if that screen is not the expected class.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The lifecycle steps are called directly and the looper is not idled, so what the screen
        // posts has not run yet.
        return build(screen, intent).create().start().resume().get();
    }

    private <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Every controller is recorded, so tearDown can destroy each screen a test built.
        mScreens.add(controller);
        return controller;
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A WAV file's length from its header (RIFF/WAVE, byte rate at 28, data size at 40). */
    private static int wavMillis(File wav) {
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals("WAVE", new String(header, 8, 4));
            // The length is data bytes over bytes per second, with the multiply done in long
            // first. For example, 88200 data bytes at a byte rate of 44100 give 1000 * 88200 /
            // 44100 = 2000 ms.
            return (int) (1000L * littleEndian(header, 40) / littleEndian(header, 28));
        }
        catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static long littleEndian(byte[] bytes, int at) {
        // The byte at the lowest offset is least significant. Each byte is masked with 0xFF to
        // drop sign extension, and the top byte is widened to long before its shift so it cannot
        // go negative. For example, 0x44 0xAC 0x00 0x00 reads as 44100.
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (long) (bytes[at + 3] & 0xFF) << 24;
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most; its clock keeps pace, so
     * what the screens post with a delay (as the DTMF keys) runs too.
     */
    private static void await(BooleanSupplier condition) {
        // The condition is checked before any looper run, so one that already holds returns at
        // once. The limit is 5000 ms of wall time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the main looper's clock by 20 ms, running posts due by then, and
            // then sleeps 20 ms of real time so the server and the app's background threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
