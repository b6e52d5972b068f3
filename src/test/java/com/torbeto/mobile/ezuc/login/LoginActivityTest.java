/*
 * Drives LoginActivity as the launcher opens it, against a local StandInServer on port 8443. It
 * covers the first-run guide, the enterprise page, the account page and sign-in, and what follows
 * a login: forced logout, the status bar, notifications and version checks. Robolectric starts
 * neither services nor activities by itself. startMainService builds the MainService the screen
 * asked for, and tests read started intents from the shadows. Waits go through waitFor, which
 * advances the main looper's clock while network threads run. tearDown destroys the service and
 * stops the server only when a test set them.
 */
package com.torbeto.mobile.ezuc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbeto.mobile.ezuc.AppProcess;
import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.MainService;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.help.GuideActivity;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The start as the launcher opens it: LoginActivity, its pages and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StandInServer mServer;
    /**
     * Set only by startMainService; tearDown skips it when null.
     */
    private ServiceController<MainService> mService;
    /**
     * Kept so a test can later take the first login screen through pause, stop and destroy.
     */
    private ActivityController<LoginActivity> mLauncher;

    @After
    public void tearDown() throws Exception {
        if (mService != null) {
            mService.destroy();
            // MainService ends the process on any uncaught exception: not the tests that follow
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        if (mServer != null) {
            StandIn.stop(mApp, mServer);
        }
    }

    /** Runs the main looper, its clock too, until the condition holds or 15 s pass. */
    private static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    private static boolean waitFor(BooleanSupplier condition, long ms) {
        // Wall-clock deadline, e.g. 15000 ms from now for the one-argument form.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper clock 100 ms so delayed posts run, then sleeps 20 ms of
            // real time so background threads can post results. An interrupt ends the wait with
            // false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private static Fragment page(LoginActivity activity) {
        // Idling first commits pending fragment transactions, so the fragment in fragementcontent
        // is the current page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragementcontent);
    }

    /** A first run: the start page opens the guide, and its end the enterprise page. */
    private static LoginActivity firstRun() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On a first run the activity starts GuideActivity for a result. Delivering RESULT_OK with
        // no data plays the guide's end, which leads to the enterprise page.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        return activity;
    }

    /** The account page after the stand-in's settings, with the given login filled in. */
    private LoginActivity accountPage(String account, String password) throws Exception {
        // the sign-in asks the enterprise directory again
        mServer = StandIn.start(mApp, 8443);
        mLauncher = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = mLauncher.get();
        startMainService();
        // Waits for both the account page and NetworkService's static online flag before the
        // fields are filled.
        assertTrue(waitFor(() -> page(activity) instanceof FragmentAccount && NetworkService.isStaticOnline()));
        ((EditText) activity.findViewById(R.id.loginId)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    /** Alice signs in on the account page; gives the screen it opens. */
    private Intent signIn() throws Exception {
        LoginActivity activity = accountPage("alice", "alice123");
        activity.findViewById(R.id.sign_in_button).performClick();
        // A successful sign-in finishes LoginActivity. The intent it started last is the screen
        // returned.
        assertTrue(waitFor(activity::isFinishing));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates the MainService that the screen started, as the system does. */
    private void startMainService() {
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // Passes flags 0 and startId 1 to onStartCommand, after create, as the system would.
        mService = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
    }

    /** The text of the dialog shown last, or null. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, the latest was dismissed, or it has no R.id.title view.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void firstRunShowsTheGuideThenTheEnterprisePage() {
        assertTrue(page(firstRun()) instanceof FragmentEnterprise);
    }

    /** A first run that gives the enterprise page demo01, which the stand-in's directory knows. */
    private LoginActivity firstRunWithDemo01() throws Exception {
        mServer = new StandInServer(8443, 0);
        mServer.start();
        LoginActivity activity = firstRun();
        page(activity);
        ((EditText) activity.findViewById(R.id.edit)).setText("demo01");
        activity.findViewById(R.id.btn_ok).performClick();
        return activity;
    }

    /** The login background or logo the account page fetched (FileUtil). */
    private File loginImage(String name) {
        File root = mApp.getExternalFilesDir(null);
        // Falls back to the internal files dir when getExternalFilesDir gives null. length() is 0
        // for a missing file, so polling length() > 0 also covers files not written yet.
        return new File(root != null ? root : mApp.getFilesDir(), name);
    }

    @Test
    public void enterpriseNumberFoundInTheDirectoryOpensTheAccountPage() throws Exception {
        LoginActivity activity = firstRunWithDemo01();

        assertTrue(waitFor(() -> page(activity) instanceof FragmentAccount));
        assertEquals("demo01", ((TextView) activity.findViewById(R.id.enterpriseNo)).getText().toString());
    }

    @Test
    public void firstRunFetchesTheTenantsLoginImages() throws Exception {
        firstRunWithDemo01();

        assertTrue(waitFor(() -> loginImage("login_background").length() > 0 && loginImage("login_logo").length() > 0));
    }

    @Test
    public void accountPageShowsTheFetchedLoginImagesOnTheNextStart() throws Exception {
        accountPage("alice", "alice123");
        // The images are checked on a second LoginActivity, only after getTenantAppBackgroundTime
        // has moved off -1.
        assertTrue(waitFor(() -> PreferencesUtil.getTenantAppBackgroundTime(mApp) != -1L));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(waitFor(() -> page(next) instanceof FragmentAccount));
        Bitmap logo = ((BitmapDrawable) next.findViewById(R.id.appicon).getBackground()).getBitmap();
        Bitmap background = ((BitmapDrawable) next.findViewById(R.id.loginActivityLayout).getBackground()).getBitmap();
        // Widths are compared with bitmaps decoded from the same saved files, so the views must
        // show those files.
        assertEquals(BitmapFactory.decodeFile(loginImage("login_logo").getPath()).getWidth(), logo.getWidth());
        assertEquals(BitmapFactory.decodeFile(loginImage("login_background").getPath()).getWidth(), background.getWidth());
    }

    @Test
    public void loginLinkOnAColdStartSignsInOnceTheNetworkIsUp() throws Exception {
        AppProcess.fresh(mApp);
        mServer = new StandInServer(8443, 0);
        mServer.start();
        // The token is the URL-safe Base64 of enterprise number, account and password, one per
        // line.
        String token = Base64.encodeToString("demo01\nalice\nalice123".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
        Intent link = new Intent(mApp, LoginActivity.class).putExtra("token", token);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        startMainService();

        // Nothing is typed: the link alone must end LoginActivity and start MainActivity once
        // MainService runs.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightLoginOpensTheConversationsWithMainServiceRunning() throws Exception {
        Intent main = signIn();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Sign-in opens MainActivity with the "tab" extra "0" and leaves WebAgent.isLogin set.
        assertEquals("0", main.getStringExtra("tab"));
        assertTrue(WebAgent.isLogin);
    }

    @Test
    public void wrongPasswordKeepsTheAccountPageWithTheServersReason() throws Exception {
        LoginActivity activity = accountPage("alice", "wrong");
        activity.findViewById(R.id.sign_in_button).performClick();

        // The expected text is the app's own string for a failed password. It is looked up before
        // waiting, so the lambda compares fixed text.
        String reason = activity.getString(R.string.login_notice_password_auth_failed);
        assertTrue(waitFor(() -> reason.equals(dialogText())));
        assertTrue(page(activity) instanceof FragmentAccount);
    }

    @Test
    public void blankLoginIdIsRefusedOnThePage() throws Exception {
        LoginActivity activity = accountPage(" ", "alice123");
        activity.findViewById(R.id.sign_in_button).performClick();

        EditText loginId = activity.findViewById(R.id.loginId);
        // A login id of one space is refused with the required-field error set on the field.
        assertEquals(activity.getString(R.string.common_validation_field_required), loginId.getError().toString());
    }

    @Test
    public void loginOfTheSameAccountElsewhereBringsTheLoginPageBackWithItsReason() throws Exception {
        signIn();
        // A second session with alice's login must push this one out. The app then starts
        // LoginActivity, which is read from the application's shadow.
        new StandIn.Peer("alice", "alice123");

        assertTrue(waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null));
        Intent login = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An activity built from that intent must show the force-logout reason in its dialog.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        String reason = activity.getString(R.string.login_notice_force_logout);
        assertTrue(waitFor(() -> reason.equals(dialogText())));
    }

    @Test
    public void stoppedServerShowsAsDisconnectedInTheStatusBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        // Stopping the server under a signed-in MainActivity must bring up the status bar with the
        // disconnected text.
        mServer.stop();

        TextView bar = main.findViewById(R.id.txtMoreStateBar);
        String disconnected = main.getString(R.string.network_notice_ucrm_disconnected);
        assertTrue(waitFor(() -> bar.isShown() && disconnected.contentEquals(bar.getText())));
    }

    @Test
    public void unreadTextsNotificationCarriesTheUnreadCountForTheLauncher() throws Exception {
        signIn();
        // a text that comes during the login's chat history sync is stored from the history, unnotified;
        // the sync ends with the played list
        assertTrue(waitFor(() -> PreferencesUtil.getTimeStamp(mApp, "chat.getPlayedChatEvenIdList.TimeStamp") > 0));
        // The first login screen is paused, stopped and destroyed before bob's text arrives.
        mLauncher.pause().stop().destroy();
        new StandIn.Peer("bob", "bob123").send("chat.sendTextMsg", new JSONObject().put("packetId", "b1")
                .put("receiverJid", "1001@employee").put("content", "hello alice").put("msgType", 0));

        // the unread total: this text, the stand-in's unread bulletin and its unread fax
        ShadowNotificationManager notices = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(waitFor(() -> notices.getAllNotifications().stream()
                .anyMatch(n -> "hello alice".equals(n.extras.getString(Notification.EXTRA_TEXT)) && n.number == 3)));
    }

    @Test
    public void newerAppVersionOfTheServerIsNotifiedOnce() throws Exception {
        signIn();
        // Publishes version 1.1 on the server, so MainService's next check finds a newer app.
        mServer.releaseApp(2, "1.1");
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(manager);

        // MainService asks 10 s after the login, and again after the next login (2001)
        assertTrue(waitFor(() -> notices.getNotification(1004) != null, 15000));
        assertEquals(mApp.getString(R.string.notification_new_version, "1.1"),
                notices.getNotification(1004).extras.getString(Notification.EXTRA_TEXT));
        // After cancelling, event 2001 triggers the check again. assertFalse over 12 s means
        // notice 1004 must not come back for the same version.
        manager.cancel(1004);
        EventBus.getDefault().post(new EventBusMessage(2001));
        assertFalse(waitFor(() -> notices.getNotification(1004) != null, 12000));
    }
}
