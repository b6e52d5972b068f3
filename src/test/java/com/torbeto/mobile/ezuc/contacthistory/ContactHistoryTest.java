/*
 * Exercises the recent-conversations tab of MainActivity against a StandInServer. setUp logs the
 * device in, waits for the login's history sync, has a peer deliver one direct text and one room
 * text, waits until both are stored, then opens MainActivity on tab "0" and keeps its
 * RecyclerView. Tests read the list through rows(), which forces a measure and layout so that row
 * views exist, and act through long-press menus, the add button's popup, dialogs and activities
 * the screen starts. Results are checked in the list and clipboard, in the message and punch
 * tables, and in replies the server gives a fresh session for the same account.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.AppProcess;
import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBPunchRecord;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The recent conversations (MainActivity's tab "0") with a chat the stand-in delivered. */
@RunWith(RobolectricTestRunner.class)
public class ContactHistoryTest {
    /**
     * Application context used by the server, the logins, the preferences and the database
     * lookups.
     */
    private Context mCtx;
    private StandInServer mServer;
    /**
     * Opened last in setUp, after both chats are stored.
     */
    private MainActivity mActivity;
    /**
     * The conversation list that rows(), menu() and the clicks read from.
     */
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "bob", "bob123");
        // the chats come after the login's history sync, which would otherwise ask what to import
        assertTrue(StandIn.waitFor(() -> PreferencesUtil.isSyncOldChatEventDone(mCtx), 5000));
        // Peer session used only to deliver the two chats.
        StandIn.Peer alice = new StandIn.Peer("alice", "alice123");
        // Direct text to the device user, packetId p1.
        alice.send("chat.sendTextMsg", new JSONObject().put("packetId", "p1").put("receiverJid", "1002@employee")
                .put("content", "lunch at noon?").put("msgType", 0));
        // Waiting for p1 to be stored before sending p2 fixes the order in which the two arrive.
        assertTrue(StandIn.waitFor(() -> UCDBMessage.findMsgByPacketId(mCtx, "p1") != null, 5000));
        // Room text to 9001@conference, packetId p2.
        alice.send("multiChat.sendRoomTextMsg", new JSONObject().put("packetId", "p2").put("roomJid", "9001@conference")
                .put("content", "agenda is up").put("msgType", 0));
        assertTrue(StandIn.waitFor(() -> UCDBMessage.findMsgByPacketId(mCtx, "p2") != null, 5000));
        // The "tab" extra "0" selects the recent-conversations tab.
        mActivity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "0")).setup().get();
        mList = mActivity.findViewById(R.id.recycleView);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server started in setUp.
        StandIn.stop(mCtx, mServer);
    }

    @Test
    public void listShowsTheDeliveredChatsWithTheirUnreadCountsAndSearchFindsThem() {
        // Expected rows as title | summary | unread; each chat has one unread message.
        assertTrue(StandIn.waitFor(() -> rows().equals(List.of("Faxes | ", "Board room(89001) | Alice Wang: agenda is up | 1",
                "Alice Wang 王美玲 | lunch at noon? | 1")), 5000));

        TextView search = mActivity.findViewById(R.id.inputSearch);
        // A word from a message body gives a "Messages" section counting matching messages.
        search.setText("lunch");
        assertTrue(StandIn.waitFor(() -> rows().equals(List.of("Messages (1)", "Alice Wang 王美玲 | 1 matching message")), 5000));
        // A name gives a "Conversations" section with the chat's usual summary.
        search.setText("alice");
        assertTrue(StandIn.waitFor(() -> rows().equals(List.of("Conversations (1)", "Alice Wang 王美玲 | lunch at noon? | 1")), 5000));
    }

    @Test
    public void aRoomStartedWithoutSubjectIsTitledByItsMembers() {
        // The add button opens a popup; its first item starts the member picker for result.
        mActivity.findViewById(R.id.addBtn).performClick();
        ListView menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        menu.performItemClick(null, 0, 0);
        Intent pick = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // Answers the picker with two jids under "jidList".
        org.robolectric.Shadows.shadowOf(mActivity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("jidList", new ArrayList<>(List.of("1001@employee", "1003@employee"))));

        // the room opens once made, with its members
        Intent[] open = new Intent[1];
        // A one-element array lets the lambda keep the intent it found; the wait ends at the first
        // started intent carrying "chatId".
        assertTrue(StandIn.waitFor(() -> (open[0] = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivity()) != null
                && open[0].hasExtra("chatId"), 5000));
        // Three participants: the two picked jids plus the device user.
        assertTrue(StandIn.waitFor(() -> com.torbeto.mobile.ezuc.db.UCDBChatRoom.findChatRoomParticipants(mCtx,
                open[0].getStringExtra("chatId")).size() == 3, 5000));
        android.app.Activity room = Robolectric.buildActivity(com.torbeto.mobile.ezuc.chat.ChatRoomActivity.class, open[0]).setup().get();
        // The room has no subject, so its title joins the other members' names, without the device
        // user.
        assertEquals("Alice Wang, Carol Lin", ((TextView) room.findViewById(R.id.mainTitle)).getText().toString());
    }

    @Test
    public void pinMovesTheChatUpAndCopyNumberCopiesTheConferenceNumber() {
        // Waits for all three rows so the long-press targets exist.
        assertTrue(StandIn.waitFor(() -> rows().size() == 3, 5000));
        // Row 2 is the direct chat; its menu has no copy item.
        assertEquals(List.of("Pin to top", "Delete conversation"), menu(2));
        choose(0);
        // Pinning moves that chat to the top of the list.
        assertTrue(StandIn.waitFor(() -> rows().get(0).startsWith("Alice Wang"), 5000));
        // A pinned chat offers Unpin in place of Pin to top.
        assertEquals(List.of("Unpin", "Delete conversation"), menu(0));

        // After the pin, row 2 is the room, whose menu adds Copy number.
        assertEquals(List.of("Pin to top", "Copy number", "Delete conversation"), menu(2));
        choose(1);
        ClipboardManager clipboard = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the number shown in the room's title.
        assertEquals("89001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteHistoryRemovesTheChatHereAndOnTheServer() throws Exception {
        assertTrue(StandIn.waitFor(() -> rows().size() == 3, 5000));
        // Opens the direct chat's menu; item 1 there is Delete conversation.
        menu(2);
        choose(1);
        // Confirms the deletion in the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.positivebtn).performClick();
        // Two rows remain, and row 1 is no longer the direct chat.
        assertTrue(StandIn.waitFor(() -> rows().size() == 2 && !rows().get(1).startsWith("Alice"), 5000));
        // The deleted chat's message is gone from the local table too.
        assertNull(UCDBMessage.findMsgByPacketId(mCtx, "p1"));

        // A new session for the same account asks the server for history from event 0, 20 at most;
        // only the room text remains there.
        StandIn.Peer bob = new StandIn.Peer("bob", "bob123");
        bob.send("chat.getOldChatEvent", new JSONObject().put("chatEventId", 0).put("size", 20));
        JSONArray events = bob.next("chat.getOldChatEvent").getJSONArray("data");
        assertEquals(1, events.length());
        assertEquals("p2", events.getJSONObject(0).getString("packetId"));
    }

    @Test
    public void firstLoginWithHistoryImportsTheChosenDaysIntoTheListAndTheChat() {
        // bob on a fresh device: the chats delivered so far are history on the server
        WebAgent.getInstance(mCtx).cleanConnection();
        // Clearing the static login flag and ending the app process, as well as the connection,
        // makes the next login show the history dialog asserted below.
        WebAgent.isLogin = false;
        AppProcess.end(mCtx);
        StandIn.login(mCtx, "bob", "bob123");
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's field starts at "1".
        assertEquals("1", ((TextView) dialog.findViewById(R.id.edit)).getText().toString());
        dialog.findViewById(R.id.positivebtn).performClick();

        assertTrue(StandIn.waitFor(() -> PreferencesUtil.isSyncOldChatEventDone(mCtx), 5000));
        // Unlike the first test, the room's title now carries "(3)".
        assertTrue(StandIn.waitFor(() -> rows().equals(List.of("Faxes | ", "Board room(89001) (3) | Alice Wang: agenda is up | 1",
                "Alice Wang 王美玲 | lunch at noon? | 1")), 5000));
        // Row 2 is the direct chat; clicking it starts ChatRoomActivity.
        mList.getChildAt(2).performClick();
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        RecyclerView messages = chat.findViewById(R.id.historyListView);
        // The opened chat shows exactly the one imported message.
        assertTrue(StandIn.waitFor(() -> messages.getChildCount() == 1 && "lunch at noon?".equals(
                ((TextView) messages.getChildAt(0).findViewById(R.id.txtMsg)).getText().toString()), 5000));
    }

    @Test
    public void punchServiceFromTheDropDownPunchesInOnceThenOutAndListsBoth() throws Exception {
        // the tenant's licence flags as a login of a tenant licensed for punching stores them
        PreferencesUtil.saveLicenceInfo(mCtx, new JSONObject().put("license", new JSONObject()
                .put("phoneCall", true).put("videoCall", true).put("punchService", true)));
        mActivity.findViewById(R.id.addBtn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        // The punch item is the popup's last entry.
        assertEquals("Punch in / out", menu.getItemAtPosition(menu.getCount() - 1));
        menu.performItemClick(null, menu.getCount() - 1, 0);
        Intent open = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PunchActivity.class.getName(), open.getComponent().getClassName());
        PunchActivity punch = Robolectric.buildActivity(PunchActivity.class, open).setup().get();

        // The first punch in is stored as one record.
        punch(punch, R.id.btnPunchIn);
        assertTrue(StandIn.waitFor(() -> UCDBPunchRecord.fetchAll(mCtx).size() == 1, 5000));
        // A second punch in is refused with a toast, and no record is added.
        punch(punch, R.id.btnPunchIn);
        assertTrue(StandIn.waitFor(() -> "You have already punched in".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Punching out then adds the second record.
        punch(punch, R.id.btnPunchOut);
        assertTrue(StandIn.waitFor(() -> UCDBPunchRecord.fetchAll(mCtx).size() == 2, 5000));

        ((FragmentTabHost) punch.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The history tab lists newest first, so punch out comes before punch in.
        assertTrue(StandIn.waitFor(() -> punchRows(punch).equals(List.of("Punch out", "Punch in")), 5000));

        StandIn.Peer bob = new StandIn.Peer("bob", "bob123");
        // A fresh session asks the server for punches with timeStamp -1.
        bob.send("punch.fetchPunchInfo", new JSONObject().put("timeStamp", -1));
        JSONArray punches = bob.next("punch.fetchPunchInfo").getJSONObject("data").getJSONArray("punchList");
        assertEquals(2, punches.length());
        // The server lists both punches, types 0 then 1, in the order they were made.
        assertEquals(0, punches.getJSONObject(0).getInt("punchType"));
        assertEquals(1, punches.getJSONObject(1).getInt("punchType"));
    }

    /** Taps the punch button and OK on the confirm page it opens. */
    private static void punch(PunchActivity punch, int button) {
        // The punch button starts a confirm page, which is built from that started intent.
        punch.findViewById(button).performClick();
        PunchConfirmActivity confirm = Robolectric.buildActivity(PunchConfirmActivity.class,
                shadowOf(punch).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.btn_ok).performClick();
    }

    /** The history tab's rows, newest first, by their kind. */
    private static List<String> punchRows(PunchActivity punch) {
        ListView history = punch.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // The list may not exist until its tab is shown; then the result is empty.
        for (int i = 0; history != null && i < history.getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            rows.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        }
        return rows;
    }

    /** Long-presses the row and gives the items of the menu it opens. */
    private List<String> menu(int row) {
        // rows() lays the list out first so the row exists to long-press.
        rows();
        mList.getChildAt(row).performLongClick();
        // The dialog's content view holds the menu ListView as its first child.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_content)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItemAtPosition(i).toString());
        }
        return names;
    }

    private static void choose(int item) {
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_content)).getChildAt(0);
        // Clicks in the latest dialog, so it must follow a menu() call.
        items.performItemClick(null, item, item);
    }

    /** Each shown row as "title | summary | unread". */
    private List<String> rows() {
        // Measures at exactly 1080x4000 and lays out, so the RecyclerView binds all rows without a
        // real screen.
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.txtTitle, R.id.txtSummary, R.id.txtUnread}) {
                TextView view = row.findViewById(id);
                // Absent or hidden views are skipped. Example: a visible title "Faxes", a visible
                // empty summary and a hidden unread count give "Faxes | ".
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    text.append(text.length() > 0 ? " | " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
