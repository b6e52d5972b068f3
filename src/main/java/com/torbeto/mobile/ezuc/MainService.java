package com.torbeto.mobile.ezuc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.app.TaskStackBuilder;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.badge.BadgeUtil;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.chat.emoticon.EmoticonModel;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.event.ChagMsgPlayedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgDeletedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgReadEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgRecallEvent;
import com.torbeto.mobile.ezuc.event.ChatRoomMsgClearEvent;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.NotificationMissCallPopUpEvent;
import com.torbeto.mobile.ezuc.event.NotificationPopUpEvent;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.event.WebLoginFailedEvent;
import com.torbeto.mobile.ezuc.event.WebLogoutDoneEvent;
import com.torbeto.mobile.ezuc.login.LoginActivity;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.manager.task.BadgeUnreadCountTask;
import com.torbeto.mobile.ezuc.manager.task.ChatEventDownloadController;
import com.torbeto.mobile.ezuc.manager.task.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.manager.task.CleanAllTask;
import com.torbeto.mobile.ezuc.manager.task.EventController;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.manager.task.MsgUnreadCountTask;
import com.torbeto.mobile.ezuc.manager.task.PhotoContactCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoEmpCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.manager.task.VerifyVerionCheckTask;
import com.torbeto.mobile.ezuc.notice.NoticeService;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.phone.IncomingCallActionActivity;
import com.torbeto.mobile.ezuc.phone.PhoneActivity;
import com.torbeto.mobile.ezuc.phone.PhoneIncomeActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeyStoreLoader;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PhotoCache;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ScreenUtil;
import com.torbeto.mobile.ezuc.util.VersionCheckUtils;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.ToastUtil;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainService extends Service {
    /**
     * 3 * 1000 * 60 = 180000 ms, or three minutes. This is how long checkAddScreenOffTimer waits
     * before shutdownPhoneServiceTimer runs.
     */
    private static final int SUSPEND_PHONE_TIMEOUT = 3 * 1000 * 60;

    private static final String ACTION_ANSWER_CALL = "com.yourpkg.action.ANSWER_CALL";
    /**
     * The decline PendingIntent carries this action back to onStartCommand, which compares against
     * it to reject the call on the given line.
     */
    private static final String ACTION_DECLINE_CALL = "com.yourpkg.action.DECLINE_CALL";

    private NotificationManager mNotificationManager; // 消息通知的管理器
    /**
     * A partial wake lock taken with a four-hour timeout when a call rings or is dialed.
     * unregisterSensor releases it once every line is idle, on tag 4016, and in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Created and acquired once in onCreate through _acquireWifiLock, then released and cleared in
     * onDestroy.
     */
    private WifiManager.WifiLock mWifiLock;
    private PowerManager mPowerManager;
    private KeyguardManager mKeyguardManager;
    /**
     * The runner for the latest badge count. doCalculateBadgeCount calls onDestroy on the previous
     * runner before it replaces this field, so the service holds at most one badge runner.
     */
    private TaskRunner msgCountTaskRunner;

    /**
     * Same replace-and-destroy pattern as the badge runner, applied to the version check started
     * by VersionCheckTask.
     */
    private TaskRunner mVersionCheckTaskRunner;
    private NoticeService mNoticeService;

    /**
     * A second partial wake lock, separate from the call lock. wakeUpAppForAccurateTimer holds it
     * for at most 60 seconds.
     */
    private PowerManager.WakeLock mInitWakeLock;

    /**
     * True while a charger is plugged in. checkBatteryStatus refreshes it, and both the timer
     * arming and the timer body read it.
     */
    private boolean isPowerOn = false;

    /**
     * Built by initReceiver and registered in onCreate. onDestroy unregisters it and then sets it
     * to null.
     */
    private BroadcastReceiver receiver;

    private IntentFilter filter;

    /**
     * The pending VersionCheckTask scheduled by tag 2001. It is cancelled before a replacement is
     * scheduled and again in onDestroy.
     */
    private ScheduledFuture<?> mVersionCkeckFuture;


    /**
     * Two threads shared by NoticeService and the delayed version check. shutdownScheduler shuts
     * it down in onDestroy, after the pending check is cancelled.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
    /**
     * Set by tag 8100 and consumed by tag 8102, so the "data ready" toast appears only when a
     * download was announced first.
     */
    private boolean downloadDataFlag = false;

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * A background looper for the screen-off timer, so the timer never runs on the main thread.
     * onCreate creates it, and onDestroy removes the timer and then calls quitSafely.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mainServiceHandler = null;

    /**
     * Re-arms the screen-off timer from the current state. It refreshes the charger flag, always
     * drops any pending timer, and posts a new one only when unplugged, screen off and all lines
     * idle. Example: the screen goes off while unplugged and idle, so the timer fires 180000 ms
     * later. If the screen comes on first, the screen-on broadcast calls this again, which removes
     * the timer and does not re-arm it. Because every call removes first, at most one timer is
     * ever pending.
     */
    private void checkAddScreenOffTimer() {
        Context context = getApplicationContext();
        checkBatteryStatus();
        // Removing first means any state change cancels the old deadline, and a new one starts
        // counting from now.
        mainServiceHandler.removeCallbacks(shutdownPhoneServiceTimer);
        Log.i("MainService", "clean timer ...");
        boolean screenOn = ScreenUtil.isScreenOn(context);
        boolean isCallIdle = getPhoneAgent().isCallIdle();
        Log.i("MainService", "checkAddScreenOffTimer isPowerOn:" + isPowerOn + ", screenOn:" + screenOn + ", phoneBusy:" + !isCallIdle);
        if (!isPowerOn && !ScreenUtil.isScreenOn(context) && isCallIdle) {
            Log.i("MainService", "checkAddScreenOffTimer add timer ...");
            mainServiceHandler.removeCallbacks(shutdownPhoneServiceTimer);
            mainServiceHandler.postDelayed(shutdownPhoneServiceTimer, SUSPEND_PHONE_TIMEOUT);
        }
    }

    /**
     * Runs three minutes after arming and checks charger, screen and call state again, because
     * they may have changed while waiting. If all three conditions still hold, it posts tag 4002
     * with "ACTION_SCREEN_OFF" only when the registration state is 2 and the lines are idle. When
     * logged in on the web side, it also switches event requests off.
     */
    private final Runnable shutdownPhoneServiceTimer = () -> {
        Context context = getApplicationContext();
        checkBatteryStatus();
        boolean screenOn = ScreenUtil.isScreenOn(context);
        boolean isCallIdle = getPhoneAgent().isCallIdle();
        Log.i("MainService", "shutdownPhoneServiceTimer isPowerOn:" + isPowerOn + ", screenOn:" + screenOn + ", phoneBusy:" + !isCallIdle);
        if (!isPowerOn && !screenOn && isCallIdle) {
            Log.i("MainService", "shutdownPhoneServiceTimer run ............................");
            if (PhoneAgent.isRegistered == 2) {
                if (getPhoneAgent().isCallIdle()) {
                    EventBus.getDefault().post(new EventBusMessage(4002, "ACTION_SCREEN_OFF"));
                }
            }
            if (WebAgent.isLogin) {
                getWebAgent().switchEventRequestStatus(false);
                // The screen-on branch of the receiver looks for this flag to know the event
                // requests were paused here and must be switched back on.
                WebAgent.isStatusOff = true;
            }
        } else {
            Log.i("MainService", "shutdownPhoneServiceTimer skip ............................");
        }
    };


    /**
     * Handles the Bundle returned by the version check. If it matches the installed version code,
     * it clears the stored version data, cancels notification 1004 and posts tag 2006. Otherwise a
     * newly seen code is stored with the current time and tag 2006 is posted, but the notification
     * is shown only if the previous notice was more than a day ago. Example: stored code 50,
     * bundle 52, last notice 30 hours ago, so it stores 52 and notifies. A later result of 52
     * equals the stored code and changes nothing.
     */
    public void onCheckCompleted(Object result) {
        if (result instanceof Bundle) {
            try {
                Context context = getApplicationContext();
                Bundle bundle = (Bundle) result;
                if (VersionCheckUtils.isSameVersion(bundle, VersionCheckUtils.getVersionInfo(context).getVersionCode())) {
                    PreferencesUtil.cleanLastVersionData(context);
                    mNotificationManager.cancel(1004); // 取消通知
                    EventBus.getDefault().post(new EventBusMessage(2006));
                } else {

                    int lastVersionCode = PreferencesUtil.getLastVersionCode(context);
                    // When the bundle has no versionCode, the stored code is used as the default,
                    // so the inequality below is false and nothing is stored or posted.
                    int newVersionCode = bundle.getInt("versionCode", lastVersionCode);
                    String newVersionName = bundle.getString("versionName");
                    // This is read before setLastVersionCode writes the current time, so the day
                    // check below compares against the previous notice and not the one just
                    // stored.
                    long lastVersionNoticeTime = PreferencesUtil.getLastVersionNoticeTime(context);
                    // 24 * 60 * 60 * 1000 = 86400000 ms, one day between new-version
                    // notifications.
                    long idleTime = 24 * 60 * 60 * 1000;

                    if (lastVersionCode != newVersionCode) {
                        PreferencesUtil.setLastVersionCode(this, newVersionCode, System.currentTimeMillis(), newVersionName);
                        EventBus.getDefault().post(new EventBusMessage(2006));

                        if ((System.currentTimeMillis() - lastVersionNoticeTime) > idleTime) {
                            mNoticeService.setNewVersionNotification(context, bundle);
                            return;
                        }
                    }
                }

            } catch (Throwable e) {
                // Errors are only logged, so a malformed bundle leaves the stored version data as
                // it was.
                Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Sets up the service in an order that matters. The handler thread must exist before anything
     * can arm the timer, and the NotificationManager before createNotificationChannel uses it.
     * EventBus registration comes before preparingInstance, so messages posted while the
     * singletons start can reach this service. The receiver is registered only after initReceiver
     * has built it. Everything sits in one try block, so a failure skips the remaining steps but
     * leaves the service running.
     */
    @Override
    public void onCreate() {
        Log.i(getClass().getSimpleName(), "MainService.onCreate()");
        try {
            final Context context = getApplicationContext();
            final String oldKey = PreferencesUtil.getFirebaseRegKey(context);
            Log.i("Firebase", "current token: " + oldKey);
            // A Firebase token is fetched only when none is stored. The result arrives
            // asynchronously, so the stored key can still be blank right after onCreate returns.
            if (StringUtils.isBlank(oldKey)) {
                FirebaseInstallations.getInstance().getToken(true).addOnSuccessListener(result -> {
                    String newToken = result.getToken();
                    PreferencesUtil.setFirebaseRegKey(context, newToken);
                    Log.i("Firebase", "fetch token: " + newToken);
                });
            }

            // Replaces the default handler for every thread. Any uncaught exception is logged and
            // then ends the whole process.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Log.e(getClass().getSimpleName(), "main service ==>>" + e.getLocalizedMessage(), e);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            });

            mHandlerThread = new HandlerThread("torbeto_main_service");
            mHandlerThread.start();
            // Binding the Handler to the background looper makes the posted timer runnable execute
            // on that thread.
            mainServiceHandler = new Handler(mHandlerThread.getLooper());
            mNoticeService = new NoticeService(executorService);

            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Two separate partial locks, so releasing the call lock never cuts short the
            // 60-second wake window, and the reverse.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EZUC:MainServiceFulllock");
            mInitWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EZUC:MainServiceWakelock");
            mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel();
            EventBus.getDefault().register(this);

            preparingInstance(context);

            // Startup cleanup: stored conference contacts are deleted, and chat messages still
            // marked as sending are switched to error.
            UCDBContact.deleteConfContacts(context);
            ChatRoomManager.markSendinMsgAsError(context);
            // Clears the stored version data, so the first version check after startup compares
            // from scratch.
            PreferencesUtil.cleanLastVersionData(context);
            _acquireWifiLock();
            serviceBackgroundSettingCheck();
            initReceiver();
            this.registerReceiver(receiver, filter);
            // Seeds isPowerOn before any screen or power broadcast arrives.
            checkBatteryStatus();
            Log.d(getClass().getSimpleName(), "MainService.onCreate() done!");
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Creates the app-wide singletons, with the database helper first. It is static, so callers
     * without a service instance can prepare them too. NetworkService is also told to evaluate the
     * current network straight away.
     */
    public static void preparingInstance(Context context) {
        Log.i("MainService", "MainService ... preparing instance now ...");
        UCDBHelper.getInstance(context);
        PhoneAgent.getInstance(context);
        WebAgent.getInstance(context);
        ConnectionAgent.getInstance(context);
        EmoticonModel.getInstance(context);
        NetworkService.getInstance(context).onNetworkChanged();
        ChatEventDownloadController.getInstance(context);
        EventController.getInstance(context);
        FetchEmpTaskController.getInstance(context);
        PhotoContactCheckController.getInstance(context);
        PhotoEmpCheckController.getInstance(context);
        PhotoTaskController.getInstance(context);
        ChatMsgQueueController.getInstance(context);
        KeyStoreLoader.getInstance(context);
    }

    /**
     * Handles two kinds of start: a screenOn extra takes the 60-second wake lock, and the decline
     * action rejects the call and removes its notification. START_NOT_STICKY tells the system not
     * to recreate the service after killing the process unless starts are still pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(getClass().getSimpleName(), "onStartCommand ............................... START_NOT_STICKY");
        if (intent != null) {
            boolean screenOn = intent.getBooleanExtra("screenOn", false);
            if (screenOn) {
                Log.i(getClass().getSimpleName(), "onStartCommand screenOn .....");
                wakeUpAppForAccurateTimer();
            }
        }

        if (intent != null) {
            String action = intent.getAction();
            int line = intent.getIntExtra("line", -1);
            if (ACTION_DECLINE_CALL.equals(action)) {
                handleDeclineCall(line);
                cancelIncomingNotification(line);

            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Cancels notification 1004 and, from API 26 onward, creates every channel this app posts to.
     * Chat, bulletin, remind, fax and incoming call use high importance, new version uses default,
     * and service and media state use low. Creating a channel whose id already exists does not
     * change its sound or vibration, so the silent incoming-call channel has its own id and the
     * two older ids are deleted.
     */
    private void createNotificationChannel() {
        mNotificationManager.cancel(1004); // 取消版本的通告
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.notice.chatunread", getString(R.string.notification_channel_chatunread), importance);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
            NotificationChannel bulletinChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.notice.bulletinunread", getString(R.string.notification_channel_bulletinunread), importance);
            bulletinChannel.setShowBadge(true);
            bulletinChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(bulletinChannel);
            NotificationChannel remindChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.notice.remind", getString(R.string.notification_channel_remind), importance);
            remindChannel.setShowBadge(true);
            remindChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(remindChannel);
            NotificationChannel faxChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.noticeChannel.faxunread", getString(R.string.notification_channel_faxunread), importance);
            faxChannel.setShowBadge(true);
            faxChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(faxChannel);
            NotificationChannel versionChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.notice.newversion", getString(R.string.notification_channel_newversion), NotificationManager.IMPORTANCE_DEFAULT);
            versionChannel.setShowBadge(true);
            versionChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(versionChannel);
            // no sound, no vibration: PhoneAgent rings and vibrates as the call settings say.
            NotificationChannel callInChannel = new NotificationChannel("com.torbeto.mobile.ezuc.noticeChannel.incomingcall_v3", getString(R.string.notification_channel_incoming_call), importance);
            callInChannel.setShowBadge(false);
            callInChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            callInChannel.setSound(null, null);
            callInChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(callInChannel);
            // remove old channel.
            mNotificationManager.deleteNotificationChannel("com.torbeto.mobile.ezuc.noticeChannel.incomingcall");
            // remove old version.
            mNotificationManager.deleteNotificationChannel("com.torbeto.mobile.ezuc.noticeChannel.incomingcall_v2");

            // mainStartForeground posts the persistent service notification on this channel.
            NotificationChannel serviceChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.notice.service", getString(R.string.notification_channel_newservice), NotificationManager.IMPORTANCE_LOW);
            serviceChannel.setShowBadge(false);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(serviceChannel);
            // The ongoing call notifications built by setPhoneNotificationStateNormal and
            // setPhoneNotificationStateMeetme use this channel.
            NotificationChannel mediaChannel = new NotificationChannel("com.torbeto.mobileapp.ezphone.noticeChannel.mediastate", getString(R.string.notification_channel_mediastate), NotificationManager.IMPORTANCE_LOW);
            mediaChannel.setShowBadge(false);
            mediaChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mediaChannel);
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent. Passing a null receiver returns the last
     * broadcast without registering anything.
     */
    private void checkBatteryStatus() {
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No sticky battery broadcast available
        if (batteryStatus == null) return;
        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Powered only when plugged in
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 on battery and a positive plug type when a charger is attached. A
        // missing extra gives -1, which also counts as unplugged. When no sticky intent exists,
        // the earlier return keeps the previous isPowerOn value.
        isPowerOn = chargePlug > 0;
    }

    /**
     * Opens the login screen from service context, which requires FLAG_ACTIVITY_NEW_TASK.
     * REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking another one.
     * The logout reason is always passed, and returnInfo only when it is not blank.
     */
    private void gotoLoginPage(int reason, String returnInfo) {
        Intent login = null;
        Log.d(this.getClass().getSimpleName(), "GotoLoginPage from MainService");
        login = new Intent(this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (StringUtils.isNotBlank(returnInfo)) {
            login.putExtra("returnInfo", returnInfo);
        }
        login.putExtra("LOGOUTREASON", reason);

        startActivity(login);
    }

    /**
     * Builds the receiver and its filter; onCreate registers them. Most system broadcasts are
     * forwarded as EventBus tags 900–906. Screen and power changes also re-evaluate the screen-off
     * timer, and a locale change makes the web agent reload its locale-dependent data. Each
     * broadcast is handled inside its own try block, so one failing broadcast does not stop later
     * ones.
     */
    protected void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    final String action = intent.getAction();

                    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                        WebAgent.getInstance(context).changeLocale();
                        WebAgent.getInstance(context).getCompanyName();
                        getWebAgent().getLanguageList();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        Log.i("MainService", "Screen on ...");
                        // if phone screen on add a delay to close or start the phone service or event service.
                        checkAddScreenOffTimer();

                        // Only undoes a pause made by shutdownPhoneServiceTimer: event requests
                        // are switched on again and both status lists are queried afresh.
                        if (WebAgent.isLogin) {
                            if (WebAgent.isStatusOff) {
                                WebAgent.getInstance(context).switchEventRequestStatus(true);
                                WebAgent.isStatusOff = false;
                                WebAgent.getInstance(context).queryPhoneEmpStatusList();
                                WebAgent.getInstance(context).queryPhoneLocStatusList();
                            }
                        }
                        EventBus.getDefault().post(new EventBusMessage(905));

                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        Log.i("MainService", "Screen off ...");
                        // if phone screen off add a delay to close or start the phone service or event service.
                        checkAddScreenOffTimer();
                        EventBus.getDefault().post(new EventBusMessage(906));
                    } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        Log.i("MainService", "Power connected ...");
                        checkAddScreenOffTimer();
                    } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                        Log.i("MainService", "Power disconnected ...");
                        checkAddScreenOffTimer();
                    } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                        EventBus.getDefault().post(new EventBusMessage(900));
                    } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                        // The headset state defaults to -1 when the extra is missing and is passed
                        // on boxed.
                        int state = intent.getIntExtra("state", -1);
                        EventBus.getDefault().post(new EventBusMessage(901, Integer.valueOf(state)));
                    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                            || BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                            || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                            || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        EventBus.getDefault().post(new EventBusMessage(902));
                    } else if (AudioManager.ACTION_SPEAKERPHONE_STATE_CHANGED.equals(action)) {
                        EventBus.getDefault().post(new EventBusMessage(903));
                    } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                        // The phone state string can be null if the broadcast lacks the extra, and
                        // it is forwarded unchanged.
                        final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        EventBus.getDefault().post(new EventBusMessage(904, phoneState));
                    }
                } catch (Throwable e) {
                    Log.e("MainService", "ERROR:" + e.getLocalizedMessage(), e);
                }
            }
        };
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // ACTION_SPEAKERPHONE_STATE_CHANGED exists only from API 29, so it is added only on those
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            filter.addAction(AudioManager.ACTION_SPEAKERPHONE_STATE_CHANGED);
        }
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ContactPhotoChangedEvent event) {

    }

    /**
     * Shows a missed-call notification only once old chat events have synced and the user has
     * message notifications on. With content shown, the notification id is the jid's hash, so
     * handleNotificationClean and handleMsgRead can cancel it by jid. Otherwise the aggregate
     * unread notification is used. Unlike NotificationPopUpEvent, this handler does not skip when
     * app activities are open.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(NotificationMissCallPopUpEvent event) {
        if (!PreferencesUtil.isSyncOldChatEventDone(this)) {
            return;
        }

        if (!UserDatabaseManager.isNotifyMessageOn(this)) {
            return;
        }

        if (event.isShowContent()) {
            mNoticeService.setUnreadContentNotification(this, AppUtils.getIntHash(event.getJid()), event.getJid(),
                    event.getPhoto(), R.drawable.notification_icon, event.getTitle(), event.getContent(),
                    event.isOldChatEvent(), event.isRecall());
        } else {
            mNoticeService.setUnreadNotification(this, event.isOldChatEvent(), event.isRecall());
        }
    }

    /**
     * Runs on an EventBus background thread while most other subscribers run on main. That is why
     * doCalculateBadgeCount is synchronized.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(ChatMsgChangedEvent event) {
        doCalculateBadgeCount();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChagMsgPlayedEvent event) {
        doCalculateBadgeCount();
    }

    /**
     * After recounting the badge, a read event that names a room may also remove that room's
     * notification through handleMsgRead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChatMsgReadEvent event) {
        doCalculateBadgeCount();
        if (StringUtils.isNotBlank(event.getRoomJid())) {
            handleMsgRead(event.getRoomJid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChatMsgDeletedEvent event) {
        doCalculateBadgeCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChatRoomMsgClearEvent event) {
        doCalculateBadgeCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChatMsgRecallEvent event) {
        doCalculateBadgeCount();
    }

    /**
     * Same flow as the missed-call handler, except it returns early while CustomActivityManager
     * reports any tracked activity, so no popup appears while the app is on screen.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(NotificationPopUpEvent event) {
        if (CustomActivityManager.getInstance().getCount() > 0) {
            return;
        }

        if (!PreferencesUtil.isSyncOldChatEventDone(this)) {
            return;
        }

        if (!UserDatabaseManager.isNotifyMessageOn(this)) {
            return;
        }

        if (event.isShowContent()) {
            mNoticeService.setUnreadContentNotification(this, AppUtils.getIntHash(event.getJid()), event.getJid(), event.getPhoto(),
                    R.drawable.notification_icon, event.getTitle(), event.getContent(), event.isOldChatEvent(), event.isRecall());
        } else {
            mNoticeService.setUnreadNotification(this, event.isOldChatEvent(), event.isRecall());
        }
    }

    /**
     * Cancels the notification posted for this jid, because content notifications use
     * AppUtils.getIntHash(jid) as their id.
     */
    private void handleNotificationClean(String jid) {

        if (mNotificationManager == null) {
            return;
        }

        mNotificationManager.cancel(AppUtils.getIntHash(jid));
    }

    /**
     * Removes message notifications once nothing is left unread. With content hidden, the single
     * aggregate notification 1003 is cancelled when the total unread count, counted with a null
     * room, reaches zero. With content shown, only the notification under this room's jid hash is
     * cancelled, once that room's count is zero. Example: a room with 2 unread is read to 0, so
     * its hashed notification goes away while other rooms keep theirs.
     */
    private void handleMsgRead(String roomJid) {
        if (mNotificationManager == null) {
            return;
        }
        if (!UserDatabaseManager.isShowContent(this)) {
            MyApplication.newTaskRunner().executeAsync(new MsgUnreadCountTask(this, null), unreadCount -> {
                if (unreadCount == 0) {
                    mNotificationManager.cancel(1003);
                }
            });
            return;
        }

        if (StringUtils.isBlank(roomJid)) {
            return;
        }

        MyApplication.newTaskRunner().executeAsync(new MsgUnreadCountTask(this, roomJid), unreadCount -> {
            if (unreadCount == 0) {
                mNotificationManager.cancel(AppUtils.getIntHash(roomJid));
            }
        });

    }


    /**
     * Mirrors one call line's state in a notification, on the main thread. Each early return also
     * skips serviceBackgroundSettingCheck at the end, which runs only when a case breaks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhoneStateChangedEvent event) {
        Context context = getApplicationContext();
        int line = event.getLine();
        CallLine callLine = PhoneAgent.getInstance(context).getCallLine(line);

        Log.d(getClass().getSimpleName(), "phone state:" + callLine.getState());

        switch (callLine.getState()) {
            case IDLE:
                if (line == 0) {
                    mNotificationManager.cancel(1001);
                } else {
                    mNotificationManager.cancel(1002);
                }
                // Only when every line is idle is the call wake lock released and the screen-off
                // timer re-armed. Idling one line of two keeps both.
                if (getPhoneAgent().isCallIdle()) {
                    unregisterSensor();
                    checkAddScreenOffTimer();
                }
                break;
            case INCOMING_CALL: {
                // A non-zero PSTN state or a logged-out web session suppresses the whole ringing
                // flow, including the wake lock.
                if (getPhoneAgent().getPstnState() != 0) {
                    Log.w("MainService", "onCallIncoming pstn not idle");
                    return;
                }
                if (!WebAgent.isLogin) {
                    return;
                }
                // PowerManager wake locks are reference counted by default, and unregisterSensor
                // releases only once. The isHeld guard keeps the count at one. The timeout is 1000
                // * 60 * 60 * 4 = 14400000 ms, four hours.
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire(1000 * 60 * 60 * 4);
                }
                PhoneLineInfo lineInfo = callLine.getLineInfo();
                if (lineInfo == null) {
                    return;
                }

                // Meetme calls get the conference or chat-room style notification instead of the
                // answer/decline one.
                if (lineInfo.isMeetme()) {
                    updatePhoneState(this, line, lineInfo.getJid());
                    return;
                }

                handleIncomingNotice(this, line, lineInfo);

                break;
            }
            case INCALL: {
                PhoneLineInfo lineInfo = callLine.getLineInfo();
                if (lineInfo == null) {
                    return;
                }

                if (lineInfo.isMeetme()) {
                    updatePhoneState(this, line, lineInfo.getJid());
                } else {
                    String title = getString(R.string.notification_phone_talking, lineInfo.getMainDispName(this));
                    setPhoneNotificationStateNormal(this, line, title);
                }

                break;
            }
            case OUTGOING_CALL: {
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire(1000 * 60 * 60 * 4);
                }
                PhoneLineInfo lineInfo = callLine.getLineInfo();
                if (lineInfo == null) {
                    return;
                }

                if (lineInfo.isMeetme()) {
                    updatePhoneState(this, line, lineInfo.getJid());
                } else {
                    String title = getString(R.string.notification_phone_dialing, lineInfo.getMainDispName(this));
                    setPhoneNotificationStateNormal(this, line, title);
                }

                break;
            }
            case HOLD: {
                PhoneLineInfo lineInfo = callLine.getLineInfo();
                if (lineInfo == null) {
                    return;
                }
                String title = getString(R.string.notification_phone_hold, lineInfo.getMainDispName(this));
                setPhoneNotificationStateNormal(this, line, title);

                break;
            }
            default:
                break;
        }

        // Re-evaluates foreground status after every state change that breaks out of the switch.
        serviceBackgroundSettingCheck();

    }

    /**
     * Reason 2002 stops all services. Any other reason sends the user to login, and 2003 also runs
     * CleanAllTask with a callback that does nothing. After that, in every case, the background
     * controllers are stopped and every notification from this app is cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(WebLogoutDoneEvent event) {

        int reason = event.getReason();
        if (reason == 2002) {

            ServiceHelper.stopAllService(this);
        } else {
            gotoLoginPage(reason, event.getResult());
            if (reason == 2003) {
                MyApplication.newTaskRunner().executeAsync(new CleanAllTask(this), o -> {
                });
            }
        }
        serviceBackgroundSettingCheck();
        PhotoTaskController.stopInstance();
        FetchEmpTaskController.stopInstance();
        PhotoContactCheckController.stopInstance();
        PhotoEmpCheckController.stopInstance();
        ChatMsgQueueController.stopInstance();
        mNotificationManager.cancelAll();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(WebLoginFailedEvent event) {

        // This check keeps a failed login from opening another LoginActivity on top of the login
        // screen already shown.
        if (!isCurrentLoginActivity()) {
            int reason = event.getReason();
            gotoLoginPage(reason, event.getResult());
        }

    }

    /**
     * Holds the short wake lock for 60000 ms. Because of the isHeld guard, a second request while
     * it is held does not extend it. The timeout releases it without any explicit call.
     */
    public void wakeUpAppForAccurateTimer() {
        if (!mInitWakeLock.isHeld()) {
            mInitWakeLock.acquire(1000 * 60L);
        }
    }

    /**
     * Dispatches app-wide tagged messages on the main thread. Most tags either recount the badge,
     * post or cancel one notification type, or wake the device briefly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage event) {
        switch (event.getTag()) {

            case 1019:
                serviceBackgroundSettingCheck();
                break;
            case 2001:
                cancelVersionCheckTask();
                // Debounced version check: each 2001 cancels the pending task and schedules a new
                // one 10000 ms out. Example: three 2001 messages within ten seconds end in a
                // single check, ten seconds after the last one.
                mVersionCkeckFuture = executorService.schedule(new VersionCheckTask(), 10000L, TimeUnit.MILLISECONDS);
                break;
            case 2010:
                // The payload must be a Boolean here; unboxing a null or a different type would
                // throw out of this handler.
                if ((Boolean) event.object) {
                    wakeUpAppForAccurateTimer();
                }
                break;
            case 4003:
                if ("SIP_WAKEUP".equals(event.object)) {
                    wakeUpAppForAccurateTimer();
                }
                break;
            case 8100:
                downloadDataFlag = true;
                break;
            case 8102:
                if (downloadDataFlag) {
                    ToastUtil.show(this, getString(R.string.init_data_notice_done), Toast.LENGTH_LONG);
                }
                downloadDataFlag = false;
                break;
            case 2016:
            case 8104:
                doCalculateBadgeCount();
                break;
            // A positive bulletin count posts a notification unless app activities are open. A
            // zero or negative count cancels notification 1006.
            case 6100: {
                int count = event.getIntData();
                if (count > 0) {
                    // if we in corresponding app activity, no need to set notification.
                    if (CustomActivityManager.getInstance().getCount() > 0) {
                        break;
                    }
                    mNoticeService.setNewBulletinNotification(this, count);
                } else {
                    mNotificationManager.cancel(1006);
                }
                break;
            }
            case 6101:
            case 6104:
                doCalculateBadgeCount();
                // Cancels 1006 only when the database reports no unread bulletin, so partial reads
                // leave the notification in place.
                if (UCDBBulletin.countBulletinUnread(this) == 0) {
                    mNotificationManager.cancel(1006);
                }
                break;
            case 9054: {
                doCalculateBadgeCount();
                JSONObject json = event.getJsonData();
                // optString returns an empty string for a missing key, and a blank reminderKey
                // falls back to "REMINDER".
                String title = json.optString("subject");
                String content = json.optString("content");
                String reminderKey = json.optString("reminderKey");
                if (StringUtils.isBlank(reminderKey)) {
                    reminderKey = "REMINDER";
                }
                mNoticeService.setReminderNotification(this, title, content, reminderKey);
                break;
            }
            case 9055:
                doCalculateBadgeCount();
                if (mNotificationManager != null) {
                    // Cancels the notification whose id is the hash of "REMINDER_PUNCH", using the
                    // same hashing that posts jid-keyed notifications.
                    mNotificationManager.cancel(AppUtils.getIntHash("REMINDER_PUNCH"));
                }
                break;
            case 8514: {
                doCalculateBadgeCount();
                // The payload must be the jid string; its hashed notification is cancelled.
                String jid = (String) event.object;
                handleNotificationClean(jid);
                break;
            }
            case 8303: {
                doCalculateBadgeCount();
                int faxunreadcount = event.getIntData();
                // Same pattern as bulletins, using fax count and notification 1008.
                if (faxunreadcount > 0) {
                    // if we in corresponding app activity, no need to set notification.
                    if (CustomActivityManager.getInstance().getCount() > 0) {
                        break;
                    }
                    mNoticeService.setNewFaxNotification(this, faxunreadcount);
                } else {
                    mNotificationManager.cancel(1008);
                }
                break;
            }
            case 8301:
            case 8302:
            case 8304:
                doCalculateBadgeCount();
                // 1008 is cancelled only when lastFaxInUnread reports zero.
                if (UCDBFaxDoc.lastFaxInUnread(this) == 0) {
                    mNotificationManager.cancel(1008);
                }
                break;
            // Clears both line notifications and releases the call wake lock, without checking
            // call state.
            case 4016:
                mNotificationManager.cancel(1001);
                mNotificationManager.cancel(1002);
                unregisterSensor();
                break;
            case 4020:
            case 4021:
            case 4022: {
                /*
                 * 在第二呼叫进入或接受时，如果为conf，仍显示conf头像
                 */
                CallLine currentCallLine = getPhoneAgent().getCurrentCallLine();
                // The notification is refreshed only for a line that is talking, dialing or held.
                // Every other state returns without touching it.
                if (currentCallLine.getState() != CallState.INCALL
                        && currentCallLine.getState() != CallState.OUTGOING_CALL
                        && currentCallLine.getState() != CallState.HOLD) {
                    return;
                }
                PhoneLineInfo lineInfo = currentCallLine.getLineInfo();
                if (lineInfo == null) {
                    return;
                }
                if (lineInfo.isMeetme()) {
                    updatePhoneState(this, currentCallLine.getLineId(), lineInfo.getJid());
                } else {
                    // Non-meetme lines always get the talking text here, even when the current
                    // line is dialing or held.
                    String content = getString(R.string.notification_phone_talking, lineInfo.getMainDispName(this));
                    setPhoneNotificationStateNormal(this, currentCallLine.getLineId(), content);
                }
                break;
            }
            // Clears both line notifications but, unlike 4016, keeps the call wake lock.
            case 4024:
                mNotificationManager.cancel(1001);
                mNotificationManager.cancel(1002);
                break;
            case 4030: {
                final int linetype = event.getIntData();
                // Line type 0 and 1 pick the matching toast; any other value shows nothing.
                if (linetype == 0) {
                    ToastUtil.show(this, getString(R.string.phone_line1_remote_video_disabled), Toast.LENGTH_SHORT);
                } else if (linetype == 1) {
                    ToastUtil.show(this, getString(R.string.phone_line2_remote_video_disabled), Toast.LENGTH_SHORT);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * cancel(true) also interrupts the task if it is already running. Clearing the field lets the
     * next scheduling start cleanly.
     */
    private void cancelVersionCheckTask() {
        if (mVersionCkeckFuture != null) {
            boolean cancelled = mVersionCkeckFuture.cancel(true);
            Log.i("MainService", "mVersionCkeckFuture cancelled: " + cancelled);
            mVersionCkeckFuture = null;
        }
    }

    private PendingIntent buildAnswerActivityPendingIntent(int line) {

        Intent intent = new Intent(this, IncomingCallActionActivity.class);
        intent.setAction("com.torbeto.mobile.ACTION_ANSWER_CALL"); // 自定義 action
        intent.putExtra("line", line);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(this, line + 1000, intent, getPendingIntentFlag() | PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * Decline goes back to this service through onStartCommand rather than an activity, so
     * rejecting opens no screen.
     */
    private PendingIntent buildDeclineServicePendingIntent(int line) {
        Intent intent = new Intent(this, MainService.class);
        intent.setAction(ACTION_DECLINE_CALL);
        intent.putExtra("line", line);

        return PendingIntent.getService(this, line + 2000, intent, getPendingIntentFlag() | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the ringing notification for a line, replacing whatever that line's id held before.
     * Tapping it, or the full-screen intent, opens MainActivity on tab 0 with PhoneIncomeActivity
     * on top. On API 31 and up it uses CallStyle with answer and decline PendingIntents; earlier
     * versions add the two as plain actions. Any failure is logged and no notification is posted.
     */
    private void handleIncomingNotice(Context context, int line, PhoneLineInfo lineInfo) {

        try {
            int iconSmall = lineInfo.isIncomingCall() ? R.drawable.notification_phone_income : R.drawable.notification_small_incall;
            String dispName = lineInfo.getMainDispName(this);
            String title = getString(R.string.notification_phone_ringing, dispName);

            CustomActivityManager cam = CustomActivityManager.getInstance();

            // 获取到电话的图片
            Bitmap larger = getCallInfoPhoto(context, line);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.putExtra("tab", "0");
            taskStackBuilder.addNextIntent(intent2);
            Intent intent = new Intent(this, PhoneIncomeActivity.class);
            // While the keyguard is locked, the incoming screen is told the app is not in the
            // foreground, whatever the activity tracker reports.
            if (mKeyguardManager.isKeyguardLocked()) {
                intent.putExtra("uc_in_foreground", false);
            } else {
                intent.putExtra("uc_in_foreground", cam.isInForeground());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStackBuilder.addNextIntent(intent);
            long wt = SystemClock.uptimeMillis();
            // The uptime, cast to int, gives each build its own request code, so this stack intent
            // does not update one created earlier.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) wt, getPendingIntentFlag());

            // 设置接听和拒绝按钮：接听进入activity，拒绝交给service处理
            PendingIntent answerPendingIntent = buildAnswerActivityPendingIntent(line);
            PendingIntent declinePendingIntent = buildDeclineServicePendingIntent(line);

            Notification notification = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                Person person = new Person.Builder().setName(dispName).build();
                Notification.CallStyle callStyle = Notification.CallStyle
                        .forIncomingCall(person, declinePendingIntent, answerPendingIntent)
                        .setAnswerButtonColorHint(Color.GREEN)
                        .setDeclineButtonColorHint(Color.RED);

                Notification.Builder builder = new Notification.Builder(this, "com.torbeto.mobile.ezuc.noticeChannel.incomingcall_v3")
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setSmallIcon(iconSmall)
                        .setCategory(Notification.CATEGORY_CALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(title)
                        .setContentIntent(pendingIntent)
                        .setFullScreenIntent(pendingIntent, true) // required to show up as heads-up
                        .setStyle(callStyle);
                if (larger != null) {
                    builder.setLargeIcon(larger);
                }
                notification = builder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.torbeto.mobile.ezuc.noticeChannel.incomingcall_v3")
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setSmallIcon(iconSmall)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_CALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(title)
                        .setContentIntent(pendingIntent)
                        .setFullScreenIntent(pendingIntent, true) // required to show up as heads-up
                        .addAction(R.drawable.answer, getString(R.string.call_btn_answer), answerPendingIntent)
                        .addAction(R.drawable.reject, getString(R.string.call_btn_reject), declinePendingIntent);
                if (larger != null) {
                    builder.setLargeIcon(larger);
                }
                // Android 11 及以下版本设置通知着色
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                    builder.setColorized(true);
                }
                notification = builder.build();
            }
            if (line == 0) { // 1路发送通知
                mNotificationManager.notify(1001, notification);
            } else {
                mNotificationManager.notify(1002, notification);
            }

        } catch (Throwable e) {
            Log.e(this.getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Uses the same line-to-id mapping as the posts: 0 gives 1001, anything else, including -1,
     * gives 1002.
     */
    private void cancelIncomingNotification(int line) {
        if (line == 0) {
            mNotificationManager.cancel(1001);
        } else {
            mNotificationManager.cancel(1002);
        }
    }

    private void handleDeclineCall(int line) {
        getPhoneAgent().rejectCall(line);
    }

    /**
     * Starts PhoneIncomeActivity directly from application context, passing whether the app was in
     * the foreground.
     */
    private void openForegroundIncomingView(boolean inForeground) {

        Log.i(getClass().getSimpleName(), "Goto PHONE_INCOME_ACTIVITY");
        // 创建一个调用到PhoneComeActivity的Intent， 同时正在运行的活动列表中，如果处于栈顶的活动存在，直接启动此活动
        // 注意这里使用的是getApplication，而不是this，这样才能保证，不是从一个运行中的Activity发起的请求
        Context appContext = getApplicationContext();
        Intent intent = new Intent(appContext, PhoneIncomeActivity.class);
        intent.putExtra("uc_in_foreground", inForeground);
        // 这行语句必须要加，因为 Service（非Activity），所以启动活动的时候，要指定Intent为新的flag
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Posts the meetme-style call notification. A blank jid is ignored. The text comes from the
     * conference title for conference jids and the chat room title for chat jids. Any other jid
     * leaves the text null, but the notification is still posted.
     */
    private void updatePhoneState(Context context, int line, String jid) {
        if (StringUtils.isBlank(jid)) {
            return;
        }
        ChatRoomInfo chatRoom = ChatRoomManager.getChatRoom(context, jid);
        String title = null;
        if (JidUtil.isConfJid(jid)) {
            title = getString(R.string.notification_phone_conf,
                    ChatRoomUtil.getConfRoomTitleSimple(context, chatRoom, MeetmeManager.getMeetme(context, jid)));
        } else if (JidUtil.isChatJid(jid)) {
            title = getString(R.string.notification_phone_chatroom, ChatRoomUtil.getChatRoomTitleSimple(context, chatRoom));
        }
        setPhoneNotificationStateMeetme(context, line, R.drawable.notification_small_incall, title, jid);
    }

    /**
     * Recomputes the launcher badge off the main thread. Synchronized so main-thread and
     * background subscribers swap msgCountTaskRunner one at a time.
     */
    private synchronized void doCalculateBadgeCount() {
        if (msgCountTaskRunner != null) {
            msgCountTaskRunner.onDestroy();
        }
        msgCountTaskRunner = MyApplication.newTaskRunner();
        msgCountTaskRunner.executeAsync(new BadgeUnreadCountTask(MainService.this), unreadedCnts -> {
            // 传真未读数只在开启传真时计入
            boolean isFaxEnabled = PreferencesUtil.isFaxEnabled(MainService.this);
            // 打卡未读数只在开启打卡时计入
            boolean isPunchEnabled = PreferencesUtil.isPunchEnabled(MainService.this);
            // Slots 0 and 1 always count, slot 2 only with fax on and slot 3 only with punch on.
            // Example: counts [3, 1, 4, 2] with fax on and punch off give 3 + 1 + 4 = 8.
            int totalBadge = unreadedCnts[0] + unreadedCnts[1];
            if (isFaxEnabled) {
                totalBadge += unreadedCnts[2];
            }
            if (isPunchEnabled) {
                totalBadge += unreadedCnts[3];
            }

            // The badge is shown only for a remembered login with a positive total; otherwise it
            // is reset. Inside the lambda, this still refers to the service.
            if (PreferencesUtil.isRemainLoggedIn(MainService.this) && totalBadge > 0) {
                BadgeUtil.setBadgeCount(MainService.this, totalBadge);
            } else {
                BadgeUtil.resetBadgeCount(this);
            }
        });
    }

    /**
     * Called when the user removes the app's task. The phone engine is stopped with a reason
     * string, while the service itself keeps running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(getClass().getSimpleName(), "onTaskRemoved ...");
        PhoneAgent.getInstance(getApplicationContext()).stopPhoneEngine(false, "onTaskRemoved");
        Log.i(getClass().getSimpleName(), "onTaskRemoved ...done");
    }


    /**
     * Stops new work, waits up to 10 seconds for running tasks, and then forces shutdown. If
     * interrupted while waiting, it forces shutdown and restores the thread's interrupt flag.
     * Called from onDestroy, so it can delay that callback by up to 10 seconds.
     */
    public void shutdownScheduler() {
        executorService.shutdown();
        try {
            if(!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the scheduler thread ten seconds after tag 2001. It replaces any earlier
     * version-check runner and asks VerifyVerionCheckTask about the configured site. A non-null
     * Bundle result goes to onCheckCompleted.
     */
    public class VersionCheckTask implements Runnable {
        public VersionCheckTask() {

        }

        @Override
        public void run() {
            if (mVersionCheckTaskRunner != null) {
                mVersionCheckTaskRunner.onDestroy();
                mVersionCheckTaskRunner = null;
            }
            Context context = getApplicationContext();
            // In "MODE_ENT_NO" mode, compared case-insensitively, the site is the enterprise
            // number; otherwise it is the enterprise IP.
            String newSite = ("MODE_ENT_NO".equalsIgnoreCase(PreferencesUtil.getEnterpriseNoMode(context)))
                    ? PreferencesUtil.getEnterpriseNo(context) : PreferencesUtil.getEnterpriseIp(context);

            mVersionCheckTaskRunner = MyApplication.newTaskRunner();
            mVersionCheckTaskRunner.executeAsync(new VerifyVerionCheckTask(context, newSite), (bundle) -> {
                if (bundle != null) {
                    onCheckCompleted(bundle);
                }
            });
        }
    }

    /**
     * Tears down in dependency order: controllers and the wifi lock, then the version runner, call
     * wake lock and timer. The timer is removed before its thread quits, and the pending version
     * check is cancelled before the executor shuts down. Receiver and EventBus are unregistered
     * last before the agents stop. The three try blocks keep one failing group from skipping the
     * later cleanup.
     */
    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "main service onDestroy now .....");
        try {
            PhotoTaskController.stopInstance();
            FetchEmpTaskController.stopInstance();
            PhotoContactCheckController.stopInstance();
            PhotoEmpCheckController.stopInstance();
            ChatMsgQueueController.stopInstance();
            TaskController.getInstance().destroy();
            _releaseWifiLock();
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "1ERROR:" + e.getLocalizedMessage(), e);
        }

        if (mVersionCheckTaskRunner != null) {
            mVersionCheckTaskRunner.onDestroy();
            mVersionCheckTaskRunner = null;
        }

        unregisterSensor();

        if (mainServiceHandler != null) {
            mainServiceHandler.removeCallbacks(shutdownPhoneServiceTimer);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }

        if (mNoticeService != null) {
            mNoticeService.onDestroy();
        }

        cancelVersionCheckTask();

        shutdownScheduler();

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "2ERROR:" + e.getLocalizedMessage(), e);
        }

        try {
            PhoneAgent.stopInstance();
            WebAgent.stopInstance();
            ConnectionAgent.stopInstance();
            NetworkService.stopInstance();
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
        receiver = null;
        super.onDestroy();

        Log.e(getClass().getSimpleName(), "UC+ Exit");

    }


    /**
     * Chooses the large icon for a line from its line info type: conference, chat-room mix, public
     * phone, contact thumbnails, mobile address book photo, or the default image. Returns null
     * when the line has no info, the contact is not found or the type is not listed. Callers then
     * skip the large icon.
     */
    private Bitmap getCallInfoPhoto(Context context, int line) {

        CallLine progressCallLine = getPhoneAgent().getCallLine(line);
        PhoneLineInfo lineInfo = progressCallLine.getLineInfo();
        if (lineInfo == null) {
            return null;
        }


        if (lineInfo.getType() == LineInfoType.CONFERENCE) {

            return PhotoCache.getInstance().getConference(this);

        } else if (lineInfo.getType() == LineInfoType.CHATROOM) {

            return ViewUtils.generateMixBitmap(context, UCDBChatRoom.findChatRoomParticipants(this, lineInfo.getJid()), null);

        } else if (lineInfo.getType() == LineInfoType.LOCATION) {

            return PhotoCache.getInstance().getPublicPhone(context);

        } else if (lineInfo.getType() == LineInfoType.EMPLOYEE) {

            LiteContact contact = ContactManager.getContact(context, lineInfo.getJid());
            if (contact != null) {
                return PhotoCache.getInstance().getContactThumbnail(context, contact);
            }

        } else if (lineInfo.getType() == LineInfoType.MY_CONTACT) {

            LiteMyContact contact = UCDBExternalContact.getExternalContactById(context, JidUtil.trimExternalContactId(lineInfo.getJid()));
            if (contact != null) {
                return PhotoCache.getInstance().getMyContactThumbnail(context, contact);
            }
        } else if (lineInfo.getType() == LineInfoType.MOBILE_CONTACT) {

            return MobileAddressBookUtil.getPhoneAddressBookPhoto(this, JidUtil.trimMobileContactId(lineInfo.getJid()));

        } else if (lineInfo.getType() == LineInfoType.TRUNK || lineInfo.getType() == LineInfoType.UNKNOWN) {

            return PhotoCache.getInstance().getDefaultImage(this);

        }
        return null;
    }

    /**
     * Posts the ongoing in-call notification on the media-state channel under the line's id,
     * replacing a ringing notification on that line. Tapping opens MainActivity on tab 0 with
     * PhoneActivity on top. Any failure is only logged.
     */
    private void setPhoneNotificationStateNormal(Context context, int line, String title) {
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.torbeto.mobileapp.ezphone.noticeChannel.mediastate")
                    .setOngoing(true)
                    .setAutoCancel(false)

                    .setSmallIcon(R.drawable.notification_small_incall)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(title);

            Bitmap larger = getCallInfoPhoto(context, line);
            mBuilder.setColor(NoticeService.NOTIFY_BG_COLOR);
            if (larger != null) {
                mBuilder.setLargeIcon(larger);
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", "0");
            taskStackBuilder.addNextIntent(intent);

            intent = new Intent(this, PhoneActivity.class);
            taskStackBuilder.addNextIntent(intent);
            long wt = SystemClock.uptimeMillis();
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) wt, getPendingIntentFlag());
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();

            if (line == 0) { // 1路发送通知
                mNotificationManager.notify(1001, notification);
            } else {
                mNotificationManager.notify(1002, notification);
            }

        } catch (Throwable e) {
            Log.e(this.getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    private void setPhoneNotificationStateMeetme(Context context, int line, int iconSmall, String title, String jid) {
        try {
            // The second setContentTitle replaces the first, so the title shown is the app name
            // and the given title appears as the content text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.torbeto.mobileapp.ezphone.noticeChannel.mediastate").setOngoing(true).setSmallIcon(iconSmall).setContentTitle(title).setContentTitle(getString(R.string.app_name)).setContentText(title);

            Bitmap larger = getCallInfoPhoto(context, line);
            mBuilder.setColor(NoticeService.NOTIFY_BG_COLOR);
            if (larger != null) {
                mBuilder.setLargeIcon(larger);
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", "0");
            taskStackBuilder.addNextIntent(intent);

            // With a jid, the back stack ends in ChatRoomActivity for that chatId; without one,
            // tapping only opens MainActivity.
            if (StringUtils.isNotBlank(jid)) {
                Intent intent2 = new Intent(this, ChatRoomActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("chatId", jid);
                intent2.putExtras(bundle);
                taskStackBuilder.addNextIntent(intent2);
            }
            long wt = SystemClock.uptimeMillis();
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) wt, getPendingIntentFlag());
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();

            if (line == 0) { // 1路发送通知
                mNotificationManager.notify(1001, notification);
            } else {
                mNotificationManager.notify(1002, notification);
            }

        } catch (Throwable e) {
            Log.e(this.getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * True only when the tracked top activity is LoginActivity. No top activity gives false.
     */
    private boolean isCurrentLoginActivity() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }
        ComponentName source = activity.getComponentName();
        ComponentName taget = new ComponentName(this, LoginActivity.class);
        if (source.compareTo(taget) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the service in the foreground with notification id 2000 on the low-priority service
     * channel. From API 29 the type is passed through ServiceCompat: 0 on API 29, and microphone
     * plus camera from API 30.
     */
    private void mainStartForeground() {
        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.torbeto.mobileapp.ezphone.notice.service")
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentTitle(context.getString(R.string.notification_main_service_title, context.getString(R.string.app_name))).setContentText(context.getString(R.string.notification_main_service_body)).setSmallIcon(R.drawable.notification_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", "0");
        taskStackBuilder.addNextIntent(intent);
        long wt = SystemClock.uptimeMillis();
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) wt, getPendingIntentFlag());
        builder.setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            int foregroundServiceType = 0;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                foregroundServiceType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
            }
            ServiceCompat.startForeground(this, 2000, builder.build(), foregroundServiceType);
        } else {
            startForeground(2000, builder.build());
        }
    }

    private void mainStopForeground() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Releases the call wake lock only if it is held, since releasing an unheld wake lock throws.
     * Synchronized so concurrent callers cannot both pass the check.
     */
    @SuppressLint("Wakelock")
    private synchronized void unregisterSensor() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Decides foreground status. Logged out: neither this service nor the phone agent stays in the
     * foreground. Logged in and idle: this service follows the foreground preference and the phone
     * agent leaves the foreground. A line busy: this service is always in the foreground, and the
     * phone agent joins only when some line is actually in a call.
     */
    private void serviceBackgroundSettingCheck() {
        Context context = getApplicationContext();

        if (AppUtils.isNotLogin(context)) {
            mainStopForeground();
            PhoneAgent.getInstance(context).stopForeground();
        } else {
            if (getPhoneAgent().isCallIdle()) {
                if (PreferencesUtil.isStartForground(context)) {
                    mainStartForeground();
                } else {
                    mainStopForeground();
                }
                PhoneAgent.getInstance(context).stopForeground();
                return;
            } else {
                mainStartForeground();
                if (getPhoneAgent().hasAnyInCall()) {
                    PhoneAgent.getInstance(context).startForeground();
                }
            }
        }
    }


    /**
     * Creates a new wifi lock and acquires it. A SecurityException is logged, and the service
     * continues without the lock.
     */
    @SuppressWarnings("deprecation")
    public void _acquireWifiLock() {
        try {
            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mWifiLock = manager.createWifiLock("UC_acquireWifiLock");
            if (mWifiLock != null) {
                mWifiLock.acquire();
            }
            Log.d(getClass().getSimpleName(), "acquireWifiLock");
        } catch (SecurityException e) {
            Log.d(getClass().getSimpleName(), "acquireWifiLock fail", e);
        }
    }

    /**
     * Releases only a held lock, and always clears the field in finally, even if release throws.
     */
    @SuppressWarnings("deprecation")
    public void _releaseWifiLock() {
        try {
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            Log.d(getClass().getSimpleName(), "releaseWifiLock");
        } catch (SecurityException e) {
            Log.d(getClass().getSimpleName(), "releaseWifiLock fail", e);
        } finally {
            mWifiLock = null;
        }
    }

    /**
     * Looks up the singleton on every call; preparingInstance created it during onCreate.
     */
    public WebAgent getWebAgent() {
        return WebAgent.getInstance(this);
    }

    public PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(this);
    }

    /**
     * FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the newest extras.
     * FLAG_IMMUTABLE is required when targeting API 31 and up.
     */
    private int getPendingIntentFlag() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
