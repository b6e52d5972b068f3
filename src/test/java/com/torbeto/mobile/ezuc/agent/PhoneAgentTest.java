/*
 * Drives PhoneAgent against a SipRegistrar that accepts extension 201. The test class subscribes
 * to EventBus and turns each phone event into a short string in mEvents, so each test can assert
 * the order in which the agent reports changes. await runs the main looper until a condition
 * holds, because the agent delivers its results there. register and talk take a line to a
 * registered or in-call state before the checks start, and teardown resets the agent and the
 * database singleton so each test starts fresh.
 */
package com.torbeto.mobile.ezuc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneHoldEvent;
import com.torbeto.mobile.ezuc.event.PhoneMuteEvent;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.SipRegistrar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** PhoneAgent as the screens use it, over the SIP stand-in and its registrar. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAgentTest {
    private Context mCtx;
    /**
     * Created anew for each test and closed in stop.
     */
    private SipRegistrar mRegistrar;
    private PhoneAgent mAgent;
    /**
     * Holds each received event as a string, in the order the events arrived.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void startRegistrar() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        // Port 0 is given, and the registrar's real port is read back with getPort when the SIP
        // settings are saved.
        mRegistrar = new SipRegistrar(0, Map.of("201", "secret"));
        PreferencesUtil.setSipPhoneInfo(mCtx, "201", "secret", "127.0.0.1", "", String.valueOf(mRegistrar.getPort()), "5061", null);
        mAgent = PhoneAgent.getInstance(mCtx);
        // Registering makes the onMessage methods below receive events from EventBus.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        // Resets the agent singleton so the next test's getInstance builds a fresh one.
        PhoneAgent.stopInstance();
        mRegistrar.close();
        UCDBHelper.getInstance(mCtx).close();
        Field instance = UCDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears UCDBHelper's static instance after closing it, so the next test gets a helper for
        // its own application rather than the closed one.
        instance.set(null, null);
    }

    @Subscribe
    public void onMessage(PhoneStateChangedEvent event) {
        // Reads the line's state as it is when the event arrives, giving entries such as
        // "0:INCALL".
        mEvents.add(event.getLine() + ":" + mAgent.getCallLine(event.getLine()).getState());
    }

    @Subscribe
    public void onMessage(PhoneHoldEvent event) {
        mEvents.add("hold " + event.getLine());
    }

    @Subscribe
    public void onMessage(PhoneMuteEvent event) {
        mEvents.add("mute " + event.isMute());
    }

    @Test
    public void dialRingsThenTalks() {
        register();
        assertTrue(mAgent.dial(0, target("301"), false));
        // The line shows OUTGOING_CALL as soon as dial returns, before the looper runs.
        assertEquals(CallState.OUTGOING_CALL, line0().getState());
        await(() -> line0().getState() == CallState.INCALL);
        assertEquals(List.of("0:OUTGOING_CALL", "0:INCALL"), mEvents);
        // The call start time is set once the call is talking.
        assertTrue(line0().getLineInfo().getCallerStartTime() > 0);
    }

    @Test
    public void holdMuteAndHangUpChangeTheLine() {
        talk();
        assertTrue(mAgent.toggleHold());
        await(() -> line0().getState() == CallState.HOLD);
        assertTrue(mAgent.toggleHold());
        await(() -> line0().getState() == CallState.INCALL);
        assertTrue(mAgent.toggleMute());
        assertTrue(line0().isMute());
        assertTrue(mAgent.hangupCall());
        await(() -> line0().getState() == CallState.IDLE);
        assertNull(line0().getLineInfo());
        assertFalse(line0().isMute());
        // The hold event comes before the matching state change, mute posts an event of its own,
        // and hang-up ends with IDLE, having cleared the line info and mute.
        assertEquals(List.of("hold 0", "0:HOLD", "0:INCALL", "mute true", "0:IDLE"), mEvents);
    }

    @Test
    public void recordingNeedsTheLicence() throws Exception {
        talk();
        // Recording is refused while no licence has been saved.
        assertFalse(mAgent.toggleRecording());
        PreferencesUtil.saveLicenceInfo(mCtx, new JSONObject("{\"license\":{\"recording\":true}}"));
        assertTrue(mAgent.toggleRecording());
        assertTrue(line0().isRecordingFlag());
    }

    @Test
    public void ringingCallFromAnEmployeeIsAnswered() throws Exception {
        ContactManager.updateEmployeeList(mCtx, new JSONArray(
                "[{\"id\":1,\"jid\":\"1@employee\",\"name\":\"David\",\"extList\":[\"A_1001\"]}]"), null, 100L);
        register();
        assertTrue(mRegistrar.ring("201", "1001", "Desk", false));
        await(() -> mAgent.getCurrentCallLine().getState() == CallState.INCOMING_CALL);
        PhoneLineInfo lineInfo = line0().getLineInfo();
        assertTrue(lineInfo.isIncomingCall());
        assertEquals("1@employee", lineInfo.getJid());
        mAgent.answerCurrentCall(false);
        // Answering switches the line to INCALL without any looper run.
        assertEquals(CallState.INCALL, line0().getState());
    }

    @Test
    public void dialWhileNotRegisteredWaitsForTheScreensTimeout() {
        assertTrue(mAgent.dial(0, target("301"), false));
        shadowOf(Looper.getMainLooper()).idle();
        // Without registration the line stays IDLE but keeps its line info until timeoutCleanUp
        // clears it, and no event is posted.
        assertEquals(CallState.IDLE, line0().getState());
        assertNotNull(line0().getLineInfo());
        mAgent.timeoutCleanUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(line0().getLineInfo());
        assertTrue(mEvents.isEmpty());
    }

    private CallLine line0() {
        return mAgent.getCallLine(0);
    }

    private static PhoneLineInfo target(String number) {
        PhoneLineInfo lineInfo = new PhoneLineInfo();
        lineInfo.setType(PhoneLineInfo.LineInfoType.TRUNK);
        lineInfo.setNumber(number);
        return lineInfo;
    }

    private void register() {
        EventBus.getDefault().post(new EventBusMessage(4001, "test"));
        // Blocks, through the looping await, until PhoneAgent.isRegistered reaches 2.
        await(() -> PhoneAgent.isRegistered == 2);
    }

    private void talk() {
        register();
        mAgent.dial(0, target("301"), false);
        await(() -> line0().getState() == CallState.INCALL);
        // Events from the setup call are removed, so each test only asserts its own.
        mEvents.clear();
    }

    /** Runs the main looper until the condition holds, for up to 5 s. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling before every check delivers whatever the agent has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only after 5 s with the condition still false.
        fail("timed out");
    }
}
