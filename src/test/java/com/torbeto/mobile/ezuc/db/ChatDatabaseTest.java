/*
 * Checks UCDBMessage and UCDBRemoteMark directly under Robolectric, with no server. Messages are
 * written through store, then unread and mention counts, a voicemail lookup and the queue of
 * remote marks are read back, including how reading a room changes them.
 */
package com.torbeto.mobile.ezuc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {
    /**
     * Set as the user jid, so messages from this jid count as the user's own.
     */
    private static final String ME = "1@employee";
    private static final String PEER = "2@employee";

    /**
     * Server time equals the event id, so later events are also later messages.
     */
    private static void store(Context ctx, String room, String from, long eventId, boolean hasMe) {
        Message msg = new Message();
        msg.setChatRoomJid(room);
        msg.setFromJid(from);
        msg.setChatEventId(eventId);
        msg.setHasMe(hasMe);
        msg.setServerTime(eventId);
        UCDBMessage.addMessage(ctx, msg);
    }

    @Test
    public void unreadAndMentionCountsFollowStoredAndReadMessages() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The counts below take the user jid from preferences as well as from the argument.
        PreferencesUtil.setUserJid(ctx, ME);
        // Messages 101 and 102 come from the peer, and 102 mentions the user; 103 is the user's
        // own.
        String room = "7@chatroom";
        Set<String> rooms = Collections.singleton(room);
        store(ctx, room, PEER, 101, false);
        store(ctx, room, PEER, 102, true);
        store(ctx, room, ME, 103, true);

        // The user's own message counts for neither.
        assertEquals(Integer.valueOf(2), UCDBMessage.countNotReadMsgForAllRooms(ctx, rooms, ME).get(room));
        assertEquals(Integer.valueOf(1), UCDBMessage.hasMeCountForAllRooms(ctx, rooms, ME).get(room));

        // Reading the room removes its key from both maps rather than leaving a count of 0.
        ChatRoomManager.markRoomMsgAsRead(ctx, room);
        assertFalse(UCDBMessage.countNotReadMsgForAllRooms(ctx, rooms, ME).containsKey(room));
        assertFalse(UCDBMessage.hasMeCountForAllRooms(ctx, rooms, ME).containsKey(room));
        // Reading queued a chat read mark for each message read.
        assertTrue(UCDBRemoteMark.getRemoteMarks(ctx, 3).containsAll(Arrays.asList("101", "102")));

        // A mention arriving after the read counts 1, so only unread mentions are counted.
        store(ctx, room, PEER, 104, true);
        assertEquals(Integer.valueOf(1), UCDBMessage.hasMeCountForAllRooms(ctx, rooms, ME).get(room));
    }

    @Test
    public void voicemailMessageIsFoundByItsWholeVoiceItemId() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Two type-12 messages whose props hold messageId 12 and 123.
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            Message msg = new Message();
            msg.setMsgType(12);
            msg.setProps("{\"messageId\":" + (i == 0 ? "12}" : "123}"));
            ids[i] = UCDBMessage.addMessage(ctx, msg);
        }
        // Only the first one matches 12, so the lookup compares whole ids and not prefixes.
        assertEquals(Collections.singletonList(ids[0]), UCDBMessage.findVoiceMsgIds(ctx, false, 12));
    }

    @Test
    public void remoteMarkIsQueuedUntilRemoved() {
        Context ctx = RuntimeEnvironment.getApplication();
        UCDBRemoteMark.addRemoteMark(ctx, 6, "9@chatroom");
        // Adding the same mark twice keeps one entry, and marks of different types stay apart.
        UCDBRemoteMark.addRemoteMark(ctx, 6, "9@chatroom");
        UCDBRemoteMark.addRemoteMark(ctx, 4, 55L);
        assertEquals(Collections.singletonList("9@chatroom"), UCDBRemoteMark.getRemoteMarks(ctx, 6));
        // The long value 55 comes back as the string "55".
        assertEquals(Collections.singletonList("55"), UCDBRemoteMark.getRemoteMarks(ctx, 4));

        // Deleting removes only the mark of that type and value; the type-4 mark stays.
        UCDBRemoteMark.deleteRemoteMark(ctx, 6, "9@chatroom");
        assertTrue(UCDBRemoteMark.getRemoteMarks(ctx, 6).isEmpty());
        assertEquals(Collections.singletonList("55"), UCDBRemoteMark.getRemoteMarks(ctx, 4));
    }
}
