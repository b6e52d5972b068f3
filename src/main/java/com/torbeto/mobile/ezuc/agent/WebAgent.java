/*
 * Keeps one server session open and turns each app request into a text message. login hands the
 * work to a single connect thread, which closes any older connection, waits up to 20 s for the new
 * one to open, then sends login.auth built from the listener's credentials and device details.
 * Every later request goes through send, which returns false when there is no open connection. A
 * single-thread scheduler runs the reconnect backoff, the 15 s SIP account poll, the 5 s logout
 * fallback and the 30 s message checks. The shared mManualClose flag, set by logout and
 * cleanConnection and cleared by login, decides whether notifyOnClose schedules a reconnect.
 */
package com.torbeto.mobile.ezuc.agent;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.MsgReaderTime;
import com.torbeto.mobile.ezuc.callback.WebCallBack;
import com.torbeto.mobile.ezuc.callback.WebConnectionListener;
import com.torbeto.mobile.ezuc.connection.web.ActionObj;
import com.torbeto.mobile.ezuc.connection.web.CommandResultHandler;
import com.torbeto.mobile.ezuc.connection.web.WebConnectionImpl;
import com.torbeto.mobile.ezuc.db.UCDBReaderLog;
import com.torbeto.mobile.ezuc.event.WebLoginFailedEvent;
import com.torbeto.mobile.ezuc.event.WebLogoutDoneEvent;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client side of the server session: one WebSocket carrying JSON requests
 * {"type":"&lt;module.command&gt;","para":{...}}. Replies and pushes come back through
 * CommandResultHandler to the WebConnectionListener. Requests made while not connected are dropped
 * (logged); incremental syncs send the stored "&lt;module&gt;.&lt;command&gt;.TimeStamp" cursor.
 */
public class WebAgent {
    private static final String TAG = "WebAgent";
    /**
     * Seconds connectAndLogin blocks on connectBlocking. If the wait runs out and the connection
     * is not closed, the link is dropped and notifyTimeout is called.
     */
    private static final long CONNECT_TIMEOUT_SEC = 20;
    /**
     * Delay before TimerTaskMsgReceivedCheck runs for each text or file message that was actually
     * sent.
     */
    private static final long SEND_CHECK_DELAY_SEC = 30;
    /**
     * Fixed delay between getSipAccount requests. The first request goes out at once, because the
     * initial delay is 0.
     */
    private static final long SIP_REQUEST_INTERVAL_SEC = 15;
    /**
     * How long logout waits for the server's answer before it finishes the logout itself.
     */
    private static final long LOGOUT_WAIT_SEC = 5;
    /**
     * Chat events per page for getOldChatEvent. The lite command asks for OLD_CHAT_LITE_PAGE_SIZE
     * (500) instead.
     */
    private static final int OLD_CHAT_PAGE_SIZE = 20;
    private static final int OLD_CHAT_LITE_PAGE_SIZE = 500;
    /**
     * Records per contactRecord.getEmpContactRecords page, counted on from the stored
     * LAST_CONTACT_LOG_ID.
     */
    private static final int CONTACT_RECORD_PAGE_SIZE = 100;

    /**
     * Volatile so that the unlocked first check in getInstance sees either null or a fully built
     * agent.
     */
    private static volatile WebAgent instance;
    /**
     * Guards creation in getInstance and tear-down in stopInstance, so the two cannot interleave.
     */
    private static final Object lock = new Object();

    /**
     * This class only ever clears this flag: in cleanConnection, logout, logoutResultOK and
     * notifyOnClose.
     */
    public static volatile boolean isLogin = false;
    public static volatile boolean isStatusOff = false;
    public static volatile boolean isSyncData = false;
    public static volatile boolean siteSelectionListRequired = false;
    /**
     * Reset to false each time startSipRequestProcess begins a new poll.
     */
    public static volatile boolean haveSipAccountReady = false;
    public static volatile boolean chatDataImportOptionRequired = false;
    public static volatile boolean isDNDFetched = false;
    public static volatile boolean isPunchFetched = false;
    public static volatile boolean noQueryExternalContactList = false;
    /**
     * Holds the server's text from the last loginFailed call.
     */
    public static volatile String logingFailMsg = "";
    /** 1 while contact records are being paged in, 0 otherwise. */
    public static final AtomicInteger loadRecordsSyncFlag = new AtomicInteger(0);

    private final Context mCtx;
    private final WebCallBack mCallback;
    /**
     * One thread runs every timed task: reconnects, the SIP poll, the logout fallback, message
     * checks and schedule callers. The tasks run one after another, so a slow task delays the
     * rest.
     */
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * connectBlocking can hold its thread for up to 20 s, so it runs here and not on the caller's
     * thread. With one thread, login attempts run strictly one at a time.
     */
    private final ExecutorService mConnectExecutor = Executors.newSingleThreadExecutor();
    /**
     * Replaced or nulled from the connect thread, the scheduler and callback threads. Readers copy
     * it into a local first, so the null check and the use refer to the same object.
     */
    private volatile WebConnectionImpl mConnection;
    /** True from a deliberate logout or clean until the next login; no reconnect then. */
    private volatile boolean mManualClose = true;
    /**
     * Written by logout and passed on in the WebLogoutDoneEvent that logoutResultOK posts.
     */
    private volatile int mLogoutReason;
    /** True from a sent logout until its result is handled or the next login. */
    private volatile boolean mLogoutPending;
    /**
     * Read and written only under this object's lock, in cancelReconnect and in notifyOnClose's
     * synchronized block.
     */
    private ScheduledFuture<?> mReconnectFuture;
    /**
     * Touched only inside the synchronized start and stop methods, so a restart never leaves two
     * polls running.
     */
    private ScheduledFuture<?> mSipRequestFuture;
    /**
     * Set by setCacheMaskOptions. While it is null, fuzzyNum reads the options stored in
     * preferences.
     */
    private JSONObject mMaskOptions;

