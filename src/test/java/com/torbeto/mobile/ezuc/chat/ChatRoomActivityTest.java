/*
 * Drives ChatRoomActivity end to end under Robolectric against a StandInServer started fresh for
 * each test. setUp logs the device in and opens a second account as a peer; tests read the frames
 * that peer receives with next and make it act with send or upload. Each test opens a room through
 * openChat, acts through views or peer calls, then asserts inside StandIn.waitFor with a time
 * limit, because delivery, storage and list updates finish after the triggering call returns.
 * Helpers read the last history row, fill and submit the text box, filter DataChangeEvent frames,
 * and read or click tiles of the participants grid.
 */
package com.torbeto.mobile.ezuc.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomAction;
import com.torbeto.mobile.ezuc.bean.ChatRoomMember;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.chat.preview.PreviewImageActivity;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The chat room as the program opens it (extra chatId), logged in as bob, with alice at the other end. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
    /**
     * Application context shared by the server start, both logins and every database lookup.
     */
    private Context mCtx;
    /**
     * Kept so tearDown can stop it; the conference test also reads its SIP registrar port.
     */
    private StandInServer mServer;
    /**
     * Peer session: tests assert on frames it receives and use it to send messages, upload files
     * and change rooms.
     */
    private StandIn.Peer mAlice;

    /**
     * Runs in order: start the server, log the device in, then open the peer session, so every
     * test begins with both ends connected.
     */
    @Before
    public void setUp() throws Exception {
        // The application context comes from Robolectric's RuntimeEnvironment.
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "bob", "bob123");
        mAlice = new StandIn.Peer("alice", "alice123");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server started in setUp, using the same context.
        StandIn.stop(mCtx, mServer);
    }

    /** Opens the chat as the program does (extra chatId). */
    private ChatRoomActivity openChat(String chatId) {
        // The "chatId" extra carries the room jid; setup() drives the activity through create,
        // start and resume so its views exist before the test touches them.
        Intent intent = new Intent(mCtx, ChatRoomActivity.class).putExtra("chatId", chatId);
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    /** The row of the last message, once the list shows it. */
    private static View lastRow(ChatRoomActivity activity) {
        // The history is a RecyclerView, so rows exist only for laid-out positions.
        RecyclerView list = activity.findViewById(R.id.historyListView);
        int count = list.getAdapter().getItemCount();
        // Returns null when the adapter is empty, and findViewByPosition also returns null while
        // the last item is not laid out, so callers test for null inside waitFor.
        return count == 0 ? null : list.getLayoutManager().findViewByPosition(count - 1);
    }

    private static boolean lastRowShows(ChatRoomActivity activity, String text) {
        View row = lastRow(activity);
        // A missing row yields false instead of throwing, which lets this be polled until the row
        // appears.
        return row != null && text.equals(((TextView) row.findViewById(R.id.txtMsg)).getText().toString());
    }

    private static void send(ChatRoomActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtTxt)).setText(text);
        // Submits whatever the box holds, blank text included, so blankTextIsNotSent goes through
        // the same path as a real send.
        activity.findViewById(R.id.btnSubmitChatMsg).performClick();
    }

    /** The next DataChangeEvent of the kind that the peer gets, or null. */
    private static JSONObject nextChange(StandIn.Peer peer, String kind) throws Exception {
        // Reads DataChangeEvent frames one by one and discards those of other types. It returns
        // null once next yields null, so a missing change gives null instead of an exception.
        for (JSONObject frame = peer.next("DataChangeEvent"); frame != null; frame = peer.next("DataChangeEvent")) {
            // Example: while looking for CHAT_READER_COUNT, a change event of any other type is
            // skipped and the loop reads the next frame.
            if (kind.equals(frame.getJSONObject("data").optString("type"))) {
                return frame.getJSONObject("data");
            }
        }
        return null;
    }

    @Test
    public void typedTextReachesThePeerAndShowsAsSent() throws Exception {
        // The room jid 1001@employee is the direct chat whose messages reach the peer session.
        ChatRoomActivity activity = openChat("1001@employee");

        send(activity, "hi alice");

        // The ChatEvent frame's data holds the packetId, and a nested data object holds the text
        // content.
        JSONObject event = mAlice.next("ChatEvent").getJSONObject("data");
        assertEquals("hi alice", event.getJSONObject("data").getString("content"));
        // The packetId links the frame the peer got to the row stored on the device.
        String packetId = event.getString("packetId");
        // Waits until the stored message for that packet has status "S" before checking the list.
        assertTrue(StandIn.waitFor(() -> "S".equals(UCDBMessage.findMsgByPacketId(mCtx, packetId).getStatus()), 5000));
        assertTrue(StandIn.waitFor(() -> lastRowShows(activity, "hi alice"), 5000));
        // A message that went out keeps its error icon hidden.
        assertEquals(View.GONE, lastRow(activity).findViewById(R.id.imgMsgError).getVisibility());
    }

    @Test
    public void galleryPhotoIsPreviewedSentAndShown() throws Exception {
        // Writes a 320x240 PNG into the cache dir so the picker result can point at a real file
        // Uri.
        File photo = new File(mCtx.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChatRoomActivity activity = openChat("1001@employee");

        // The photo item starts an activity for result; the test answers it with the file Uri in
        // place of a picker.
        activity.findViewById(R.id.chatRoomFuncItemPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the picture is imported off the main thread, then previewed
        assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        // Builds the preview screen from the intent the room started and taps OK, which sets its
        // result.
        Intent previewIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.btnOK).performClick();
        // Feeds the preview's own result code and intent back to the room, which then sends the
        // image.
        shadowOf(activity).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        JSONObject data = mAlice.next("ChatEvent").getJSONObject("data");
        // The peer must receive message type 5 with a mime type starting with "image/".
        assertEquals(5, data.getInt("msgType"));
        assertTrue(data.getJSONObject("data").getString("mimeType").startsWith("image/"));
        // Uses a 10 second limit for upload and send; get(0) is the only message in the room.
        assertTrue(StandIn.waitFor(() -> lastRow(activity) != null
                && lastRow(activity).findViewById(R.id.chatImage).getVisibility() == View.VISIBLE
                && "S".equals(UCDBMessage.findRoomMsgs(mCtx, "1001@employee").get(0).getStatus()), 10000));
    }

    @Test
    public void peersPictureIsFetchedAndOpened() throws Exception {
        // Builds a 64x48 PNG in memory; the upload returns the download URL placed in the file
        // message.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = mAlice.upload("cat.png", png.toByteArray());
        ChatRoomActivity activity = openChat("1001@employee");
        // The peer sends a file message with packetId a7 to the device user's jid 1002@employee.
        mAlice.send("chat.sendFileMsg", new JSONObject().put("packetId", "a7").put("receiverJid", "1002@employee").put("msgType", 5)
                .put("fileName", "cat.png").put("fileSize", png.size()).put("mimeType", "image/png").put("fileDownloadUrl", url));
        assertTrue(StandIn.waitFor(() -> lastRow(activity) != null, 5000));

        // Tapping the other party's bubble downloads the file and then starts a viewer.
        lastRow(activity).findViewById(R.id.boxOtherMessage).performClick();

        // Allows 10 seconds, since the download comes before the view intent.
        assertTrue(StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer's Uri ends in the original file name.
        assertEquals("cat.png", view.getData().getLastPathSegment());
        Message msg = UCDBMessage.findMsgByPacketId(mCtx, "a7");
        // getFileToDisplay derives the local path from room, main type, message id, URL and file
        // name; comparing bytes proves the download arrived whole and unchanged.
        File file = MediaFileUtil.getFileToDisplay(mCtx, "1001@employee", msg.getMainType(), msg.getId(), url, "cat.png");
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void blankTextIsNotSent() {
        ChatRoomActivity activity = openChat("1001@employee");

        // Three spaces only, with nothing else in the box.
        send(activity, "   ");

        // a sent text is stored at once, before it goes out
        assertTrue(UCDBMessage.findRoomMsgs(mCtx, "1001@employee").isEmpty());
    }

    @Test
    public void peersTextShowsInTheOpenRoomAndIsMarkedRead() throws Exception {
        ChatRoomActivity activity = openChat("1001@employee");

        // The peer texts the device user with packetId a1 while the room is open.
        mAlice.send("chat.sendTextMsg", new JSONObject().put("packetId", "a1").put("receiverJid", "1002@employee")
                .put("content", "hello bob").put("msgType", 0));

        assertTrue(StandIn.waitFor(() -> lastRowShows(activity, "hello bob"), 5000));
        // Showing the text in the open room makes the server push a CHAT_READER_COUNT change to
        // the sender.
        JSONObject readers = nextChange(mAlice, "CHAT_READER_COUNT");
        assertNotNull(readers);
        assertEquals("a1", readers.getString("packetId"));
        // The reader list holds 1002, the part before "@" in the device user's jid.
        assertEquals("1002", readers.getString("readerList"));
        // The local copy is marked read as well.
        assertTrue(UCDBMessage.findMsgByPacketId(mCtx, "a1").isRead());
    }

    @Test
    public void failedTextOffersResendAndTheResendGoesOut() throws Exception {
        ChatRoomActivity activity = openChat("1001@employee");
        // Dropping the connection makes the next send fail, so the row shows its error icon.
        WebAgent.getInstance(mCtx).cleanConnection();
        send(activity, "are you there");
        assertTrue(StandIn.waitFor(() -> lastRow(activity) != null
                && lastRow(activity).findViewById(R.id.imgMsgError).getVisibility() == View.VISIBLE, 5000));

        // Logs back in before the resend so that it can reach the server.
        StandIn.login(mCtx, "bob", "bob123");
        lastRow(activity).findViewById(R.id.imgMsgError).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error icon opens a dialog, and its neutral button resends the message.
        dialog.findViewById(R.id.dialogutil_neutralbtn).performClick();

        JSONObject event = mAlice.next("ChatEvent");
        assertNotNull(event);
        assertEquals("are you there", event.getJSONObject("data").getJSONObject("data").getString("content"));
        // A single row with status "S" shows the resend reused the failed row rather than adding a
        // second one.
        assertTrue(StandIn.waitFor(() -> {
            List<Message> msgs = UCDBMessage.findRoomMsgs(mCtx, "1001@employee");
            return msgs.size() == 1 && "S".equals(msgs.get(0).getStatus());
        }, 5000));
    }

    /** alice makes a room with bob and carol. */
    private String aliceMakesRoom() throws Exception {
        // The peer creates a room with a subject and two other jids; with the creator that makes
        // three participants.
        mAlice.send("multiChat.createChatRoom", new JSONObject().put("subject", "Launch").put("jids", "1002@employee,1003@employee"));
        // The room jid comes from the peer's reply to its own create request.
        String roomJid = mAlice.next("multiChat.createChatRoom").getJSONObject("data").getString("roomJid");
        // Waits until the device has stored all three participants, so the room opens complete.
        assertTrue(StandIn.waitFor(() -> UCDBChatRoom.findChatRoomParticipants(mCtx, roomJid).size() == 3, 5000));
        return roomJid;
    }

    /** The titles of the members grid's tiles. */
    private static List<String> gridTitles(GridView grid) {
        // Builds each tile through getView with a null convertView, so titles are read without
        // laying out the grid.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtTitle);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void participantsGridListsTheRoomsMembersAndFollowsARemoval() throws Exception {
        String roomJid = aliceMakesRoom();
        ChatRoomActivity activity = openChat(roomJid);

        // The action button shows the participants grid.
        activity.findViewById(R.id.actionBtn).performClick();

        GridView grid = activity.findViewById(R.id.gridview_participants);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<String> names = gridTitles(grid);
        // containsAll tolerates extra tiles; the list of titles is the failure message.
        assertTrue(names.toString(), names.containsAll(List.of("Alice Wang", "Bob Chen", "Carol Lin")));

        // The peer removes one member, and the open grid must drop that tile.
        mAlice.send("multiChat.removeRoomMembers", new JSONObject().put("roomJid", roomJid).put("jids", "1003@employee"));

        assertTrue(StandIn.waitFor(() -> !gridTitles(grid).contains("Carol Lin"), 5000));
        // The other two members remain after the removal.
        assertTrue(gridTitles(grid).containsAll(List.of("Alice Wang", "Bob Chen")));
    }

    /** The icon of the grid's action tile, or 0; its position is the item's index. */
    private static int tile(GridView grid, String action) {
        // Scans items by type and action name; a result of 0 means no such action tile is present.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof ChatRoomAction a && a.action().equals(action)) {
                return a.resId();
            }
        }
        return 0;
    }

    /**
     * Clicks the first item equal to the given one, passing its index as both position and id.
     */
    private static void click(GridView grid, Object item) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matching uses equals, so a ChatRoomAction must carry the tile's current icon; if
            // nothing matches, the method returns without clicking.
            if (grid.getAdapter().getItem(i).equals(item)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void conferenceCallersShowAndAreMuted() throws Exception {
        // alice chairs the room
        WebAgent.getInstance(mCtx).cleanConnection();
        // Logging in again after cleanConnection replaces the first session with the peer
        // account's.
        StandIn.login(mCtx, "alice", "alice123");
        ChatRoomActivity activity = openChat("9001@conference");
        activity.findViewById(R.id.actionBtn).performClick();
        GridView grid = activity.findViewById(R.id.gridview_participants);
        // carol's desk phone dials the room (meet-me prefix 8, room 9001), in the SIP stand-in's line protocol
        PrintWriter carol = new PrintWriter(new Socket("localhost", mServer.getSipRegistrar().getPort()).getOutputStream(), true);
        carol.println("REGISTER 203 sip203");
        carol.println("INVITE 0 c1 89001 audio");
        // Once the caller joins, the all-mute tile appears with its allmuteoff icon.
        assertTrue(StandIn.waitFor(() -> tile(grid, ChatRoomItemAdapter.ACTION_ALLMUTE) == R.drawable.allmuteoff, 5000));

        // Clicking it switches all callers to muted, and the icon turns to allmuteon.
        click(grid, new ChatRoomAction(ChatRoomItemAdapter.ACTION_ALLMUTE, R.drawable.allmuteoff));
        assertTrue(StandIn.waitFor(() -> tile(grid, ChatRoomItemAdapter.ACTION_ALLMUTE) == R.drawable.allmuteon, 5000));

        // in mute mode carol's tile unmutes her alone
        click(grid, new ChatRoomAction(ChatRoomItemAdapter.ACTION_MUTE, R.drawable.voiceset));
        // Picks the tile whose member is in the meet-me call; if several match, the last one wins.
        ChatRoomMember member = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof ChatRoomMember m && m.isMeetmeOn()) {
                member = m;
            }
        }
        assertEquals("Carol Lin", member.getTitle());
        // After all-mute, the caller's tile shows the muted icon.
        assertEquals(R.drawable.muteon, member.getActionResId());
        click(grid, member);
        // Clicking her tile must unmute the first user returned by getMeetMeUsers(1) and switch
        // the mute tile to voiceset_on.
        assertTrue(StandIn.waitFor(() -> !MeetmeManager.getMeetMeUsers(1).get(0).isMuted()
                && tile(grid, ChatRoomItemAdapter.ACTION_MUTE) == R.drawable.voiceset_on, 5000));
    }

    /** The framework's TabHost and TabSpec, in place of Robolectric's shadows that keep tabs out of the TabWidget. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Has no methods of its own, like RealTabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The tab shadows are swapped for this test only.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void readUnreadScreenListsWhoReadAfterThePeerReads() throws Exception {
        String roomJid = aliceMakesRoom();
        ChatRoomActivity activity = openChat(roomJid);
        send(activity, "minutes attached");
        // The frame's id is the chat event id that the peer then marks as read.
        long eventId = mAlice.next("ChatEvent").getJSONObject("data").getLong("id");

        // Event ids go as one string, here a single id.
        mAlice.send("chat.makeChatEventRead", new JSONObject().put("chatEventIds", String.valueOf(eventId)));
        // Waits for the read count to show and the stored reader count to reach 1.
        assertTrue(StandIn.waitFor(() -> lastRow(activity) != null
                && lastRow(activity).findViewById(R.id.txtReadCount).getVisibility() == View.VISIBLE
                && UCDBMessage.findRoomMsgs(mCtx, roomJid).get(0).getReaderCount() == 1, 5000));
        // Tapping the read count starts the read/unread screen, which is built from the intent the
        // room started.
        lastRow(activity).findViewById(R.id.txtReadCount).performClick();
        MsgReadUnreadInformationActivity info = Robolectric.buildActivity(MsgReadUnreadInformationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // the screen asks the server for the read times and shows alice as read, carol as unread
        TabWidget tabs = info.findViewById(android.R.id.tabs);
        // The read list fills after a server reply, so the test waits for one entry with a
        // positive read time.
        assertTrue(StandIn.waitFor(() -> info.getReadList().size() == 1 && info.getReadList().get(0).getReadTimestamp() > 0, 5000));
        // Tab titles carry the size of each list: one reader and one member still unread.
        assertEquals("Read (1)", ((TextView) tabs.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("Unread (1)", ((TextView) tabs.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
        ListView readers = info.findViewById(R.id.listView);
        // Reads the first reader row through getView, without laying out the list.
        View row = readers.getAdapter().getView(0, null, readers);
        assertEquals("Alice Wang", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // The unread entry is the third member, jid 1003@employee.
        assertEquals("1003@employee", info.getUnreadList().get(0).getJid());
    }
}
