/*
 * Drives the advanced settings pages end to end under Robolectric and checks each toggle through
 * the readers the rest of the app uses (UserDatabaseManager, PreferencesUtil, UserDatabase,
 * CommonUtil), not through the page's own views. setUp starts the StandIn server and logs alice in
 * before any test runs, because open builds MainActivity on the "more" tab and follows its rows to
 * a page. pick acts on whichever dialog was shown last, so it must come right after the click that
 * opens a chooser. tearDown stops the extra office server only in the test that created one, then
 * stops the main server.
 */
package com.torbeto.mobile.ezuc.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.MainService;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferenceConsts;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The advanced settings pages as the "more" tab's settings page opens them, with alice logged in
 * on the stand-in server: each toggle is stored where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    private Context mCtx;
    private StandInServer mServer;
    /** The office address (localhost:8443), where a test needs the app's office probe to answer. */
    private StandInServer mOffice;

    @Before
    public void setUp() throws Exception {
        // The application context is shared by the server start, the login and every stored-value
        // check, so all of them see the same preferences and database.
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "alice", "alice123");
    }

    @After
    public void tearDown() throws Exception {
        // JUnit builds a new instance for each test, so mOffice is null everywhere except in the
        // test that assigns it; without this check every other test would fail in tearDown.
        if (mOffice != null) {
            mOffice.stop();
        }
        StandIn.stop(mCtx, mServer);
    }

    /** Opens the page through the profile's settings row and the settings page's row. */
    private AdvanceSettingsActivity open(int row) {
        // The tab extra is the string "3", not an int. setup() runs create, start and resume, so
        // the profile panel's rows exist before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "3")).setup().get();
        ViewGroup settingRows = main.findViewById(R.id.panel_setting);
        // The first child of panel_setting is the row that shows the settings page, and the row
        // passed in lives on that page.
        settingRows.getChildAt(0).performClick();
        // Runs whatever the click posted to the main looper, so the settings page is in place
        // before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        // Only an activity started for a result is returned here. A row that used plain
        // startActivity would give null, and reading .intent would then throw.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Building the page from the captured intent passes it the same extras the app would.
        return Robolectric.buildActivity(AdvanceSettingsActivity.class, intent).setup().get();
    }

    /**
     * Assumes the latest dialog's content holds a ListView as its first child, with string items
     * equal to the labels, such as "1280x720". Every matching item is clicked. With no match
     * nothing is clicked, and only the test's later asserts show it.
     */
    private static void pick(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.dialogutil_content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(list.getAdapter().getItem(i))) {
                // The item click is sent with a null view, and position and id are both i.
                list.performItemClick(null, i, i);
            }
        }
        // Lets the handling of the pick, such as storing the value and closing the dialog, finish
        // before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the OP_WRITE_SETTINGS app-op for this app's uid and package. The video page decides
     * from this mode whether to store a change or ask for access first.
     */
    private void setWriteSettings(int mode) {
        shadowOf(mCtx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                mCtx.getPackageName(), mode);
    }

    @Test
    public void callTogglesFlipWhatTheCallScreensRead() {
        // Each click flips one setting once, so the asserts below also pin the defaults: ring
        // vibration and the proximity sensor start on, conference automute and auto speaker start
        // off.
        AdvanceSettingsActivity activity = open(R.id.setting_call);
        activity.findViewById(R.id.setting_incoming_vibrate).performClick();
        activity.findViewById(R.id.setting_psensor_lockscreen).performClick();
        activity.findViewById(R.id.setting_conf_automute).performClick();
        activity.findViewById(R.id.setting_auto_speaker_on).performClick();

        assertFalse(UserDatabaseManager.isRingVibrationOn(mCtx));
        assertFalse(PreferencesUtil.isEnablePsensor(mCtx));
        assertTrue(PreferencesUtil.isConfAutomute(mCtx));
        assertTrue(PreferencesUtil.isAutoHandsfree(mCtx));

        // A second click turns automute back off, which shows the row flips the value rather than
        // only setting it.
        activity.findViewById(R.id.setting_conf_automute).performClick();
        assertFalse(PreferencesUtil.isConfAutomute(mCtx));
    }

    @Test
    public void videoSettingsAskForWriteAccessAndStoreTheChosenResolutions() {
        AdvanceSettingsActivity activity = open(R.id.setting_video);
        // Access is refused before the click, so the auto light-up toggle stores nothing and opens
        // the system's write-settings screen instead.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.setting_video_autolightup).performClick();
        assertFalse(UserDatabaseManager.isAutoLightUpOn(mCtx));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        // Access is granted before the result comes back. Although the result is RESULT_CANCELED,
        // the page then stores the toggle, so it checks the permission again instead of trusting
        // the result code.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(UserDatabaseManager.isAutoLightUpOn(mCtx));

        activity.findViewById(R.id.setting_video_encoding).performClick();
        // The encoding choice is stored as a size whose width (1280) is read back, and its summary
        // shows the label with spaces, "1280 x 720".
        pick("1280x720");
        activity.findViewById(R.id.setting_video_decoding).performClick();
        // The decoding choice is stored as the label text itself, "1080".
        pick("1080");

        assertEquals(1280, PreferenceConsts.getEncodingSize(mCtx).getWidth());
        assertEquals("1080", UserDatabase.getInstance(mCtx).getVideoDecodingResolution("2500"));
        assertEquals("1280 x 720", ((TextView) activity.findViewById(R.id.setting_video_encoding_summary)).getText().toString());
    }

    @Test
    public void systemTogglesReachMainServiceAndTheServerAddress() throws Exception {
        // Creating MainService already puts it in the foreground. That is asserted first, so the
        // later isForegroundStopped check can only come from the toggle.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        AdvanceSettingsActivity activity = open(R.id.setting_system);

        // Turning this toggle off takes the running service out of the foreground.
        activity.findViewById(R.id.setting_foreground).performClick();
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // in the office the toggle switches between the office address and the external one; the
        // office answers, so the probe of each login the toggle starts finds the app in the office
        mOffice = new StandInServer(8443, 0);
        mOffice.start();
        // With IN_OFFICE set, the address depends on the force-external toggle: the first click
        // moves away from the address captured here, and the second click returns to it.
        PreferencesUtil.putBoolean(mCtx, "IN_OFFICE", true);
        String address = CommonUtil.getHttpsIpPort(mCtx);
        activity.findViewById(R.id.setting_force_external_ip).performClick();
        assertNotEquals(address, CommonUtil.getHttpsIpPort(mCtx));
        activity.findViewById(R.id.setting_force_external_ip).performClick();
        assertEquals(address, CommonUtil.getHttpsIpPort(mCtx));
        // Destroys the service created at the start so it does not outlive the test.
        service.destroy();
    }

    @Test
    public void forcingTheExternalAddressLinksAndRegistersAgain() {
        // the service starts the phone agent after the first login, whose SIP start went unheard
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // The session id from the setUp login. The wait below needs a different one, which proves
        // that a new login took place.
        String session = PreferencesUtil.getString(mCtx, "LOGIN_SESSION_ID", "");
        // switched on, so that the new link is made here and not to whatever answers on port 8443
        PreferencesUtil.setForceExternalIP(mCtx, 0);
        AdvanceSettingsActivity activity = open(R.id.setting_system);
        activity.findViewById(R.id.setting_force_external_ip).performClick();
        // All three conditions must hold at once within the wait: the web side is logged in,
        // PhoneAgent.isRegistered is 2, and LOGIN_SESSION_ID has changed.
        assertTrue(StandIn.waitFor(() -> WebAgent.isLogin && PhoneAgent.isRegistered == 2
                && !session.equals(PreferencesUtil.getString(mCtx, "LOGIN_SESSION_ID", "")), 10000));
        service.destroy();
    }
}