    private WebAgent(Context ctx) {
        mCtx = ctx.getApplicationContext();
        // The listener receives every connection callback and command reply, and is destroyed
        // together with this agent in onDestroy.
        mCallback = new WebConnectionListener(mCtx);
    }

    /**
     * The context is used only by the call that creates the agent. Later calls return the existing
     * instance whatever context they pass.
     */
    public static WebAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WebAgent(context);
                }
            }
        }
        return instance;
    }

    public static void stopInstance() {
        synchronized (lock) {
            if (instance != null) {
                // onDestroy shuts down both executors, so this object cannot be reused. The next
                // getInstance builds a fresh agent.
                instance.onDestroy();
                instance = null;
            }
        }
    }

    public static void staticCleanConnection() {
        // Does nothing when no agent exists; it never creates one.
        if (instance != null) {
            instance.cleanConnection();
        }
    }

    public static boolean isStaticConnected() {
        return instance != null && instance.isConnected();
    }

    private void onDestroy() {
        cleanConnection();
        mScheduler.shutdownNow();
        // shutdownNow interrupts a connectBlocking in progress. connectAndLogin catches the
        // InterruptedException and drops that connection without reporting.
        mConnectExecutor.shutdownNow();
        // The listener is torn down last, after the link and both threads are stopped.
        mCallback.onDestroy();
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return mScheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    // ----------------------------- session -----------------------------

    public boolean isConnected() {
        WebConnectionImpl connection = mConnection;
        return connection != null && connection.isOpen();
    }

    /** Drops the link without logging out; no reconnect follows. */
    public void cleanConnection() {
        // Set before the link is closed, so the close callback that may follow sees a manual close
        // and schedules no reconnect.
        mManualClose = true;
        cancelReconnect();
        WebConnectionImpl connection = mConnection;
        // Nulled before closing, so send and isConnected already treat the session as gone while
        // the close is still in progress.
        mConnection = null;
        isLogin = false;
        if (connection != null) {
            connection.cleanConnection();
        }
    }

    /**
     * Connects to the callback's URI and sends login.auth; the reply goes to loginResult. reason
     * is 1 for a login the user asked for, 2 for a reconnect (only logged).
     */
    public void login(int reason) {
        // Cleared so the queued connectAndLogin goes ahead. A logout or cleanConnection before the
        // task runs sets it again and the attempt returns early.
        mManualClose = false;
        mLogoutPending = false;
        // A pending backoff reconnect is dropped, so that only this attempt runs.
        cancelReconnect();
        mConnectExecutor.execute(() -> connectAndLogin(reason));
    }

    private void connectAndLogin(int reason) {
        // Checked again on the connect thread. A logout since login() was called, or a link that
        // is already open, ends this attempt without a second connection.
        if (mManualClose || isConnected()) {
            return;
        }
        ConnectionAgent.getInstance(mCtx).checkInOfficeFlag("login " + reason);
        String uri = mCallback.getURI();
        Log.i(TAG, "login(" + reason + ") to " + uri);
        // A missing server address is reported through notifyException. Nothing here schedules a
        // retry.
        if (uri == null) {
            mCallback.notifyException("no server address");
            return;
        }
        WebConnectionImpl old = mConnection;
        // Any previous connection is closed before the new one takes its place.
        if (old != null) {
            old.cleanConnection();
        }
        WebConnectionImpl connection = new WebConnectionImpl(URI.create(uri), mCallback);
        connection.setCommandResultHandler(new CommandResultHandler(connection, mCallback));
        // Stored before connecting, so isConnected and send see this connection as soon as it
        // opens.
        mConnection = connection;
        boolean open;
        try {
            open = connection.connectBlocking(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            // An interrupt, such as the one from onDestroy's shutdownNow, ends the attempt
            // silently.
            connection.cleanConnection();
            return;
        }
        if (!open) {
            // A refused or failed link was reported by the connection itself; only a wait that
            // ran out is reported here.
            if (!connection.isClosed()) {
                connection.cleanConnection();
                mCallback.notifyTimeout();
            }
            return;
        }
        ActionObj action = new ActionObj("login.auth")
                .put("loginID", mCallback.getLoginID())
                .put("enterpriseNo", mCallback.getEnterpriseNo())
                .put("loginSip", mCallback.getLoginSip())
                .put("loginPWD", mCallback.getLoginPWD())
                .put("appType", mCallback.getAppType())
                .put("versionCode", mCallback.getVersionInfo().getVersionCode())
                .put("deviceName", mCallback.getDeviceName())
                .put("loginSessionId", mCallback.getLoginSessionId())
                .put("deviceType", mCallback.getDeviceType())
                .put("productType", mCallback.getProductType())
                .put("firebaseRegKey", mCallback.getFirebaseRegKey())
                .put("deviceOS", mCallback.getDeviceOS())
                .put("deviceId", mCallback.getDeviceId())
                .put("macAddress", mCallback.getMacAddress());
        // Sent on the new connection directly rather than through send, because this code already
        // knows the link is open.
        connection.sendTextMessage(action.toJSONString());
    }

    /**
     * Logs out with a reason that WebLogoutDoneEvent carries once the server answers (or after
     * 5 s without an answer). Without a login the link is only dropped and no event is posted.
     */
    public void logout(int reason) {
        // Stored before anything else, so the event posted later carries this reason.
        mLogoutReason = reason;
        // Taken before isLogin is cleared a few steps below, because it decides whether a logout
        // request is sent at all.
        boolean wasLogin = isLogin;
        // Set first, so a close that happens during the logout does not start the reconnect
        // backoff.
        mManualClose = true;
        cancelReconnect();
        // The SIP account poll stops with the session, because its requests would only be dropped.
        stopSipRequestProcess();
        isLogin = false;
        // Pending only when a logout request will actually be attempted. logoutResultOK clears it
        // once the answer arrives.
        mLogoutPending = wasLogin;
        // With a login but a failed send (no open link), the else branch also just drops the link,
        // so no event is posted.
        if (wasLogin && send(new ActionObj("logout.auth"))) {
            // Captured so the fallback can tell whether a later login replaced the connection.
            final WebConnectionImpl connection = mConnection;
            mScheduler.schedule(() -> {
                // The fallback acts only while the logout is still unanswered and no new
                // connection took over. For example, a login 3 s after the logout clears
                // mLogoutPending and makes a new mConnection, so at 5 s nothing happens.
                if (mLogoutPending && (connection == mConnection || mConnection == null)) {
                    logoutResultOK(null);
                    // logoutResultOK has already nulled and closed the connection, so this call
                    // only cancels any reconnect and resets the flags.
                    cleanConnection();
                }
            }, LOGOUT_WAIT_SEC, TimeUnit.SECONDS);
        }
        else {
            cleanConnection();
        }
    }

    /** The server confirmed the logout; CommandResultHandler closes the link next. */
    public void logoutResultOK(String returnInfo) {
        // Cleared first, so the 5 s fallback cannot post a second WebLogoutDoneEvent.
        mLogoutPending = false;
        isLogin = false;
        mManualClose = true;
        WebConnectionImpl connection = mConnection;
        // Nulled before closing, so the close callback finds no current connection and sees
        // mManualClose already true.
        mConnection = null;
        if (connection != null) {
            connection.cleanConnection();
        }
        EventBus.getDefault().post(new WebLogoutDoneEvent(mLogoutReason, returnInfo));
    }

    public void loginFailed(String returnInfo, String failType, int returnCode) {
        Log.e(TAG, "login failed " + failType + " " + returnCode + ": " + returnInfo);
        logingFailMsg = returnInfo;
        // cleanConnection sets the manual-close flag, so a link that was refused a login is not
        // retried by the backoff.
        cleanConnection();
        EventBus.getDefault().post(new WebLoginFailedEvent(returnCode, returnInfo));
    }

    /**
     * The link closed without being asked to. While the user stays logged in, a new login is
     * tried after 2, 4, 8 ... at most 64 s, counted in ConnectionAgent.ucrmTryCount.
     */
    public void notifyOnClose(int code, String reason, boolean tryConnectFail) {
        isLogin = false;
        // Cleared on every close, deliberate or not, so send drops requests until a new login
        // stores a connection.
        mConnection = null;
        // There is no reconnect after a deliberate close, or when the user chose not to stay
        // logged in.
        if (mManualClose || !PreferencesUtil.isRemainLoggedIn(mCtx)) {
            return;
        }
        ConnectionAgent connectionAgent = ConnectionAgent.getInstance(mCtx);
        // The count is raised on each unexpected close and never reset in this class. Each try
        // doubles the wait: try 1 waits 2 s, 3 waits 8 s, 5 waits 32 s, and from try 6 on the
        // shift is capped at 6, giving 64 s.
        int tries = ++connectionAgent.ucrmTryCount;
        long delaySec = 1L << Math.min(tries, 6);
        // Holds the same lock as cancelReconnect, so cancelling the old future and storing the new
        // one happen as one step.
        synchronized (this) {
            cancelReconnect();
            // A logout or cleanConnection before the delay ends cancels this task through
            // cancelReconnect.
            mReconnectFuture = mScheduler.schedule(() -> login(2), delaySec, TimeUnit.SECONDS);
        }
    }

    private synchronized void cancelReconnect() {
        if (mReconnectFuture != null) {
            // cancel(false) does not interrupt a reconnect that has already started running.
            mReconnectFuture.cancel(false);
            mReconnectFuture = null;
        }
    }

    /** Turns the server's data-change pushes on or off (off while the screen is off). */
    public void switchEventRequestStatus(boolean enabled) {
        // The send result is ignored. When the link is down the filter change is only logged.
        send(new ActionObj("system.setDataChangeEventFilter").put("enabled", enabled));
    }

    public void changeLocale() {
        // Sent as Locale.toString form, for example "en_US".
        send(new ActionObj("system.changeLocale").put("locale", CommonUtil.getPreferredLocale(mCtx).toString()));
    }

    // ----------------------------- sites and SIP account -----------------------------

    public void getMySiteList() {
        send(new ActionObj("employee.getMySiteList"));
    }

    public void getAllSiteList() {
        send(new ActionObj("employee.getAllSiteList"));
    }

    public void getAllOutboundPrefixList() {
        send(new ActionObj("employee.getOutboundPrefixList"));
    }

    public void updateLoginSite() {
        // The site id is read from preferences at each call, so it follows the user's latest site
        // choice.
        send(new ActionObj("employee.updateLoginSite").put("siteId", PreferencesUtil.getSipUsePbxSite(mCtx)));
    }

    public void updateLoginSip() {
        // PhoneAgent calls this after each successful registration until isUpdateLoginSip is set.
        // It reports the registered SIP user and the site it belongs to.
        send(new ActionObj("employee.updateLoginSip")
                .put("sipUserName", PreferencesUtil.getSipUserName(mCtx))
                .put("siteId", PreferencesUtil.getSipUsePbxSite(mCtx)));
    }

    /**
     * Asks for the SIP account of the chosen site every 15 s until a SipAccountInfoEvent arrives
     * (stopSipRequestProcess).
     */
    public synchronized void startSipRequestProcess(String reason) {
        Log.i(TAG, "startSipRequestProcess: " + reason);
        // Reset, so the account counts as not ready until the reply to this poll arrives.
        haveSipAccountReady = false;
        // Cancels any earlier poll first, so a restart never leaves two polls sending.
        stopSipRequestProcess();
        // The first request goes out immediately. While the link is down each request is dropped
        // but the poll keeps running, so it also retries after a reconnect.
        mSipRequestFuture = mScheduler.scheduleWithFixedDelay(() -> send(new ActionObj("employee.getSipAccount")
                .put("siteId", PreferencesUtil.getSipUsePbxSite(mCtx))), 0, SIP_REQUEST_INTERVAL_SEC, TimeUnit.SECONDS);
    }

    public synchronized void stopSipRequestProcess() {
        if (mSipRequestFuture != null) {
            // cancel(false) lets a request that is already running finish.
            mSipRequestFuture.cancel(false);
            mSipRequestFuture = null;
        }
    }

    // ----------------------------- settings and lists -----------------------------

    public void getAddressBookScope() {
        send(new ActionObj("employee.getAddressBookScope"));
    }

    public void getCompanyName() {
        send(new ActionObj("employee.getCompanyName"));
    }

    public void getLanguageList() {
        send(new ActionObj("system.getVoiceLanguageList"));
    }

    public void getVoiceConfig() {
        send(new ActionObj("employee.getVoiceConfig"));
    }

    public void getDeviceInfo() {
        send(new ActionObj("employee.getDeviceInfosAllSite"));
    }

    public void queryLoginDeviceList() {
        send(new ActionObj("employee.getLoginDeviceList"));
    }

    public void queryPhoneEmpStatusList() {
        send(new ActionObj("employee.getPhoneStatusWithType"));
    }

    public void queryPhoneLocStatusList() {
        send(new ActionObj("employee.getLocationPhoneStatusWithType"));
    }

    public void getAllDepartmentList() {
        send(new ActionObj("employee.getAllDepartmentList"));
    }

    public void getMeetMeList() {
        send(new ActionObj("meetme.listAllStaticConferenceRoom"));
    }

    /** Employees by id; with a room jid the reply also stamps that room's member time. */
    public void getEmployeeListByIds(String commaIds, String chatRoomJid) {
        // The room jid goes into the request as given, even when the caller passes no room.
        send(new ActionObj("employee.getEmployeeListByIds").put("ids", commaIds).put("chatRoomJid", chatRoomJid));
    }

    public void refreshChatRoomMemberListByIds(String roomJid, long timeStamp, HashSet<Long> empIds) {
        // The ids are comma-joined in the HashSet's iteration order. The timeStamp is the caller's
        // own value, not a stored cursor.
        send(new ActionObj("employee.getEmployeeListByIds")
                .put("ids", join(empIds)).put("chatRoomJid", roomJid).put("timeStamp", timeStamp));
    }

    /** The address book's employees changed since the last such request. */
    public void getEmployeeList() {
        // The stored cursor is sent, so only the employees changed since the last sync come back.
        sendSince("employee.getEmployeeListByPage", "employee.getEmployeeListByPage.TimeStamp");
    }

    /** Employees by jid, e.g. senders outside the address book; unknown jids come back as bad. */
    public void getEmployeeByJids(String commaJids) {
        // The jids are sent as one comma-separated string, exactly as the caller built it.
        send(new ActionObj("employee.getEmployeeByJids").put("jids", commaJids));
    }

    public void getDeletedJidList() {
        sendSince("employee.getDeletedJidList", "employee.getDeletedJidList.TimeStamp");
    }

    public void getLocationList() {
        sendSince("employee.getLocation", "employee.getLocation.TimeStamp");
    }

    public void getGroupList() {
        // Two requests are sent, each with its own cursor: the current groups, then the deleted
        // ones.
        sendSince("group.getMyGroupList", "group.getMyGroupList.TimeStamp");
        sendSince("group.getDeletedGroupList", "contact.getDeletedGroupList.TimeStamp");
    }

    public void getMyContactList() {
        sendSince("contact.getMyContactList", "contact.getMyContactList.TimeStamp");
        // As with groups, contacts and their deletions are synced with two separate cursors.
        sendSince("contact.getDeletedContactList", "contact.getDeletedContactList.TimeStamp");
    }

    public void getPublishBulletinList() {
        sendSince("bulletin.getPublishBulletinList", "bulletin.getPublishBulletinList.TimeStamp");
    }

    public void getSuppressBulletinList() {
        sendSince("bulletin.getSuppressBulletinList", "bulletin.getSuppressBulletinList.TimeStamp");
    }

    public void getBulletinReadCountList() {
        // The request type and the cursor key have different names; both are used as they stand.
        sendSince("bulletin.getReadCountList", "bulletin.getBulletinReadCountList.TimeStamp");
    }

    /** The body of one bulletin. */
    public void getBulletinInfo(long bulletinId) {
        send(new ActionObj("bulletin.getBulletinInfo").put("bulletinId", bulletinId));
    }

    public void getApiUserList() {
        sendSince("apiUser.getApiUserList", "apiUser.getApiUserList.TimeStamp");
    }

    public void getDeletedApiUserList() {
        sendSince("apiUser.getDeletedApiUserList", "apiUser.getDeletedApiUserList.TimeStamp");
    }

    public void getCustomerInfoList() {
        sendSince("customer.getCustomerInfoList", "customer.getCustomerList.TimeStamp");
    }

    public void getFaxDocList() {
        sendSince("fax.listFaxDoc", "fax.getFaxDocList.TimeStamp");
        // The current fax documents and the deleted ones each advance their own cursor.
        sendSince("fax.getDeletedFaxDocList", "fax.getFaxDocDeletedList.TimeStamp");
    }

    /** New punch records; the reply then asks for the deleted ones. */
    public void getPunchRecordsList() {
        send(new ActionObj("punch.fetchPunchInfo")
                .put("timeStamp", PreferencesUtil.getTimeStamp(mCtx, "punch.fetchPunchInfoTimeStamp"))
                .put("checkDeleted", true));
    }

    public void getDeletedPunchRecordsList() {
        sendSince("punch.fetchPunchDeletedList", "punch.fetchPunchDeletedListTimeStamp");
    }

    /** The server's clock; the reply stores its offset from this device's as PUNCH_SYSTEM_TIMES. */
    public void fetchPunchServerTime() {
        send(new ActionObj("punch.fetchServerTime"));
    }

    /** punchType 0 punches in, 1 out; the reply stores the record (9052) or refuses a repeat (9051). */
    public void punchInOut(int punchType) {
        send(new ActionObj("punch.punchInOut").put("punchType", punchType));
    }

    public void getVoiceAndRecordMessageList() {
        sendSince("record.listVoiceMessageAndPersonalReocrd", "record.listVoiceMessageAndPersonalReocrd.TimeStamp");
        // Voice messages with personal records, then their deletions, each with its own cursor.
        sendSince("record.getDeletedVMAndPRList", "record.getDeletedVMAndPRList.TimeStamp");
    }

    public void getEmpContactRecordsByPage() {
        // Pages by the last contact-log id. It is read through getTimeStamp like a sync cursor but
        // stored under LAST_CONTACT_LOG_ID.
        send(new ActionObj("contactRecord.getEmpContactRecords")
                .put("lastContactLogId", PreferencesUtil.getTimeStamp(mCtx, "LAST_CONTACT_LOG_ID"))
                .put("size", CONTACT_RECORD_PAGE_SIZE));
    }

    public void updateReadStatusForPersonalRecord(String commaIds) {
        send(new ActionObj("record.updateReadStatusForPersonalRecord").put("ids", commaIds));
    }

    public void updateReadStatusForVoiceMessage(String commaIds) {
        send(new ActionObj("record.updateReadStatusForVoiceMessage").put("ids", commaIds));
    }

    public void deletePersonalRecord(long id) {
        send(new ActionObj("record.deletePersonalRecord").put("id", id));
    }

    public void deleteVoiceMessage(long id) {
        send(new ActionObj("record.deleteVoiceMessage").put("id", id));
    }

    // ----------------------------- chat history -----------------------------

    /** When the user's oldest chat event on the server happened; its reply starts the history import. */
    public void getChatEventBeginTime() {
        send(new ActionObj("chat.getChatEventBeginTime"));
    }


    /** days 0 asks for the current chat event id, more for the oldest id within that many days. */
    public void calculateOldestChatEventId(long days) {
        send(new ActionObj("employee.calculateOldestChatEventId").put("days", days));
    }

    /** One page of chat events after chatEventId. */
    public void getOldChatEventByEventId(long chatEventId) {
        // The lite setting picks both the command and the page size: 500 events for the lite
        // command, 20 for the full one.
        boolean lite = PreferencesUtil.isLiteEventLogEnabled(mCtx);
        send(new ActionObj(lite ? "chat.getOldChatEventLite" : "chat.getOldChatEvent")
                .put("chatEventId", chatEventId)
                .put("size", lite ? OLD_CHAT_LITE_PAGE_SIZE : OLD_CHAT_PAGE_SIZE));
    }

    public void updateOldestChatEventId(Long chatEventId) {
        send(new ActionObj("employee.updateOldestChatEventId").put("chatEventId", chatEventId));
    }

    public void updateOldestChatEventIdToCurrent() {
        // Sends a toCurrent flag instead of an event id.
        send(new ActionObj("employee.updateOldestChatEventId").put("toCurrent", true));
    }

    public void getRoomsForUpdate() {
        // Room changes are synced from a cursor whose key is named under "contact", not
        // "multiChat".
        sendSince("multiChat.getRooms", "contact.getChatRoomInfo.TimeStamp");
    }

    public void getOneRoomNew(String roomJid, boolean withMembers) {
        send(new ActionObj("multiChat.getOneRoomNew").put("roomJid", roomJid).put("withMembers", withMembers));
    }

    public void getChatMessageReaderInfo() {
        sendSince("chat.getChatMessageReaderInfoByTimeStamp", "contact.getChatMessageReaderInfo.TimeStamp");
    }

    public void getUnreadChatEventIdList() {
        // No cursor is sent, so the whole unread list is requested each time.
        send(new ActionObj("chat.getUnreadChatEvenIdList"));
    }

    public void getPlayedChatEventIdList() {
        sendSince("chat.getPlayedChatEvenIdList", "chat.getPlayedChatEvenIdList.TimeStamp");
    }

    public void getRecallInfo() {
        sendSince("chat.getRecallInfoByTimeStamp", "contact.getRecallInfo.TimeStamp");
    }

    /** The full chat events (with their content) of the comma-separated event ids. */
    public void getChatEventList(String commaIds) {
        send(new ActionObj("chat.getChatEventList").put("chatEventIds", commaIds));
    }

    public void markChatEventRead(String commaIds) {
        send(new ActionObj("chat.makeChatEventRead").put("chatEventIds", commaIds));
    }

    public void markChatEventPlayed(String commaIds) {
        send(new ActionObj("chat.makeChatEventPlayed").put("chatEventIds", commaIds));
    }

    /** The rooms whose notifications the user turned off. */
    public void getDisableChatRoomNoticeList() {
        send(new ActionObj("chat.getChatRoomFilterList"));
    }

    /**
     * Readers of one message read after the newest read time stored for it; the reply holds at
     * most 300, and a full page asks again from there.
     */
    public void getReaderTime(String packetId) {
        // Stays -1 when nothing is stored for the message, whether the list is null or empty.
        long since = -1L;
        List<MsgReaderTime> stored = UCDBReaderLog.getMsgReaderTimeList(mCtx, packetId, false);
        // Keeps the newest stored reader time. For example, stored times 100, 250 and 180 send
        // 250.
        for (int i = 0; stored != null && i < stored.size(); i++) {
            since = Math.max(since, stored.get(i).getReaderTimestamp());
        }
        send(new ActionObj("chat.getReaderTime").put("packetId", packetId).put("timeStamp", since));
    }

    public void createChatRoom(String subject, ArrayList<String> jids) {
        // The jids are comma-joined in list order into one field.
        send(new ActionObj("multiChat.createChatRoom").put("subject", subject).put("jids", StringUtils.join(jids, ",")));
    }

    public void deleteChatEvent(Set<Long> chatEventIds) {
        // The ids are joined in the set's iteration order, for example {3, 7} gives "3,7".
        send(new ActionObj("chat.deleteChatEvent").put("chatEventIds", join(chatEventIds)));
    }

    public void deleteChatEventsByRoomJid(String roomJid) {
        send(new ActionObj("chat.deleteChatEventByRoomJid").put("roomJid", roomJid));
    }

    public void deleteChatEventsByUserJid(String userJid) {
        send(new ActionObj("chat.deleteChatEventByUserJid").put("userJid", userJid));
    }

    // ----------------------------- chat files -----------------------------

    /** Stores and sends a file that is already on the server to each receiver. */
    public void sendChatFile(ChatSendFileTask task) {
        // Each receiver is handled on its own: its own packet id, its own stored row and its own
        // send with its own failure handling.
        for (ChatReceiver receiver : task.getChatReceiverList()) {
            receiver.setPacketId(newPacketId());
            // The message is stored with status "N" before it is sent. That way the failure mark
            // or the later check can find the row by its packet id.
            ChatEventManager.addOutgoingFileMsg(mCtx, receiver, task, null, "N");
            sendFileMsg(receiver, task);
        }
    }

    /** Sends the just uploaded file to each receiver still waiting for it. */
    public void sendChatFileAfterUpload(ChatUploadSendFileTask task) {
        for (ChatReceiver receiver : task.getChatReceiverList()) {
            // Cancelled receivers are skipped, and their stored message is left untouched here.
            if (!receiver.isCancel()) {
                // The receiver keeps the packet id from the upload step. Only its status is set
                // back to "N" before sending.
                ChatRoomManager.updateMsgStatus(mCtx, receiver.getPacketId(), "N");
                sendFileMsg(receiver, task);
            }
        }
    }

    static String newPacketId() {
        // A random UUID string, so each outgoing message gets its own id for matching the server's
        // echo.
        return UUID.randomUUID().toString();
    }

    /**
     * A message not sent is marked failed at once; a sent one is marked failed if it is still
     * "N" (not echoed back by the server) 30 s later.
     */
    private void sendFileMsg(ChatReceiver receiver, ChatSendFileTask task) {
        String jid = receiver.getReceiverJid();
        // A room jid selects the room command and the roomJid key. Any other jid is sent as
        // receiverJid.
        boolean room = JidUtil.isChatConfJid(jid);
        ActionObj action = new ActionObj(room ? "multiChat.sendRoomFileMsg" : "chat.sendFileMsg")
                .put("packetId", receiver.getPacketId())
                .put(room ? "roomJid" : "receiverJid", jid)
                .put("msgType", task.getMsgType())
                .put("content", task.getContent())
                .put("fileName", task.getFileName())
                .put("fileSize", task.getFileSize())
                .put("mimeType", task.getMimeType())
                .put("fileDownloadUrl", task.getFileDownloadUrl())
                .put("duration", task.getDuration())
                .put("extraMsgInfo", task.getFileExtraInfo());
        if (send(action)) {
            // The check is scheduled with this packet id and jid, so it looks at this one message
            // only.
            mScheduler.schedule(new TimerTaskMsgReceivedCheck(mCtx, receiver.getPacketId(), jid),
                    SEND_CHECK_DELAY_SEC, TimeUnit.SECONDS);
        }
        else {
            // Marked "E" with the localized send-failed text straight away, because no echo can
            // come for a message that was never sent.
            ChatRoomManager.updateMessageStatusWithEvent(mCtx, jid, receiver.getPacketId(),
                    mCtx.getString(R.string.chat_msg_send_failed), "E");
        }
    }

    // ----------------------------- contacts -----------------------------

    public void addExternalContact(String name, String phones, String company, String organization, String title,
            String birthday, String email, String photo) {
        // Only adding sends a photo. The modify request carries no photo field.
        send(externalContact(new ActionObj("contact.addContactInfoNew"), name, phones, company, organization, title,
                birthday, email).put("photo", photo));
    }

    public void modifyExternalContact(Long id, String name, String phones, String company, String organization,
            String title, String birthday, String email) {
        // The id of the contact to change is put first; the other fields follow through the shared
        // builder.
        send(externalContact(new ActionObj("contact.modifyContactInfoNew").put("id", id), name, phones, company,
                organization, title, birthday, email));
    }

    private static ActionObj externalContact(ActionObj action, String name, String phones, String company,
            String organization, String title, String birthday, String email) {
        // Puts the seven contact fields onto the given action and returns that same action, so
        // callers can chain further puts.
        return action.put("name", name).put("phones", phones).put("company", company)
                .put("organization", organization).put("title", title).put("birthday", birthday).put("email", email);
    }

    public void deleteExternalContact(String commaIds) {
        send(new ActionObj("contact.deleteContactInfo").put("ids", commaIds));
    }

    /** type 2 is an external contact. */
    public void removeFavorite(String id, int type) {
        send(new ActionObj("employee.removeFavorite").put("id", id).put("type", type));
    }

    // ----------------------------- personal -----------------------------

    public void changePersonalPhoto(String loginId, String photoBase64) {
        send(new ActionObj("employee.changePersonalPhoto").put("loginID", loginId).put("photo", photoBase64));
    }

    /** An empty date clears the birthday. */
    public void updatePersonalBirthday(String birthday) {
        send(new ActionObj("employee.updatePersonalBirthday").put("birthday", birthday));
    }

    public void updatePersonalPhones(String phones) {
        send(new ActionObj("employee.updatePersonalPhonesNew").put("phones", phones));
    }

    /** False when the request could not be sent. */
    public boolean enableDND() {
        return send(new ActionObj("employee.setDNDFlagOn"));
    }

    public boolean disableDND() {
        // Like enableDND, returns false when the request could not be sent.
        return send(new ActionObj("employee.setDNDFlagOff"));
    }

    // ----------------------------- calls -----------------------------

    public void makeInviteConference(String conferenceJid) {
        send(new ActionObj("phone.makeInviteConference").put("jid", conferenceJid));
    }

    /** roomId is the chat room of the same parties, null when there is none yet. */
    public void makeThreeWayCalling(String roomId, HashSet<String> jids) {
        // The jids are comma-joined in the set's iteration order. A null roomId is sent as is.
        send(new ActionObj("phone.makeThreeWayCalling").put("roomId", roomId).put("jids", StringUtils.join(jids, ",")));
    }

    public void makeTwoStepTransfer() {
        send(new ActionObj("phone.makeTwoStepTransfer"));
    }

    public void parkCall(String sipCallId) {
        send(new ActionObj("phone.parkCall").put("sipCallId", sipCallId));
    }

    public void disableMyVideCall() {
        send(new ActionObj("phone.disableMyVideoCall"));
    }

    public void addPhoneNumToInboundBlackList(String phoneNum, String reason) {
        send(new ActionObj("phone.addPhoneNumToBlackList").put("phoneNum", phoneNum).put("reason", reason));
    }

    public void setCacheMaskOptions(JSONObject maskOptions) {
        // The cached options take precedence over the stored ones in fuzzyNum.
        mMaskOptions = maskOptions;
    }

    /**
     * Masks an outbound number for display with the login's numMaskOptions
     * {"prefixLength":3,"suffixLength":3,"maskChar":"*"} (these are the defaults): "0912345678"
     * gives "091****678". A number no longer than both ends is masked whole.
     */
    public String fuzzyNum(String number) {
        // A null number gives null, without reading any mask options.
        if (number == null) {
            return null;
        }
        // The cache is used when set, else the stored options. A key missing from the options
        // falls back to its default below.
        JSONObject options = mMaskOptions != null ? mMaskOptions : PreferencesUtil.getNumMaskOption(mCtx);
        int prefix = options.optInt("prefixLength", 3);
        int suffix = options.optInt("suffixLength", 3);
        String mask = options.optString("maskChar", "*");
        // A short number is masked whole. With the defaults, "12345" has length 5, which is not
        // above 3 + 3, so it gives "*****".
        if (number.length() <= prefix + suffix) {
            return StringUtils.repeat(mask, number.length());
        }
        // Keeps both ends and masks the middle. With prefix 2 and suffix 4, "0912345678" gives
        // "09" + 4 masks + "5678", that is "09****5678". A maskChar of several characters is
        // repeated whole for each masked position.
        return number.substring(0, prefix) + StringUtils.repeat(mask, number.length() - prefix - suffix)
                + number.substring(number.length() - suffix);
    }

    // ----------------------------- bulletins and fax -----------------------------

    public void markBulletinAsRead(long bulletinId) {
        send(new ActionObj("bulletin.makeBulletinAsRead").put("bulletinId", bulletinId));
    }

    public void markBulletinAsMark(long bulletinId) {
        // Marking and unmarking share one command and differ only in the marked flag.
        send(new ActionObj("bulletin.makeBulletinAsMark").put("bulletinId", bulletinId).put("marked", true));
    }

    public void markBulletinAsUnmark(long bulletinId) {
        send(new ActionObj("bulletin.makeBulletinAsMark").put("bulletinId", bulletinId).put("marked", false));
    }

    public void deleteFaxDoc(long faxDocId) {
        // The single id goes as a string under "ids", the same field the comma-list requests use.
        send(new ActionObj("fax.deleteFaxDoc").put("ids", String.valueOf(faxDocId)));
    }

    public void updateFaxReadStatus(String commaIds) {
        send(new ActionObj("fax.updateReadStatus").put("ids", commaIds));
    }

    // ----------------------------- sending -----------------------------

    private boolean send(ActionObj action) {
        // Copied once, so the open check and the send use the same connection even if another
        // thread replaces it in between.
        WebConnectionImpl connection = mConnection;
        if (connection == null || !connection.isOpen()) {
            // Nothing is queued. The request is lost and the caller gets false.
            Log.w(TAG, "not connected, dropped " + action.getType());
            return false;
        }
        // The connection's own send result is passed on to the caller, for example to decide
        // whether a message is marked failed.
        return connection.sendTextMessage(action.toJSONString());
    }

    private void sendSince(String type, String timeStampKey) {
        // Every incremental sync sends its stored cursor under the same "timeStamp" field,
        // whatever key it was stored under.
        send(new ActionObj(type).put("timeStamp", PreferencesUtil.getTimeStamp(mCtx, timeStampKey)));
    }

    private static String join(Collection<Long> ids) {
        return StringUtils.join(ids, ",");
    }

    // Requests of fax and bulletins
    public void resendFaxDoc(long faxDocId) {
        send(new ActionObj("fax.resendFaxDoc").put("ids", String.valueOf(faxDocId)));
    }

    public void cancelFaxDoc(long faxDocId) {
        send(new ActionObj("fax.cancelFaxDoc").put("ids", String.valueOf(faxDocId)));
    }

    // Requests of contacts

    /** The user joins a conference room's chat; the reply stores the membership. */
    public void joinConferenceChatRoom(String chatRoomId) {
        send(new ActionObj("conferenceRoom.joinChatRoom").put("chatRoomId", chatRoomId));
    }

    public void updatePersonalGender(String gender) {
        send(new ActionObj("employee.updatePersonalGender").put("gender", gender));
    }

    // Requests of chat

    /**
     * Stores a text message (msgType 0; voice messages are 1 or 6 with their audio as content) to
     * a person or a room with status "N", as an outgoing file message is stored, and sends it; the
     * send result and the server's echo update it as they do a file message.
     */
    public void sendTextMsg(String jid, String content, int msgType) {
        // A single-receiver list lets the text message be stored the same way as a file message.
        ChatReceiver receiver = new ChatReceiver(jid);
        receiver.setPacketId(newPacketId());
        List<ChatReceiver> receivers = new ArrayList<>();
        receivers.add(receiver);
        // The content and message type are wrapped in a ChatSendFileTask so that
        // addOutgoingFileMsg can store the text with status "N".
        ChatEventManager.addOutgoingFileMsg(mCtx, receiver, new ChatSendFileTask(receivers, null, 0L, content, msgType), null, "N");
        // As for file messages, a room jid selects the room command and the roomJid key.
        boolean room = JidUtil.isChatConfJid(jid);
        ActionObj action = new ActionObj(room ? "multiChat.sendRoomTextMsg" : "chat.sendTextMsg")
                .put("packetId", receiver.getPacketId())
                .put(room ? "roomJid" : "receiverJid", jid)
                .put("content", content)
                .put("msgType", msgType);
        if (send(action)) {
            mScheduler.schedule(new TimerTaskMsgReceivedCheck(mCtx, receiver.getPacketId(), jid),
                    SEND_CHECK_DELAY_SEC, TimeUnit.SECONDS);
        }
        else {
            ChatRoomManager.updateMessageStatusWithEvent(mCtx, jid, receiver.getPacketId(),
                    mCtx.getString(R.string.chat_msg_send_failed), "E");
        }
    }

    public void inviteRoomParticipants(String roomJid, List<String> jids) {
        send(new ActionObj("multiChat.inviteRoomParticipants").put("roomJid", roomJid).put("jids", StringUtils.join(jids, ",")));
    }

    public void removeRoomMembers(String roomJid, List<String> jids) {
        send(new ActionObj("multiChat.removeRoomMembers").put("roomJid", roomJid).put("jids", StringUtils.join(jids, ",")));
    }

    public void lockMeetme(long roomId, boolean lock) {
        // The boolean parameter lock hides the static lock field inside this method; it only
        // chooses between the lock and unLock commands.
        send(new ActionObj(lock ? "meetme.lock" : "meetme.unLock").put("roomId", roomId));
    }

    public void muteAllMeetme(long roomId, boolean mute) {
        // One room id, with the command chosen by the flag; the same pattern as lockMeetme.
        send(new ActionObj(mute ? "meetme.muteAll" : "meetme.unMuteAll").put("roomId", roomId));
    }

    /** Mutes or unmutes one caller (userNo, as MeetMeJoinEvent gave it) on the room's conference call. */
    public void muteMeetmeUser(long roomId, String userNo, boolean mute) {
        send(new ActionObj(mute ? "meetme.mute" : "meetme.unMute").put("roomId", roomId).put("userNo", userNo));
    }
}
