/*
 * Runs WebAgent logins and server messages against the StandInServer that StandIn starts. Login
 * results are read straight from WebAgent.isLogin, failures come in as WebLoginFailedEvent through
 * EventBus into mFailures, and later effects such as stored contacts, messages and timestamp
 * cursors are polled with StandIn.waitFor. StandIn.Peer opens a second account's session, which
 * sends requests the app then has to receive.
 */
package com.torbeto.mobile.ezuc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.WebLoginFailedEvent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The server link as the app joins it: WebAgent, WebConnectionListener and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebAgentTest {
    /**
     * Filled by onMessage on whichever thread EventBus delivers on, and read through waitFor.
     */
    private final List<WebLoginFailedEvent> mFailures = new ArrayList<>();
    private Context mCtx;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unsubscribes before the server stops, so no failure event from the shutdown reaches this
        // instance.
        EventBus.getDefault().unregister(this);
        StandIn.stop(mCtx, mServer);
    }

    @Subscribe
    public void onMessage(WebLoginFailedEvent event) {
        mFailures.add(event);
    }

    @Test
    public void rightPasswordLogsInAndStoresTheEmployees() {
        StandIn.login(mCtx, "bob", "bob123");

        // isLogin is checked with no wait, so the login outcome is set by the time StandIn.login
        // returns; the employee list only arrives later.
        assertTrue(WebAgent.isLogin);
        assertTrue(StandIn.waitFor(() -> ContactManager.getContact(mCtx, "1001@employee") != null, 10000));
        LiteContact alice = ContactManager.getContact(mCtx, "1001@employee");
        assertEquals("Alice Wang", alice.getEnglishName());
    }

    @Test
    public void wrongPasswordPostsTheServersReason() {
        StandIn.login(mCtx, "bob", "wrong");

        assertFalse(WebAgent.isLogin);
        // The failure event can arrive after login returns, so the test polls for up to 5 s.
        assertTrue(StandIn.waitFor(() -> !mFailures.isEmpty(), 5000));
        assertNotNull(mFailures.get(0).getResult());
    }

    @Test
    public void chatTextOfAnotherAccountIsStored() throws Exception {
        StandIn.login(mCtx, "bob", "bob123");
        StandIn.Peer alice = new StandIn.Peer("alice", "alice123");

        // alice sends to bob's jid, and the stored message must carry alice's jid 1001@employee as
        // its sender.
        alice.send("chat.sendTextMsg", new JSONObject().put("packetId", "p1").put("receiverJid", "1002@employee")
                .put("content", "hello bob").put("msgType", 0));

        assertTrue(StandIn.waitFor(() -> UCDBMessage.findMsgByPacketId(mCtx, "p1") != null, 5000));
        Message msg = UCDBMessage.findMsgByPacketId(mCtx, "p1");
        assertEquals("hello bob", msg.getContent());
        assertEquals("1001@employee", msg.getFromJid());
    }

    @Test
    public void playedChatEventListMovesItsOwnCursorAndNotTheDeletedContactOne() throws Exception {
        String played = "chat.getPlayedChatEvenIdList.TimeStamp";
        String deleted = "contact.getDeletedContactList.TimeStamp";
        StandIn.login(mCtx, "bob", "bob123");
        // Both cursors are set by the fetches that follow login, and the test waits until each is
        // positive.
        assertTrue(StandIn.waitFor(() -> PreferencesUtil.getTimeStamp(mCtx, played) > 0
                && PreferencesUtil.getTimeStamp(mCtx, deleted) > 0, 10000));
        long deletedCursor = PreferencesUtil.getTimeStamp(mCtx, deleted);
        long playedCursor = PreferencesUtil.getTimeStamp(mCtx, played);

        Thread.sleep(10); // the next reply's time is later than the cursors
        // Asks again only for the played-chat list; only its cursor may advance, while the
        // deleted-contact cursor must keep its value.
        WebAgent.getInstance(mCtx).getPlayedChatEventIdList();

        assertTrue(StandIn.waitFor(() -> PreferencesUtil.getTimeStamp(mCtx, played) > playedCursor, 5000));
        assertEquals(deletedCursor, PreferencesUtil.getTimeStamp(mCtx, deleted));
    }
}
