package com.torbeto.mobile.ezuc.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.bean.web.LiteDepartment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.bean.CustomerKey;
import com.torbeto.mobile.ezuc.bean.CustomerPhotoTask;
import com.torbeto.mobile.ezuc.bean.EmpPhotoTask;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.bean.MessageChannelPhotoTask;
import com.torbeto.mobile.ezuc.bean.MsgReaderTime;
import com.torbeto.mobile.ezuc.bean.PhotoLoadTask;
import com.torbeto.mobile.ezuc.bean.PunchRecord;
import com.torbeto.mobile.ezuc.bean.ReaderCountBean;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;
import com.torbeto.mobile.ezuc.db.UCDBDept;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBGroup;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.db.UCDBPunchRecord;
import com.torbeto.mobile.ezuc.db.UCDBReaderLog;
import com.torbeto.mobile.ezuc.db.UCDBRecording;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.CallBlockedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgRecallEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.FindConfMemberResultEvent;
import com.torbeto.mobile.ezuc.event.JoinConfDoneEvent;
import com.torbeto.mobile.ezuc.event.VerifyPinCodeResultEvent;
import com.torbeto.mobile.ezuc.fax.FaxDoc;
import com.torbeto.mobile.ezuc.fax.FaxUtil;
import com.torbeto.mobile.ezuc.manager.AddressBookScopeManager;
import com.torbeto.mobile.ezuc.manager.BulletinManager;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.CustomerManager;
import com.torbeto.mobile.ezuc.manager.DataChangeEventManager;
import com.torbeto.mobile.ezuc.manager.DeviceManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.MessageChannelManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.manager.task.ChatEventController;
import com.torbeto.mobile.ezuc.manager.task.ChatEventDownloadController;
import com.torbeto.mobile.ezuc.manager.task.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.manager.task.CleanAllTask;
import com.torbeto.mobile.ezuc.manager.task.EventController;
import com.torbeto.mobile.ezuc.manager.task.GetBulletinSubjectPhotoTask;
import com.torbeto.mobile.ezuc.manager.task.GetDataTask;
import com.torbeto.mobile.ezuc.manager.task.GetLogoTask;
import com.torbeto.mobile.ezuc.manager.task.GetOldChatHistoryPageEventIdTask;
import com.torbeto.mobile.ezuc.manager.task.LoadDeletedJidDataTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeJoinTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeLeaveTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeMuteTask;
import com.torbeto.mobile.ezuc.manager.task.PhotoContactCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoEmpCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.manager.task.SyncBulletinDetailsTask;
import com.torbeto.mobile.ezuc.manager.task.SyncChatRoomInfoTask;
import com.torbeto.mobile.ezuc.manager.task.SyncRemoteMarkTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.manager.task.UpdateSingleChatRoomInfoTask;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeyUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCPackageInfo;
import com.torbeto.mobile.ezuc.util.VersionCheckUtils;
import com.torbeto.mobile.view.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each WebCallBack method either supplies a value the web agent needs to connect and log in, or
 * handles one reply or push from the server. Handlers run on whatever thread invokes them, except
 * the delayed park-call toast, which goes through the main-looper handler; results reach the rest
 * of the app through preferences, the UCDB tables, TaskController tasks and EventBus posts rather
 * than through return values.
 */
public class WebConnectionListener implements WebCallBack {
    /**
     * Used for every preference read and write, database call, string lookup and toast in this
     * class, and passed into every task the class creates.
     */
    private final Context context;
    private final boolean useSSL = true;
    /**
     * Passed to ChatEventManager.processChatEventLocal for both live and history chat events, so
     * entries recorded while one event is processed are visible to the next. This class never adds
     * to it; it only empties it at the end of oldEventFetchAfterWork, once a history fetch has
     * finished.
     */
    private final ConcurrentHashMap<String, ReaderCountBean> downloadFileTaskMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so a Runnable posted from a callback thread runs on the UI thread;
     * parkCall uses it to show its failure toast one second later.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebConnectionListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void notifyOnOpen() {
        // Runs when the socket opens, before any login reply. It posts event 1004 and resumes the
        // four controllers that notifyOnClose suspended. ChatMsgQueueController stays suspended
        // here; handleLoginResult resumes it only after a successful login, so queued chat
        // messages wait for login rather than for the open socket.
        Log.d("WebConnectionListener", "WebAgent onOpen() 連線建立");
        EventBus.getDefault().post(new EventBusMessage(1004));
        PhotoTaskController.suspendInstance(false);
        PhotoContactCheckController.suspendInstance(false);
        PhotoEmpCheckController.suspendInstance(false);
        ChatEventDownloadController.suspendInstance(false);
    }

    @Override
    public void notifyTimeout() {
        // Only posts event 1005 for subscribers; no controller is suspended or resumed and no
        // preference changes.
        EventBus.getDefault().post(new EventBusMessage(1005));
    }

    @Override
    public void notifyException(String reason) {
        // Posts event 1006 with the reason text as its payload; like notifyTimeout it changes no
        // local state.
        EventBus.getDefault().post(new EventBusMessage(1006, reason));
    }

    @Override
    public void notifyOnClose(int code, String reason, boolean tryConnectFail) {
        // WebAgent is told first, with the close code, reason and whether a connect attempt
        // failed; then five controllers are suspended: the four that notifyOnOpen resumes plus
        // ChatMsgQueueController. After a reconnect, photo and download work restart on open, but
        // the chat message queue only after the next login succeeds.
        Log.d("WebConnectionListener", "WebAgent onClose() 連線關閉: " + reason + ", code: " + code + ", tryConnectFail:" + tryConnectFail);
        WebAgent.getInstance(context).notifyOnClose(code, reason, tryConnectFail);
        PhotoTaskController.suspendInstance(true);
        PhotoContactCheckController.suspendInstance(true);
        PhotoEmpCheckController.suspendInstance(true);
        ChatEventDownloadController.suspendInstance(true);
        ChatMsgQueueController.suspendInstance(true);
    }

    @Override
    public String getURI() {
        // Returns null when no host is stored, so no address is built from a missing host. The
        // stored host is checked even for the out-of-office branch, which then uses the external
        // host instead, so an install with only an external host set still gets null.
        if (PreferencesUtil.getHost(context) == null || "".equals(PreferencesUtil.getHost(context))) {
            return null;
        }

        if (PreferencesUtil.isInOffice(context)) {
            return (useSSL ? "wss://" : "ws://") + PreferencesUtil.getHost(context) + ":8443/ucrm/cmd.ws";
        } else {
            return (useSSL ? "wss://" : "ws://") + PreferencesUtil.getExternalHost(context) + ":" + PreferencesUtil.getExternalPort(context) + "/ucrm/cmd.ws";
        }
    }

    @Override
    public String getLoginID() {
        // These getters read preferences afresh on every call and cache nothing, so a value saved
        // by a later login is what the next call returns.
        return PreferencesUtil.getLoginID(context);
    }

    @Override
    public String getEnterpriseNo() {
        String enterpriseNo = PreferencesUtil.getEnterpriseNo(context);
        if (StringUtils.isNotBlank(enterpriseNo)) {
            return enterpriseNo.toLowerCase(Locale.US);
        }
        return null;
    }

    @Override
    public String getLoginSip() {
        return PreferencesUtil.getSipUserName(context);
    }

    @Override
    public String getLoginPWD() {
        return PreferencesUtil.getLoginPWD(context);
    }

    @Override
    public int getAppType() {
        return PreferencesUtil.getAppType(context);
    }

    @Override
    public UCPackageInfo getVersionInfo() {
        return VersionCheckUtils.getVersionInfo(context);
    }

    @Override
    public String getDeviceName() {
        return PreferencesUtil.getDeviceName(context);
    }

    @Override
    public String getLoginSessionId() {
        // Reads LOGIN_SESSION_ID, which handleLoginResult fills from the server's loginLogId;
        // until a login has stored one, an empty string is returned instead of null.
        return PreferencesUtil.getString(context, "LOGIN_SESSION_ID", "");
    }

    @Override
    public int getDeviceType() {
        return PreferencesUtil.getDeviceType(context);
    }

    @Override
    public int getProductType() {
        return PreferencesUtil.getProductType(context);
    }

    @Override
    public String getFirebaseRegKey() {
        return PreferencesUtil.getFirebaseRegKey(context);
    }

    @Override
    public String getDeviceOS() {
        return PreferencesUtil.getDeviceOS(context);
    }

    @Override
    public String getDeviceId() {
        return PreferencesUtil.getDeviceId(context);
    }

    @Override
    public String getMacAddress() {
        return PreferencesUtil.getMacAddress(context);
    }

    // ----------------------------- 登入相關 -----------------------------
    @Override
    public void loginResult(int returnCode, String returnInfo, String loginID, String sessionId, JSONObject dataObj) {
        // Entry point for the login reply. The chat event controller is deactivated first, on
        // success and failure alike, so chat events pushed from now on are queued by
        // receiveChatEvent until a history fetch finishes and calls active(). A non-zero
        // returnCode is passed to WebAgent.loginFailed; any exception, including a missing
        // userProfile object, is only logged.
        try {
            Log.d("WebConnectionListener", "returnCode " + returnCode);
            ChatEventController.getInstance(this).deactive();
            WebAgent.logingFailMsg = "";
            if (returnCode == 0) {

                // The userProfile object becomes a LiteContact through Gson; its id decides below
                // whether the account on this device has changed.
                JSONObject serverAgent = dataObj.getJSONObject("userProfile");
                Gson gson = new Gson();
                final LiteContact serverData = gson.fromJson(serverAgent.toString(), new TypeToken<LiteContact>() {
                }.getType());
                Long empId = serverData.getId();
                long preEmpId = PreferencesUtil.getUserId(context);
                // A stored user id of 0 means nobody has logged in here yet, so a first login goes
                // straight on. When a different employee logs in, for example stored id 12 and
                // server id 34, all local data is wiped by CleanAllTask on a background runner and
                // login handling continues in its completion callback. A null id from the server
                // skips the wipe.
                if (preEmpId != 0L && empId != null && empId != preEmpId) {
                    // The login ID and password are captured before the wipe starts and written
                    // back in the callback, so the credentials of this session are in place when
                    // handleLoginResult runs, whatever CleanAllTask removes.
                    final String oldLoginID = PreferencesUtil.getLoginID(context);
                    final String oldPwd = PreferencesUtil.getLoginPWD(context);
                    MyApplication.newTaskRunner().executeAsync(new CleanAllTask(context), o -> {
                        //把資料清乾淨
                        PreferencesUtil.setLoginInfo(context, oldLoginID, oldPwd);
                        try {
                            handleLoginResult(loginID, sessionId, dataObj, serverData);
                        } catch (JSONException ex) {
                            Log.e("WebConnectionListener", ex.getLocalizedMessage(), ex);
                        }
                    });
                    // Returning here keeps handleLoginResult from running twice; in this branch it
                    // runs only from the callback, after the clean has completed.
                    return;
                }
                handleLoginResult(loginID, sessionId, dataObj, serverData);
            } else {
                Log.e("WebConnectionListener", "WebAgent 登入失敗:" + returnInfo);
                // The server's text, the fixed tag FAIL_LOGIN_IN_GENERAL and the original code are
                // passed on unchanged to WebAgent.loginFailed.
                WebAgent.getInstance(context).loginFailed(returnInfo, "FAIL_LOGIN_IN_GENERAL", returnCode);
            }
        } catch (Throwable ex) {
            // Catching Throwable keeps any exception from this handler out of the caller; a
            // failure here leaves WebAgent.isLogin as it was and produces only this log entry.
            Log.e("WebConnectionListener", ex.getLocalizedMessage(), ex);
        }
    }

    private void handleLoginResult(String loginID, String sessionId, JSONObject dataObj, LiteContact contact) throws JSONException {
        // Saves everything the login reply carries and starts the post-login work. Most keys are
        // optional and written only when present, so an absent key keeps the value from the
        // previous login. Some are written on every login instead: the permission flags, the punch
        // reminder flag, the extended phone config, the fax type list and the user identity.
        // Several steps depend on their order, as noted below.
        Log.d("WebConnectionListener", "WebAgent 登入成功:" + loginID + " sessionId:" + sessionId);
        // Cleared at each login; updateLoginSipResult sets it to true again once the server
        // accepts the SIP update for this session.
        PhoneAgent.isUpdateLoginSip = false;
        //當前的server版本為空時, 需要同步資料
        if (StringUtils.isBlank(PreferencesUtil.getServerVersion(context))) {
            WebAgent.isSyncData = true;
        }
        // The server version, tenant id and access key are copied as sent; none is validated here.
        if (dataObj.has("serverVersion")) {
            PreferencesUtil.setServerVersion(context, dataObj.getString("serverVersion"));
        }
        if (dataObj.has("tenantId")) {
            PreferencesUtil.setTenantId(context, dataObj.getLong("tenantId"));
        }
        if (dataObj.has("accessKey")) {
            String accessKey = dataObj.getString("accessKey");
            //save to preference
            PreferencesUtil.setAccessKey(context, accessKey);
        }
        // SRTP開關
        if (dataObj.has("mobileSrtpUsed")) {
            // The SRTP, auto hangup, API, meet-me prefix and outbound filter values are stored as
            // sent. getBoolean, getInt and getString throw on a value of the wrong type, which
            // aborts the rest of login handling through loginResult's catch.
            PreferencesUtil.setMobileSrtpUsed(context, dataObj.getBoolean("mobileSrtpUsed"));
        }
        // 自動掛斷開關
        if (dataObj.has("autoHangupEnabled")) {
            PreferencesUtil.setAutoHangupEnabled(context, dataObj.getBoolean("autoHangupEnabled"));
        }
        // 自動掛斷的時間設定
        if (dataObj.has("autoHangupTimeoutSec")) {
            PreferencesUtil.setAutoHangupTimeoutSec(context, dataObj.getInt("autoHangupTimeoutSec"));
        }
        // 行動裝置支援的API版本
        if (dataObj.has("api")) {
            PreferencesUtil.setApi(context, dataObj.getString("api"));
        }
        if (dataObj.has("meetmePrefix")) {
            PreferencesUtil.setMeetmePrefixOld(context, dataObj.getString("meetmePrefix"));
        }
        // 外線過濾開關
        if (dataObj.has("outboundFilterEnabled")) {
            PreferencesUtil.setOutboundFilterEnabled(context, dataObj.getBoolean("outboundFilterEnabled"));
        }
        //handle permission flag
        savePermissionInfo(dataObj);

        // 取得打卡時區或系統時間
        if (dataObj.has("punchWorkStations")) {
            // Punch work stations are kept as the raw JSON string from the reply; nothing here
            // parses them.
            PreferencesUtil.putString(context, "PUNCH_WORK_STATIONS", dataObj.getString("punchWorkStations"));
        }
        if (dataObj.has("punchSystemTime")) {
            // Stores the clock offset, not the server time: server time minus device time in
            // milliseconds. With punchSystemTime 1,000,500 and a device clock of 1,000,000 the
            // stored value is 500, so device time plus 500 equals the server time at the moment of
            // storing. getPunchServerTime refreshes the same key.
            PreferencesUtil.putLong(context, "PUNCH_SYSTEM_TIMES", dataObj.getLong("punchSystemTime") - System.currentTimeMillis());
        }
        // Written after savePermissionInfo, which stored the same PUNCH_REMINDER_FLAG key from the
        // permission object; this top-level value therefore wins, and a reply without it sets the
        // flag to false even if the permission object said true.
        if (dataObj.has("punchReminderNotifyFlag")) {
            PreferencesUtil.putBoolean(context, "PUNCH_REMINDER_FLAG", dataObj.getBoolean("punchReminderNotifyFlag"));
        } else {
            PreferencesUtil.putBoolean(context, "PUNCH_REMINDER_FLAG", false);
        }
        // The video call license is read before saveLicenceInfo replaces the licence settings, so
        // the comparison further down can tell whether this login changed it and post event 4006
        // only on a change.
        boolean oldVideoCallLicense = PreferencesUtil.hasVideoCallLicense(context);
        //save to preference
        //set app feature switch : licence
        PreferencesUtil.saveLicenceInfo(context, dataObj);
        // 上傳檔案大小的上限
        if (dataObj.has("fileUploadUpperLimit")) {
            // File and text upload limits are copied as integers when present; a missing limit
            // keeps its earlier value.
            PreferencesUtil.setFileUploadUpperLimit(context, dataObj.getInt("fileUploadUpperLimit"));
        }
        // 上傳文字長度的上限
        if (dataObj.has("textUploadUpperLimit")) {
            PreferencesUtil.setTextUploadUpperLimit(context, dataObj.getInt("textUploadUpperLimit"));
        }

        // 取資料	1. 當 有取得 SIP與電話service 的權限 時
        if (PreferencesUtil.hasPhoneCallLicense(context)) {
            if (dataObj.has("mySiteList")) {
                mySiteListResult(dataObj.getJSONArray("mySiteList"));
            } else {
                WebAgent.getInstance(context).getMySiteList();
            }
        }
        // Compares the value captured before saveLicenceInfo with the new one; a switch in either
        // direction posts 4006 with a tag naming its source.
        if (oldVideoCallLicense != PreferencesUtil.hasVideoCallLicense(context)) {
            EventBus.getDefault().post(new EventBusMessage(4006, "WebAgent-doLicenseChange"));
        }

        // 公司名稱
        PreferencesUtil.setCompanyName(context, dataObj.getString("companyName"));
        //login log id
        if (dataObj.has("loginLogId")) {
            // The login log id becomes the session id returned by getLoginSessionId; when it is
            // absent, the previous session id is kept.
            PreferencesUtil.putString(context, "LOGIN_SESSION_ID", dataObj.getString("loginLogId"));
        }

        // Reached only when companyName was present, since it is read just above with getString
        // and no has() check; a missing name throws JSONException up to loginResult's catch, and
        // everything from here on, including setting isLogin, is skipped. From here the agent is
        // switched to request events and the status-off flag is cleared.
        WebAgent.getInstance(context).switchEventRequestStatus(true);
        WebAgent.isStatusOff = false;

        // Unlike most keys, an absent empExtendedSysPhoneConfig clears the stored config to an
        // empty string, so a config from an earlier login does not linger.
        if (dataObj.has("empExtendedSysPhoneConfig")) {
            JSONObject empExtendedSysPhoneConfig = dataObj.getJSONObject("empExtendedSysPhoneConfig");
            PreferencesUtil.setEmpExtendedSysPhoneConfig(context, empExtendedSysPhoneConfig.toString());
        } else {
            PreferencesUtil.setEmpExtendedSysPhoneConfig(context, "");
        }

        // Each functionInfo entry is optional and kept from earlier logins when missing.
        // enableLiteEventLog also sets the history page size used in receiveOldChatEventByEventId:
        // 500 events when on, 20 when off.
        if (dataObj.has("functionInfo")) {
            final JSONObject jsonObject = dataObj.getJSONObject("functionInfo");
            if (jsonObject.has("enableBulletinApi")) {
                PreferencesUtil.setBulletinApiEnabled(context, jsonObject.getBoolean("enableBulletinApi"));
            }
            if (jsonObject.has("enableLiteEventLog")) {
                PreferencesUtil.setLiteEventLogEnabled(context, jsonObject.getBoolean("enableLiteEventLog"));
            }
            if (jsonObject.has("recallDeadline")) {
                PreferencesUtil.setMsgRecallDeadline(context, jsonObject.getInt("recallDeadline"));
            }
            if (jsonObject.has("clientAppDeptMode")) {
                PreferencesUtil.setClientAppDeptMode(context, jsonObject.getInt("clientAppDeptMode"));
            }
        }
        // The address-book scope is applied straight from the reply when present, otherwise
        // requested; a later scope push goes through changeAddressBookScope to the same manager
        // call.
        if (dataObj.has("addressbookScope")) {
            AddressBookScopeManager.changeScope(context, dataObj.getJSONObject("addressbookScope"));
        } else {
            WebAgent.getInstance(context).getAddressBookScope();
        }

        // The shared fax type list is emptied before refilling, so repeated logins do not pile up
        // entries. Server types are lower-cased as they are added; without faxAllowedFileTypes the
        // thirteen built-in extensions are used.
        FaxUtil.FAX_TYPES.clear();
        if (dataObj.has("faxAllowedFileTypes")) {
            JSONArray faxTypeArray = dataObj.getJSONArray("faxAllowedFileTypes");
            for (int i = 0; i < faxTypeArray.length(); i++) {
                FaxUtil.FAX_TYPES.add(faxTypeArray.getString(i).toLowerCase());
            }
        } else {
            FaxUtil.FAX_TYPES.addAll(Arrays.asList("gif", "jpg", "jpeg", "png", "tiff", "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"));
        }

        // Background jobs in this class follow one pattern: register the task with TaskController,
        // then start it. SyncRemoteMarkTask starts before the site and prefix requests below.
        SyncRemoteMarkTask syncRemoteMarkTask = new SyncRemoteMarkTask(context);
        TaskController.getInstance().addTask(syncRemoteMarkTask);
        syncRemoteMarkTask.start();

        //更新所有站台與外撥前綴
        WebAgent.getInstance(context).getAllSiteList();
        // The full site and outbound prefix lists are requested on every login; their replies
        // arrive in allSiteListResult and allOutboundPrefixListResult.
        WebAgent.getInstance(context).getAllOutboundPrefixList();

        // The profile from this reply is stored as the current user, in the contact table through
        // setWSContact and as the user jid; the chat resource from ChatRoomManager is stored
        // alongside it.
        String myResource = ChatRoomManager.getResource();
        PreferencesUtil.setUserInfo(context, contact);
        ContactManager.setWSContact(context, contact, 0, 1);
        PreferencesUtil.setUserJid(context, contact.getJid());
        PreferencesUtil.setUserResource(context, myResource);
        // Marked done first and reopened below only when the server reports a non-zero expiry
        // type, so a reply without reminderExpiredType leaves no password popup pending.
        PreferencesUtil.setPasswordExpiredPopupDone(context, true);

        // The expiry type is saved and the remaining-days count reset to 0; only type 2 with
        // passwordRemainingDays stores a real count. For example, type 2 with 5 days stores 5 and
        // leaves the popup pending, while type 0 stores 0 and keeps it marked done.
        if (dataObj.has("reminderExpiredType")) {
            int passwordExpiredType = dataObj.getInt("reminderExpiredType");
            PreferencesUtil.setPasswordExpiredType(context, passwordExpiredType);
            PreferencesUtil.setPasswordExpiredDays(context, 0);
            if (passwordExpiredType == 2 && dataObj.has("passwordRemainingDays")) {
                int passwordExpiredRemainingDays = dataObj.getInt("passwordRemainingDays");
                PreferencesUtil.setPasswordExpiredDays(context, passwordExpiredRemainingDays);
            }
            if (passwordExpiredType != 0) {
                PreferencesUtil.setPasswordExpiredPopupDone(context, false);
            }
        }

        if (dataObj.has("authOption")) {
            int authOptionType = dataObj.getInt("authOption");
            final AuthOption authOption = AuthOption.getValue(authOptionType);
            // AuthOption.getValue returns null for a code it does not know, and such codes are
            // stored as UC_ONLY; event 5004 is posted whenever authOption is present, whether or
            // not it changed.
            PreferencesUtil.setAuthOption(context, Objects.requireNonNullElse(authOption, AuthOption.UC_ONLY));
            EventBus.getDefault().post(new EventBusMessage(5004));
        }

        if (dataObj.has("numMaskOptions")) {
            JSONObject numMaskOption = dataObj.getJSONObject("numMaskOptions");
            PreferencesUtil.setNumMaskOption(context, numMaskOption);
            // The mask options are saved first and then read back from preferences into WebAgent's
            // cache, so the cache holds exactly what was stored; event 2021 follows.
            WebAgent.getInstance(context).setCacheMaskOptions(PreferencesUtil.getNumMaskOption(context));
            EventBus.getDefault().post(new EventBusMessage(2021));
        }

        // Set only after all the settings above are saved. receiveOldChatEventByEventId checks
        // this flag for every event and abandons a page once it is false.
        WebAgent.isLogin = true;

        // ChatMsgQueueController is resumed only here, after the login succeeded; notifyOnClose
        // suspends it and notifyOnOpen leaves it suspended.
        ChatMsgQueueController.suspendInstance(false);
        PreferencesUtil.setRemainLoggedIn(context);
        // Serialized now, before the logo check and the data task, and later posted with event
        // 2001 as the login information payload.
        final String loginJSON = dataObj.toString();

        handleCompanyLogo(dataObj);

        // GetDataTask starts only after isLogin is set and the message queue has resumed.
        GetDataTask getDataTask = new GetDataTask(context);
        TaskController.getInstance().addTask(getDataTask);
        getDataTask.start();

        // Four events go out in this order once the session is set up: 2016, 2001 with the login
        // JSON, 1019 and 2020.
        EventBus.getDefault().post(new EventBusMessage(2016));

        //Login information
        EventBus.getDefault().post(new EventBusMessage(2001, loginJSON));

        EventBus.getDefault().post(new EventBusMessage(1019));

        EventBus.getDefault().post(new EventBusMessage(2020));
    }

    /**
     * Decides whether to download the company logo by comparing the stored tenant photo time with
     * the reply's tenantPhotoTime, which is 0 when the key is missing. GetLogoTask receives the
     * server's time and is registered and started like the other tasks.
     */
    private void handleCompanyLogo(JSONObject dataObj) throws JSONException {
        long lastTimestamp = PreferencesUtil.getTenantPhotoTime(context);
        long tenantPhotoTime = 0;
        if (dataObj.has("tenantPhotoTime")) {
            tenantPhotoTime = dataObj.getLong("tenantPhotoTime");
        }
        // The newer-only rule applies only when both times are non-zero: stored 100 with server
        // 200 fetches, stored 100 with server 100 does not. If either is 0, as on a first login or
        // when the reply lacks the key, the logo is fetched anyway, even with a time of 0.
        if (lastTimestamp != 0 && tenantPhotoTime != 0) {
            if (tenantPhotoTime > lastTimestamp) {
                long finalTenantPhotoTime = tenantPhotoTime;
                GetLogoTask getLogoTask = new GetLogoTask(context, finalTenantPhotoTime);
                TaskController.getInstance().addTask(getLogoTask);
                getLogoTask.start();
            }
        } else {
            long finalTenantPhotoTime = tenantPhotoTime;
            GetLogoTask getLogoTask = new GetLogoTask(context, finalTenantPhotoTime);
            TaskController.getInstance().addTask(getLogoTask);
            getLogoTask.start();
        }
    }

    /**
     * Writes every permission flag on each login, so a permission withdrawn on the server does not
     * survive locally. Defaults apply to keys missing from the permission object, or to all keys
     * when the object is absent: call transfer config, chat, chat photo, video, file and photo
     * edit default to allowed; blacklist, prefix editing, fuzzy numbers, fax, recording check and
     * both punch flags default to denied.
     */
    private void savePermissionInfo(JSONObject dataObj) throws JSONException {
        boolean permissionCallTransferConfig = true;
        boolean permissionChatAction = true;
        boolean permissionChatPhotoAction = true;
        boolean permissionChatVideoAction = true;
        boolean permissionChatFileAction = true;
        boolean permissionPhotoEdit = true;
        boolean permissionAddToInboundBlacklist = false;
        boolean permissionOutboundPrefixEdit = false;
        boolean permissionFuzzyOutboundNumber = false;
        boolean permissionFaxEnabled = false;
        boolean permissionCheckRecording = false;
        boolean permissionPunchEnabled = false;
        boolean permissionPunchRemind = false;
        // Each key is read with getBoolean, which in org.json also accepts the strings true and
        // false; any other value throws and aborts the rest of login handling.
        if (dataObj.has("permission")) {
            JSONObject permissionObj = dataObj.getJSONObject("permission");

            if (permissionObj.has("callTransferConfig")) {
                permissionCallTransferConfig = permissionObj.getBoolean("callTransferConfig");
            }
            if (permissionObj.has("chatAction")) {
                permissionChatAction = permissionObj.getBoolean("chatAction");
            }
            if (permissionObj.has("chatPhotoAction")) {
                permissionChatPhotoAction = permissionObj.getBoolean("chatPhotoAction");
            }
            if (permissionObj.has("chatVideoAction")) {
                permissionChatVideoAction = permissionObj.getBoolean("chatVideoAction");
            }
            if (permissionObj.has("chatFileAction")) {
                permissionChatFileAction = permissionObj.getBoolean("chatFileAction");
            }
            if (permissionObj.has("modifyPersonalPhoto")) {
                permissionPhotoEdit = permissionObj.getBoolean("modifyPersonalPhoto");
            }
            if (permissionObj.has("addToInboundBlacklist")) {
                permissionAddToInboundBlacklist = permissionObj.getBoolean("addToInboundBlacklist");
            }
            if (permissionObj.has("modifyOutboundPrefix")) {
                permissionOutboundPrefixEdit = permissionObj.getBoolean("modifyOutboundPrefix");
            }
            if (permissionObj.has("fuzzyOutboundNumber")) {
                permissionFuzzyOutboundNumber = permissionObj.getBoolean("fuzzyOutboundNumber");
            }
            if (permissionObj.has("faxEnabled")) {
                permissionFaxEnabled = permissionObj.getBoolean("faxEnabled");
            }
            if (permissionObj.has("checkRecording")) {
                permissionCheckRecording = permissionObj.getBoolean("checkRecording");
            }
            if (permissionObj.has("punchEnabled")) {
                permissionPunchEnabled = permissionObj.getBoolean("punchEnabled");
            }
            if (permissionObj.has("punchReminderNotifyFlag")) {
                permissionPunchRemind = permissionObj.getBoolean("punchReminderNotifyFlag");
            }
        }
        PreferencesUtil.putBoolean(context, "PERMISSION_CALL_TRANASFER_CONFIG", permissionCallTransferConfig);
        PreferencesUtil.putBoolean(context, "PERMISSION_CHAT", permissionChatAction);
        PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_PHOTO_ACTION", permissionChatPhotoAction);
        PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_VIDEO_ACTION", permissionChatVideoAction);
        PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_FILE_ACTION", permissionChatFileAction);
        PreferencesUtil.putBoolean(context, "PERMISSION_PHOTO_EDIT", permissionPhotoEdit);
        PreferencesUtil.putBoolean(context, "PERMISSION_ADD_TO_INBOUND_BLACKLIST", permissionAddToInboundBlacklist);
        PreferencesUtil.putBoolean(context, "PERMISSION_OUTBOUND_PREFIX_EDIT", permissionOutboundPrefixEdit);
        PreferencesUtil.putBoolean(context, "PERMISSION_FUZZY_OUTBOUND_NUMBER", permissionFuzzyOutboundNumber);
        PreferencesUtil.putBoolean(context, "PERMISSION_FAX_ENABLED", permissionFaxEnabled);
        PreferencesUtil.putBoolean(context, "PERMISSION_CHECK_RECORDING", permissionCheckRecording);
        PreferencesUtil.putBoolean(context, "PERMISSION_PUNCH_ENABLED", permissionPunchEnabled);
        // The PUNCH_REMINDER_FLAG written here is replaced later in handleLoginResult by the
        // top-level punchReminderNotifyFlag, or by false when that key is absent.
        PreferencesUtil.putBoolean(context, "PUNCH_REMINDER_FLAG", permissionPunchRemind);
    }

    @Override
    public void logoutResult(String returnInfo) {
        // Logout handling is done in WebAgent; the server's text is passed through unchanged.
        WebAgent.getInstance(context).logoutResultOK(returnInfo);
    }

    // ----------------------------- Scope 相關 -----------------------------
    @Override
    public void changeAddressBookScope(JSONObject resultData) {
        // A pushed address-book scope change goes to the same AddressBookScopeManager call that
        // login uses.
        AddressBookScopeManager.changeScope(context, resultData);
    }

    // ----------------------------- 通訊錄相關 -----------------------------
    @Override
    public void matchEmplyeeByPhoneNumber(JSONObject dataObj, JSONObject paraObj) {
        // Resolves an employee looked up by phone number and hands it to PhoneAgent with the
        // request's token. Without a token, or with a null or empty data object, the method
        // returns before onContactLoaded, so the lookup gets no answer; the same happens when the
        // parsed contact has no jid.
        try {
            if (!paraObj.has("token") || dataObj == null || dataObj.length() == 0) {
                return;
            }
            final String token = paraObj.getString("token");

            Gson gson = new Gson();
            //取出資料並加入
            final LiteContact contact = gson.fromJson(dataObj.toString(), new TypeToken<LiteContact>() {
            }.getType());

            if (contact == null || contact.getJid() == null) {
                return;
            }
            ArrayList<PhotoLoadTask> changeList = new ArrayList<>();
            // When this call returns true, one EmpPhotoTask keyed by genEmpKey is queued through
            // ContactManager.refreshPhotoList; otherwise no photo work is started.
            if (ContactManager.setWSContactWithPhotoCheckIfNotExist(context, contact, 0)) {
                // 解析並發出更新頭像的要求
                EmpPhotoTask task = new EmpPhotoTask();
                task.setEmpKey(KeyUtil.genEmpKey(contact));
                changeList.add(task);
            }
            if (!changeList.isEmpty()) {
                ContactManager.refreshPhotoList(context, changeList);
            }
            // PhoneAgent receives the token with the contact, so the reply can be matched to the
            // lookup that asked for it.
            PhoneAgent.getInstance(context).onContactLoaded(token, contact);

        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void changeEmployeeListByIds(JSONArray contactJidList, JSONObject paraObj, long timestamp) {
        // The optional token is passed to ContactManager and is null when the request had none. If
        // chatRoomJid was part of the request, that room's member timestamp is set to this reply's
        // timestamp after the update.
        try {
            String token = null;
            if (paraObj.has("token")) {
                token = paraObj.getString("token");
            }
            ContactManager.updateEmployeeListIds(context, contactJidList, token);
            if (paraObj.has("chatRoomJid")) {
                String roomJid = paraObj.getString("chatRoomJid");
                UCDBChatRoom.setMemberTimestamp(context, roomJid, timestamp);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void changeEmployeeListByJids(JSONObject resultData) {
        try {
            if (resultData.has("contactList")) {
                JSONArray contactJidList = resultData.getJSONArray("contactList");
                ContactManager.updateEmployeeListJids(context, contactJidList);
            }
            if (resultData.has("badJidList")) {
                JSONArray badJidList = resultData.getJSONArray("badJidList");
                ContactManager.handleBadJidList(context, badJidList);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void getAddExtraAddressBookByJidsReuslt(JSONObject resultData) {
        // Only the badJidList of the add-extra reply is used here; the added jids are not read
        // from this reply.
        try {
            if (resultData.has("badJidList")) {
                JSONArray badJidList = resultData.getJSONArray("badJidList");
                ContactManager.handleBadJidList(context, badJidList);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void getRemoveExtraAddressBookByJidsReuslt(JSONObject resultData) {
        // As with the add-extra reply, only badJidList is processed; a reply without it does
        // nothing.
        try {
            if (resultData.has("badJidList")) {
                JSONArray badJidList = resultData.getJSONArray("badJidList");
                ContactManager.handleBadJidList(context, badJidList);
            }

        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void changeEmployeeList(JSONArray contactList, JSONObject paraObj, long timestamp) {
        // Employee list changes go to ContactManager together with the request parameters and the
        // server timestamp.
        ContactManager.updateEmployeeList(context, contactList, paraObj, timestamp);
    }

    @Override
    public void deleteJidList(JSONArray jidList, long timestamp) {
        // Deleted jids are cleaned up by a background task rather than on the caller's thread; the
        // timestamp goes with the task.
        LoadDeletedJidDataTask task = new LoadDeletedJidDataTask(context, jidList, timestamp);
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void changeLocationList(JSONArray locationList, long timestamp) {
        // Location list updates are handed to ContactManager with their timestamp.
        ContactManager.updateLocationList(context, locationList, timestamp);
    }

    // ----------------------------- 會議室相關 -----------------------------
    @Override
    public void changeMeetMeList(JSONObject dataObj) {
        // Meet-me list, single-room and member updates are handed to MeetmeManager unchanged.
        MeetmeManager.updateMeetMeList(context, dataObj);
    }

    @Override
    public void changeOneMeetMe(JSONObject dataObj) {
        MeetmeManager.updateOneMeetMe(context, dataObj);
    }

    @Override
    public void changeMeetMeListUser(JSONObject dataObj) {
        MeetmeManager.updateMeetMeUserList(context, dataObj);
    }

    @Override
    public void meetMeJoinEvent(JSONObject resultData) {
        // Join, leave and mute pushes are each handled by their own task started through
        // TaskController; end and talking pushes below are only logged.
        MeetmeJoinTask task = new MeetmeJoinTask(context, resultData);
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void meetMeLeaveEvent(JSONObject resultData) {
        MeetmeLeaveTask task = new MeetmeLeaveTask(context, resultData);
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void meetMeEndEvent(JSONObject resultData) {
        Log.d(getClass().getSimpleName(), "meetMeEndEvent:" + resultData);
    }

    @Override
    public void meetMeTalkingEvent(JSONObject resultData) {
        Log.d(getClass().getSimpleName(), "meetMeEndEvent:" + resultData);
    }

    @Override
    public void meetMeMuteEvent(JSONObject resultData) {
        MeetmeMuteTask task = new MeetmeMuteTask(context, resultData);
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void meetMeLockEvent(JSONObject resultData) {
        // A null push is ignored. The meetMe field is read as a string and parsed to a long, so a
        // non-numeric id throws NumberFormatException, which the JSONException catch below does
        // not handle.
        if (resultData == null) return;

        try {
            long meetmeId = Long.parseLong(resultData.getString("meetMe"));
            boolean status = resultData.getBoolean("status");
            // status true locks the room in UCDBConf and posts 4206 with the room id; false
            // unlocks it and posts 4207. The database is written before the event, so subscribers
            // read the new state.
            if (status) {
                UCDBConf.updateConfRoomLockState(context, meetmeId, true);

                EventBus.getDefault().post(new EventBusMessage(4206, Long.valueOf(meetmeId)));
            } else {
                UCDBConf.updateConfRoomLockState(context, meetmeId, false);
                EventBus.getDefault().post(new EventBusMessage(4207, Long.valueOf(meetmeId)));
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void meetMeLockResult(int returnCode, long meetMeId) {
        // Lock, unlock, mute-all, unmute-all and kick-all replies are only logged, at debug level
        // for code 0 and at error level otherwise; none of them changes local state.
        if (returnCode == 0) {
            Log.d("WebConnectionListener", "Conf Room ID:" + meetMeId + " lock OK");
        } else {
            Log.e("WebConnectionListener", "Conf Room ID:" + meetMeId + " lock failed");
        }
    }

    @Override
    public void meetMeUnLockResult(int returnCode, long meetMeId) {
        if (returnCode == 0) {
            Log.d("WebConnectionListener", "Conf Room ID:" + meetMeId + " unlock OK");
        } else {
            Log.e("WebConnectionListener", "Conf Room ID:" + meetMeId + " unlock failed");
        }
    }

    @Override
    public void meetMeMuteAllResult(int returnCode, long meetMeId) {
        if (returnCode == 0) {
            Log.d("WebConnectionListener", "Conf Room ID:" + meetMeId + " mute OK");
        } else {
            Log.e("WebConnectionListener", "Conf Room ID:" + meetMeId + " mute failed");
        }
    }

    @Override
    public void meetMeUnMuteAllResult(int returnCode, long meetMeId) {
        if (returnCode == 0) {
            Log.d("WebConnectionListener", "Conf Room ID:" + meetMeId + " unmute OK");
        } else {
            Log.e("WebConnectionListener", "Conf Room ID:" + meetMeId + " unmute failed");
        }
    }

    @Override
    public void meetMeKickAllResult(int returnCode, long meetMeId) {
        if (returnCode == 0) {
            Log.d("WebConnectionListener", "Conf Room ID:" + meetMeId + " kickall OK");
        } else {
            Log.e("WebConnectionListener", "Conf Room ID:" + meetMeId + " kickall failed");
        }
    }

    @Override
    public void allSiteListResult(JSONArray dataArray) {
        // Site and outbound prefix lists are parsed by their managers; login requests both on
        // every session.
        SiteManager.parseSiteListResult(context, dataArray);
    }

    @Override
    public void allOutboundPrefixListResult(JSONArray dataArray) {
        OutboundPrefixManager.parseOutboundPrefixListResult(context, dataArray);
    }

    // ----------------------------- 所屬站台/單台載入相關 -----------------------------
    @Override
    public void mySiteListResult(JSONArray dataArray) {
        // The raw array is stored first and processSiteListResult reads it back from preferences,
        // so the site choice is made from the stored copy.
        PreferencesUtil.setSipMyPbxSiteList(context, dataArray.toString());
        processSiteListResult();
    }

    /**
     * Chooses the PBX site, then starts SIP registration. The stored list is reduced to its id
     * values; if that yields null, nothing changes, not even siteSelectionListRequired. With
     * several sites the previously used site is kept if still listed: ids 3 and 7 with stored 7
     * keep 7, while stored 5, or no stored site (-1), sets siteSelectionListRequired and stops so
     * a site can be chosen.
     */
    private void processSiteListResult() {
        String[] sipMyPbxSiteList = CommonUtil.getJsonDataArray(PreferencesUtil.getSipMyPbxSiteList(context), "id");
        if (sipMyPbxSiteList == null) {
            return;
        }
        WebAgent.siteSelectionListRequired = false;
        long siteId = -1;
        if (sipMyPbxSiteList.length > 1) {
            long oldSiteId = PreferencesUtil.getSipUsePbxSite(context);
            if (oldSiteId == -1) {
                Log.i("WebConnectionListener", "multiSite siteSelectionListRequired site empty");
                WebAgent.siteSelectionListRequired = true;
                return;
            }
            for (String id : sipMyPbxSiteList) {
                if (Long.parseLong(id) == oldSiteId) {
                    siteId = oldSiteId;
                    break;
                }
            }
            if (siteId == -1) {
                WebAgent.siteSelectionListRequired = true;
                return;
            }
        }//END IF
        else if (sipMyPbxSiteList.length == 1) {
            // A single site is taken without asking. An empty list falls through both branches
            // with siteId still -1, and that -1 is stored and used below.
            Log.i("WebConnectionListener", "oneSite");
            siteId = Long.parseLong(sipMyPbxSiteList[0]);
            if (siteId == -1) {
                Log.e("WebConnectionListener", "Not Set SIP PBX Site!!!!");
                return;
            }
        }

        // The site id is stored as a string, and WebAgent is told the login site before any SIP
        // work starts.
        PreferencesUtil.setSipUsePbxSite(context, String.valueOf(siteId));
        WebAgent.getInstance(context).updateLoginSite();

        // If the SIP user name, address or password is missing, WebAgent starts requesting a SIP
        // account, answered in sipAccountResult. With all three present, an unregistered phone
        // (isRegistered 0) is started through event 4001; otherwise the login SIP is updated on
        // the server and registration is redone by hand.
        if (StringUtils.isBlank(PreferencesUtil.getSipUserName(context))
                || StringUtils.isBlank(PreferencesUtil.getSipIpAddress(context))
                || StringUtils.isBlank(PreferencesUtil.getSipPassword(context))) {
            Log.i("WebConnectionListener", "mySiteListResult getSipAccount");
            WebAgent.getInstance(context).startSipRequestProcess("processSiteListResult single");
        } else {
            Log.d("WebConnectionListener", "mySiteListResult PhoneAgent initSipEngineProfile isRegistered:" + PhoneAgent.isRegistered);
            if (PhoneAgent.isRegistered == 0) {
                EventBus.getDefault().post(new EventBusMessage(4001, "processSiteListResult single"));
            } else {
                WebAgent.getInstance(context).updateLoginSip();
                PhoneAgent.getInstance(context).manualRegistSip();
            }
        }
    }

    @Override
    public void sipAccountResult(JSONObject dataObj) {
        Log.d("WebConnectionListener", "sipAccountResult received");
        Log.d("WebConnectionListener", "sipAccountResult isGetSipAccount " + WebAgent.haveSipAccountReady);
        // Accepts only the first SIP account reply: the ready flag is set before anything is
        // parsed, so later replies are ignored by this method even when this one fails to parse.
        // The repeating request is stopped at the same time.
        if (!WebAgent.haveSipAccountReady) {
            WebAgent.haveSipAccountReady = true;
            WebAgent.getInstance(context).stopSipRequestProcess();
            try {
                // userName, password, server and externalIp are required; a missing one throws
                // JSONException, which is logged below, and no account is saved.
                String user = dataObj.getString("userName");
                String password = dataObj.getString("password");
                String ip = dataObj.getString("server");
                String externalIp = dataObj.getString("externalIp");
                // Ports start as 5060 and 5061 and are replaced only by numeric values from the
                // reply; each optional port has its own try, so a bad port is logged and its
                // default kept while the rest still apply. A port of 5080 is stored as the string
                // 5080; externalPort stays null when absent.
                String port = "5060";
                String tlsPort = "5061";
                String externalPort = null;
                try {
                    if (dataObj.has("port")) {
                        port = dataObj.getLong("port") + "";
                    }
                } catch (Exception ex) {
                    Log.e("WebConnectionListener", "ERROR:" + ex.getLocalizedMessage(), ex);
                }
                try {
                    if (dataObj.has("tlsPort")) {
                        tlsPort = dataObj.getLong("tlsPort") + "";
                    }
                } catch (Exception ex) {
                    Log.e("WebConnectionListener", "ERROR:" + ex.getLocalizedMessage(), ex);
                }
                try {
                    if (dataObj.has("externalPort")) {
                        externalPort = dataObj.getLong("externalPort") + "";
                    }
                } catch (Exception ex) {
                    Log.e("WebConnectionListener", "ERROR:" + ex.getLocalizedMessage(), ex);
                }

                //set value to shared preferences
                PreferencesUtil.setSipPhoneInfo(context, user, password, ip, externalIp, port, tlsPort, externalPort);
                // All seven values are saved in one call before event 4001 is posted, so
                // subscribers to that event read a complete account.
                Log.e("WebConnectionListener", "handlePhoneEngineConnect .............................................");
                // notifyPhoneCallService isPhoneEngineConnected
                EventBus.getDefault().post(new EventBusMessage(4001, "sipAccountResult==> getSipAccount"));
            } catch (JSONException e) {
                Log.e("WebConnectionListener", "sipAccountResult error: " + e.getLocalizedMessage(), e);
            }
        }
    }


    // ----------------------------- 資料變更接收 -----------------------------
    @Override
    public void dataChange(JSONObject dataObj) {
        // Null pushes are dropped. Read, played and reader-count changes are routed to
        // ChatEventController alongside chat events; every other type goes straight to
        // DataChangeEventManager. A push without a type string throws JSONException and is only
        // logged.
        if (dataObj == null) {
            return;
        }
        try {
            String type = dataObj.getString("type");
            if (Objects.equals("CHAT_EVENT_READ", type) || Objects.equals("CHAT_EVENT_PLAYED", type) || Objects.equals("CHAT_READER_COUNT", type)) {
                ChatEventController.getInstance(this).addDataChangedEvent(dataObj);
            } else {
                DataChangeEventManager.receiveDataChangeEvent(context, dataObj);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void listVoiceAndRecordMessageResult(JSONObject resultData, long timestamp) {
        // Voice and record message lists, and their deleted counterparts below, are passed with
        // the server timestamp to ContactManager.
        ContactManager.updateVoiceList(context, resultData, timestamp);
    }

    @Override
    public void listDeletedVoiceAndRecordMessageResult(JSONObject resultData, long timestamp) {
        ContactManager.updateDeletedVoiceList(context, resultData, timestamp);
    }

    @Override
    public void changeCompanyName(JSONObject dataObj) {
        // The new company name is saved before event 2018 is posted, so subscribers read the
        // updated name; a push without companyName is only logged.
        try {
            String companyName = dataObj.getString("companyName");
            PreferencesUtil.setCompanyName(context, companyName);
            EventBus.getDefault().post(new EventBusMessage(2018));
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void gotMessage(JSONObject dataObj) {
        // Generic messages are not parsed here; the whole object travels as the payload of event
        // 8200.
        EventBus.getDefault().post(new EventBusMessage(8200, dataObj));
    }

    @Override
    public void updateLoginSipResult(int returnCode) {
        // Only success sets the flag; a failure leaves it as it was, and handleLoginResult clears
        // it at every login.
        if (returnCode == 0) {
            PhoneAgent.isUpdateLoginSip = true;
        }
    }

    // ----------------------------- 聊天相關 -----------------------------

    @Override
    public void processChatEvent(JSONObject dataObj) {
        // Live chat events are processed with the history flag false; receiveOldChatEventByEventId
        // passes true for the same processing, and both share downloadFileTaskMap.
        ChatEventManager.processChatEventLocal(context, dataObj, false, downloadFileTaskMap);
    }

    @Override
    public void processDataChangedEvent(JSONObject dataObj) {
        // Unlike dataChange, this path does not divert the read, played or reader-count types;
        // every change goes to DataChangeEventManager.
        DataChangeEventManager.receiveDataChangeEvent(context, dataObj);
    }

    @Override
    public void receiveOneRoomInfo(JSONObject chatRoomInfo, JSONObject empInfo) {
        Log.d("WebConnectionListener", "receiveOneRoomInfo");
        // One chat room's info and the related employee info are applied by a background task.
        UpdateSingleChatRoomInfoTask task = new UpdateSingleChatRoomInfoTask(context, chatRoomInfo, empInfo);
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void receiveRoomsUpdate(JSONArray roomJidList, Long timestamp) {
        // Each listed room first gets a remote sync mark and is then requested again from the
        // server; a bad entry is logged and skipped. The room info timestamp is saved after the
        // loop, even for a null list; oldEventFetchAfterWork treats any stored value other than -1
        // as a reason to ask only for updated rooms.
        for (int i = 0; roomJidList != null && i < roomJidList.length(); i++) {
            try {
                final String roomJid = roomJidList.getString(i);
                UCDBRemoteMark.addSyncChatRoomRemoteMark(context, roomJid);
                WebAgent.getInstance(context).getOneRoomNew(roomJid, true);
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "receiveRoomsUpdate failed: " + e.getLocalizedMessage(), e);
            }
        }
        PreferencesUtil.setTimeStamp(context, "contact.getChatRoomInfo.TimeStamp", timestamp);
    }

    @Override
    public void getPhoneEmpStatusResult(int returnCode, String returnInfo, JSONArray dataArray) {
        // Employee phone statuses are not applied here; they are queued in EventController as type
        // 4. Location statuses use type 7 and unread chat event ids type 6.
        if (returnCode == 0) {
            // add to EventController
            EventController.getInstance(context).addEvent(dataArray, 4);
        } else {
            Log.e(getClass().getSimpleName(), "getPhoneStatusResult fail!:" + returnInfo);
        }
    }

    @Override
    public void getPhoneLocStatusResult(int returnCode, String returnInfo, JSONArray dataArray) {
        if (returnCode == 0) {
            // add to EventController
            EventController.getInstance(context).addEvent(dataArray, 7);
        } else {
            Log.e(getClass().getSimpleName(), "getPhoneStatusResult fail!:" + returnInfo);
        }
    }

    @Override
    public void changeRoomSubjectResult(int returnCode, String roomJid) {
        // Subject change, notice disable and notice enable replies only log and toast; the enable
        // reply shows its toast only when showToast is true.
        if (returnCode == 0) {
            Log.d(getClass().getSimpleName(), "changeRoomSubjectResult:" + roomJid + " success!");
            ToastUtil.show(context, R.string.chatroom_notice_name_update_success, Toast.LENGTH_SHORT);
        } else {
            Log.e(getClass().getSimpleName(), "changeRoomSubjectResult:" + roomJid + " failed!");
        }
    }

    @Override
    public void disableChatRoomNoticeResult(int returnCode, String roomJid) {
        if (returnCode == 0) {
            Log.d(getClass().getSimpleName(), "disableChatRoomNoticeResult:" + roomJid + " success!");
            ToastUtil.show(context, context.getString(R.string.common_notice_update_success), Toast.LENGTH_SHORT);
        } else {
            Log.e(getClass().getSimpleName(), "disableChatRoomNoticeResult:" + roomJid + " failed!");
        }
    }

    @Override
    public void enableChatRoomNoticeResult(int returnCode, String roomJid, boolean showToast) {
        if (returnCode == 0) {
            Log.d(getClass().getSimpleName(), "enableChatRoomNoticeResult:" + roomJid + " success!");
            if (showToast) {
                ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
            }
        } else {
            Log.e(getClass().getSimpleName(), "enableChatRoomNoticeResult:" + roomJid + " failed!");
        }
    }

    @Override
    public void getDisableChatRoomNoticeListResult(int returnCode, JSONArray dataArray) {
        // Replaces the whole set of rooms with notifications off: the stored set is cleared first,
        // then every jid in the reply is disabled. A null array leaves the set empty, and a bad
        // entry stops the loop, so only the jids before it are disabled. A failed reply changes
        // nothing.
        if (returnCode == 0) {
            try {
                UserDatabaseManager.clearDisableNotificationData(context);
                for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                    String roomJid = dataArray.getString(i);
                    UserDatabaseManager.disableNotification(context, roomJid);
                }
            } catch (JSONException e) {
                Log.e("WebConnectionListener", "[ERROR] getDisableChatRoomNoticeListResult: " + dataArray, e);
            }
        }
    }


    // ----------------------------- 聊天歷史相關 -----------------------------
    @Override
    public void receiveChatEvent(JSONObject dataObj) {
        // While the controller is active, events are handed over for processing; while it is
        // inactive, as from a login reply until the history fetch finishes, they are queued.
        // receiveOldChatEventByEventId unqueues each event it processes itself.
        Log.i("WebConnectionListener", "receive Chat Event  " + dataObj);
        if (ChatEventController.getInstance(this).isActive()) {
            ChatEventController.getInstance(this).addChatEvent(dataObj);
        } else {
            ChatEventController.getInstance(this).queueChatEvent(dataObj);
        }
    }

    /**
     * Processes one page of old chat events, then either asks for the next page or finishes the
     * fetch. Every event is stored as history and removed from the live queue, and the screens are
     * refreshed periodically during the page and once after it.
     */
    @Override
    public void receiveOldChatEventByEventId(JSONArray dataArray, long lastEventId) {
        // A page exactly as long as the page size is taken to mean more events remain. With the
        // lite event log on, a page of 500 fetches again while a page of 320 ends the fetch; with
        // it off, the limit is 20.
        int preFetchSize = PreferencesUtil.isLiteEventLogEnabled(context) ? 500 : 20;
        boolean fetchMore = false;
        if (dataArray != null) {
            final int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    // Checked for every event: once isLogin is false the method returns at once,
                    // skipping the refresh posts, the next page and the after-work, so the chat
                    // event controller stays inactive.
                    if (!WebAgent.isLogin) {
                        return;
                    }
                    final JSONObject object = dataArray.getJSONObject(i);
                    // Each event first sets the stored sync time from its own timestamp, then is
                    // processed as history and removed from the controller's queue of live events.
                    handleTimestamp(object);
                    EventBus.getDefault().post(new EventBusMessage(8101));
                    ChatEventManager.processChatEventLocal(context, object, true, downloadFileTaskMap);
                    ChatEventController.getInstance(this).unqueueChatEvent(object);
                } catch (Exception ex) {
                    // A failing event is logged and skipped; continue also skips the periodic
                    // refresh check for that index.
                    Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                    continue;
                }
                // Refresh events go out at indexes 0, 100, 200 and so on, so a 500-event page
                // refreshes the screens five times while it is stored, plus once more after the
                // loop.
                if (i % 100 == 0) {
                    EventBus.getDefault().post(new EventBusMessage(8101));
                    EventBus.getDefault().post(new ChatMsgChangedEvent());
                    EventBus.getDefault().post(new ContactHistoryChangedEvent());
                    EventBus.getDefault().post(new EventBusMessage(8202));
                }
            }//END FOR
            // The length test counts every entry in the array, failed ones included; a null array
            // leaves fetchMore false and ends the fetch.
            fetchMore = dataArray.length() == preFetchSize;
        }
        EventBus.getDefault().post(new EventBusMessage(8101));
        EventBus.getDefault().post(new ChatMsgChangedEvent());
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
        EventBus.getDefault().post(new EventBusMessage(8202));
        // A full page starts a task that asks for the next page, whose reply comes back to this
        // method. The last page runs the after-work, re-activates the chat event controller that
        // loginResult deactivated, and completes the first sync if it was still pending.
        if (fetchMore) {
            GetOldChatHistoryPageEventIdTask task = new GetOldChatHistoryPageEventIdTask(context);
            TaskController.getInstance().addTask(task);
            task.start();
        } else {
            // The after-work runs before the controller is re-activated, and the first sync is
            // completed only after both.
            oldEventFetchAfterWork(lastEventId);
            ChatEventController.getInstance(this).active();
            // the last page of the history the user chose to import ends the first sync
            if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
                initChatEventDone();
            }
        }
    }

    @Override
    public void receiveChatEventDetailsByEventId(JSONArray dataArray) {
        // Detail records are processed one at a time; a failing record is logged and the rest are
        // still applied.
        if (dataArray != null) {
            final int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    final JSONObject object = dataArray.getJSONObject(i);
                    ChatEventManager.processChatEventDetails(context, object);
                } catch (Exception ex) {
                    Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                }
            }//END FOR
        }
    }

    /**
     * Copies data.timestamp of a chat event into the sync current time, so the stored time is that
     * of the event processed last. An event without a data object is logged; one whose data has no
     * timestamp leaves the time unchanged.
     */
    private void handleTimestamp(JSONObject dataObj) {
        if (dataObj != null) {
            try {
                //將 chat event time 更新到 lastSync time
                JSONObject data = dataObj.getJSONObject("data");
                if (data.has("timestamp")) {
                    long timestamp = data.getLong("timestamp");
                    PreferencesUtil.setSyncDataCurrentTime(context, timestamp);
                }
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "chatevent:" + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Runs once a history fetch has reached its last page and starts the follow-up syncs in a
     * fixed order: chat rooms, message reader info, the oldest event id, unread and played lists,
     * recalls for API 11 and later, and recordings when recording checks are enabled.
     */
    private void oldEventFetchAfterWork(long lastEventId) {
        Log.i("WebConnectionListener", "oldEventFetchAfterWork ........................................................ ");
        // The sync time is set to the device clock here, overriding the per-event times that
        // handleTimestamp stored during the fetch.
        PreferencesUtil.setSyncDataCurrentTime(context, System.currentTimeMillis());
        //後續動作：
        //1.調用getRoomsForUpdate 或 SyncChatRoomInfoTask
        //2.調用getChatMessageReaderInfo 或 設定 reader info timestamp
        //3.調用updateOldestChatEventId 或 updateOldestChatEventIdToCurrent
        //4.調用unread chatevent list
        boolean isRoomApiReady = PreferencesUtil.isRoomUpdateApiReady(context);
        // Both flags are read once, before anything below; isSyncDone keeps this value for the
        // 8506 check at the end even if the first sync completes afterwards.
        boolean isSyncDone = PreferencesUtil.isSyncOldChatEventDone(context);
        // handle chatroom api
        if (isRoomApiReady && isSyncDone) {
            // With the room API ready and the first sync done, a missing room timestamp (-1) is
            // seeded with lastEventId and followed by a full SyncChatRoomInfoTask, while an
            // existing one asks only for updated rooms. In every other case the full task runs.
            Long lastSycnChatInfoTime = PreferencesUtil.getTimeStamp(context, "contact.getChatRoomInfo.TimeStamp");
            if (lastSycnChatInfoTime == -1) {
                PreferencesUtil.setTimeStamp(context, "contact.getChatRoomInfo.TimeStamp", lastEventId);
                SyncChatRoomInfoTask task = new SyncChatRoomInfoTask(context);
                TaskController.getInstance().addTask(task);
                task.start();
            } else {
                WebAgent.getInstance(context).getRoomsForUpdate();
            }
        } else {
            SyncChatRoomInfoTask task = new SyncChatRoomInfoTask(context);
            TaskController.getInstance().addTask(task);
            task.start();
        }
        // handle chat message reader info
        Long lastSycnReaderTime = PreferencesUtil.getTimeStamp(context, "contact.getChatMessageReaderInfo.TimeStamp");
        // Reader info works the same way: a missing timestamp is seeded with lastEventId and
        // nothing is requested now; an existing one requests reader info, whose reply saves the
        // new timestamp.
        if (lastSycnReaderTime == -1) {
            PreferencesUtil.setTimeStamp(context, "contact.getChatMessageReaderInfo.TimeStamp", lastEventId);
        } else {
            WebAgent.getInstance(context).getChatMessageReaderInfo();
        }

        //update oldest chat event to current
        Long oldestEventId = UCDBMessage.getOldestEventId(context);
        // When no local message has an event id, the server is told to move the oldest id to
        // current; otherwise it receives the oldest local id.
        if (oldestEventId == null || oldestEventId == 0) {
            WebAgent.getInstance(context).updateOldestChatEventIdToCurrent();
        } else {
            WebAgent.getInstance(context).updateOldestChatEventId(oldestEventId);
        }
        WebAgent.getInstance(context).getUnreadChatEventIdList();
        WebAgent.getInstance(context).getPlayedChatEventIdList();
        if (ApiVersion.isApi11Later(context)) {
            WebAgent.getInstance(context).getRecallInfo();
        }
        // The records sync flag is set to 1 before the first page is requested;
        // getEmpContactRecordsResult keeps requesting pages and sets it back to 0 after an empty
        // page or when recording checks are off.
        if (PreferencesUtil.isCheckRecording(context)) {
            WebAgent.loadRecordsSyncFlag.set(1);
            WebAgent.getInstance(context).getEmpContactRecordsByPage();
        }
        // The download map is emptied only here, after all history for this fetch has been
        // processed; the refresh events follow, and 8506 is posted only if the first sync was
        // already done when this method started.
        downloadFileTaskMap.clear();
        EventBus.getDefault().post(new ChatMsgChangedEvent());
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
        EventBus.getDefault().post(new EventBusMessage(8202));
        if (isSyncDone) {
            EventBus.getDefault().post(new EventBusMessage(8506));
        }
    }
//================================================================================================================

    @Override
    public void getSendMessageSucceed(String packetId, long newChatEventId) {
        // A direct message confirmed by the server gets the new event id both as its chat event id
        // and as its sync event id; a room message, in the next method, gets only the sync id.
        Log.i("WebConnectionListener", "Receive send message succeed event: packetId:" + packetId + ", chatEventId:" + newChatEventId);
        UCDBMessage.updateChatMsgChatEventId(context, packetId, newChatEventId);
        UCDBMessage.updateChatMsgSyncEventId(context, packetId, newChatEventId);
    }

    @Override
    public void getSendRoomMessageSucceed(String packetId, long chatEventId) {
        Log.i("WebConnectionListener", "Receive send message succeed event: packetId:" + packetId + ", chatEventId:" + chatEventId);
        UCDBMessage.updateChatMsgSyncEventId(context, packetId, chatEventId);
    }

    @Override
    public void getSendMessageFailed(String packetId, String chatRoomJid, String errorMsg) {
        // The message is marked E in the database before the status event is posted; the event
        // carries the room jid, packet id, the same E status and the server's error text.
        Log.i("WebConnectionListener", "Receive send message failed event: packetId:" + packetId);

        ChatRoomManager.updateMsgStatus(context, packetId, "E");
        ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
        event.setChatRoomJid(chatRoomJid);
        event.setPacketId(packetId);
        event.setMsgStatus("E");
        event.setErrorMsg(errorMsg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void makeTwoStepTransferResult(int transResult, String toNum) {
        // Two-step transfer, three-way calling and conference invite replies share one pattern: a
        // short success toast, or a long failure toast plus event 4019.
        Log.i("WebConnectionListener", "returnCode:" + transResult + " returnInfo:" + toNum);
        if (transResult == 0) {
            ToastUtil.show(context, R.string.call_notice_two_step_transfer_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, R.string.call_notice_two_step_transfer_failed, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventBusMessage(4019));
        }
    }

    @Override
    public void makeThreeWayCallingResult(int result, String threeWayInfo) {
        Log.i("WebConnectionListener", "returnCode:" + result + " returnInfo:" + threeWayInfo);
        if (result == 0) {
            ToastUtil.show(context, R.string.call_notice_make_three_way_calling_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, R.string.call_notice_make_three_way_calling_failed, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventBusMessage(4019));
        }
    }

    @Override
    public void makeInviteConferenceResult(int returnCode, String returnInfo) {
        Log.i("WebConnectionListener", "returnCode:" + returnCode + " returnInfo:" + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.call_notice_invite_join_conference_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, R.string.call_notice_invite_join_conference_failed, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventBusMessage(4019));
        }
    }

    @Override
    public void addPhoneNumToOutboundBlackList(int returnCode, String returnInfo, String number) {
        // Maps the server code to a message: 0 success, -1 not logged in (without the number), -2
        // empty number, -3 empty reason, -4 reason too long, -5 number already listed, -500 no
        // permission, and any other code a general error. For example, -5 for number n shows the
        // already-listed text for n.
        Log.i("WebConnectionListener", "returnCode:" + returnCode + " returnInfo:" + returnInfo);
        String msg;
        if (returnCode == 0) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_success, number);
        } else if (returnCode == -1) {
            msg = context.getString(R.string.agent_state_change_failed_not_login);
        } else if (returnCode == -2) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_number_empty, number);
        } else if (returnCode == -3) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_reason_empty, number);
        } else if (returnCode == -4) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_reason_too_long, number);
        } else if (returnCode == -5) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_number_exist, number);
        } else if (returnCode == -500) {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_no_permission, number);
        } else {
            msg = context.getString(R.string.phone_history_add_to_outbound_black_list_failed_general_error, number);
        }
        ToastUtil.show(context, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void addPhoneNumToInboundBlackList(int returnCode, String returnInfo, String number) {
        // Same code-to-message table as the outbound version, using the inbound strings.
        Log.i("WebConnectionListener", "returnCode:" + returnCode + " returnInfo:" + returnInfo);
        String msg;
        if (returnCode == 0) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_success, number);
        } else if (returnCode == -1) {
            msg = context.getString(R.string.agent_state_change_failed_not_login);
        } else if (returnCode == -2) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_number_empty, number);
        } else if (returnCode == -3) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_reason_empty, number);
        } else if (returnCode == -4) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_reason_too_long, number);
        } else if (returnCode == -5) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_number_exist, number);
        } else if (returnCode == -500) {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_no_permission, number);
        } else {
            msg = context.getString(R.string.phone_history_add_to_inbound_black_list_failed_general_error, number);
        }
        ToastUtil.show(context, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void checkRecentCallRecords(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
        Log.i("WebConnectionListener", "returnCode:" + returnCode + " returnInfo:" + returnInfo);
        // Success wraps the reply data and request parameters into a CallBlockedEvent. On failure
        // the number is taken from the request, or NA when missing, and a message is picked for
        // -1, -2 and -500; every other code, including -3 to -5, gets the general error text.
        if (returnCode == 0) {
            try {
                CallBlockedEvent event = new CallBlockedEvent();
                event.setDataObj(dataObj);
                event.setParaObj(paraObj);
                EventBus.getDefault().post(event);
            } catch (Exception ex) {
                Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
            }
        } else {

            String phoneNum;
            try {
                phoneNum = paraObj.getString("phoneNum");
            } catch (JSONException ex) {
                Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                phoneNum = "NA";
            }
            final String number = phoneNum;

            String msg;
            if (returnCode == -1) {
                msg = context.getString(R.string.agent_state_change_failed_not_login);
            } else if (returnCode == -2) {
                msg = context.getString(R.string.outbound_check_contact_records_failed_number_empty, number);
            } else if (returnCode == -500) {
                msg = context.getString(R.string.outbound_check_contact_records_failed_no_permission, number);
            } else {
                msg = context.getString(R.string.outbound_check_contact_records_failed_general_error, number);
            }
            ToastUtil.show(context, msg, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getDeletedGroupListResult(int returnCode, JSONArray dataArray, long timestamp) {
        // Deleted group ids are joined into one comma-separated string, for example 4 and 9 become
        // 4,9, and removed in a single ContactManager call. The timestamp is saved for an empty
        // array too, but not when the array is null or the reply failed.
        if (returnCode == 0 && dataArray != null) {
            StringBuilder deletedList = new StringBuilder();
            final int length = dataArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    try {
                        String groupIdStr = dataArray.getString(i);
                        if (i > 0) {
                            deletedList.append(",");
                        }
                        deletedList.append(groupIdStr);
                    } catch (JSONException ex) {
                        Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                    }
                }
                ContactManager.deleteGroup(context, deletedList.toString());
            }
            PreferencesUtil.setTimeStamp(context, "contact.getDeletedGroupList.TimeStamp", timestamp);
        }
    }

    @Override
    public void getRecallInfoByTimestamp(int returnCode, JSONArray dataArray, long timestamp) {
        // Each recall with a non-blank packetId is applied to the local message and announced with
        // a ChatMsgRecallEvent; bad entries are skipped. The timestamp is saved after any
        // successful reply, even one with a null array.
        if (returnCode == 0) {
            if (dataArray != null) {
                final int length = dataArray.length();
                for (int i = 0; length > 0 && i < length; i++) {
                    try {
                        final JSONObject chatRecallRecord = dataArray.getJSONObject(i);
                        String packetId = chatRecallRecord.getString("packetId");
                        if (StringUtils.isNotBlank(packetId)) {
                            ChatRoomManager.recallMsg(context, packetId);
                            final ChatMsgRecallEvent event = new ChatMsgRecallEvent();
                            event.setPacketId(packetId);
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException ex) {
                        Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                    }
                }
            }
            PreferencesUtil.setTimeStamp(context, "contact.getRecallInfo.TimeStamp", timestamp);
        }
    }

    @Override
    public void getChatMessageReaderInfoByTimestamp(int returnCode, JSONArray dataArray, long timestamp) {
        // For each reader record, the count and the reader list string are saved by packetId; a
        // status event goes out only when that message exists locally, since the event needs its
        // room jid. The timestamp is saved only when the array is present.
        if (returnCode == 0) {
            if (dataArray != null) {
                final int length = dataArray.length();
                for (int i = 0; length > 0 && i < length; i++) {
                    try {
                        final JSONObject chatMessageReader = dataArray.getJSONObject(i);
                        String packetId = chatMessageReader.getString("packetId");
                        int readerCount = chatMessageReader.getInt("readerCount");
                        String readerList = chatMessageReader.getString("readerList");
                        UCDBMessage.updateChatMsgReadCountInfo(context, packetId, readerCount, readerList);
                        Message msg = UCDBMessage.findMsgByPacketId(context, packetId);
                        if (msg != null) {
                            ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
                            event.setPacketId(packetId);
                            event.setChatRoomJid(msg.getChatRoomJid());
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException ex) {
                        Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                    }
                }
                PreferencesUtil.setTimeStamp(context, "contact.getChatMessageReaderInfo.TimeStamp", timestamp);
            }
        }
    }

    @Override
    public void getDeletedContactListResult(int returnCode, JSONArray dataArray, long timestamp) {
        // Deleted external contacts are collected into a comma-separated id list and removed in
        // one call; any of them in the favorites is also removed from the favorites on the server
        // first. The timestamp is saved when the array is present, empty or not.
        if (returnCode == 0) {
            StringBuilder deletedList = new StringBuilder();
            if (dataArray != null) {
                final int length = dataArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        try {
                            String contactIdStr = dataArray.getString(i);
                            if (i > 0) {
                                deletedList.append(",");
                            }
                            deletedList.append(contactIdStr);
                            if (ContactManager.isInMyFavorite(context, contactIdStr, UCDBGroup.MEMBER_EXTERNAL_CONTACT)) {
                                WebAgent.getInstance(context).removeFavorite(contactIdStr, UCDBGroup.MEMBER_EXTERNAL_CONTACT);
                            }
                        } catch (JSONException ex) {
                            Log.e("PhoneAddressBookFragment", "ERROR:" + ex.getMessage(), ex);
                        }
                    }

                    ContactManager.removeExternalContacts(context, deletedList.toString());

                }
                PreferencesUtil.setTimeStamp(context, "contact.getDeletedContactList.TimeStamp", timestamp);
            }
        }
    }

    @Override
    public void addGroupInfoResult(int returnCode, String returnInfo) {
        // Group add, modify and delete replies only toast; a failure appends the server text after
        // err:.
        Log.w(getClass().getSimpleName(), "addGroupInfoResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void modifyGroupResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "modifyGroupResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void deleteGroupResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "modifyGroupResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void changeGroupList(JSONArray groupList, long timestamp) {
        // Group list changes go to ContactManager with their timestamp.
        ContactManager.updateGroupList(context, groupList, timestamp);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void deleteDeviceResult(int returnCode, String returnInfo) {
        // Success toasts and posts 1016; a failure shows the server's text, or the generic
        // delete-failed text when that is blank.
        Log.w(getClass().getSimpleName(), "deleteDeviceResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, context.getString(R.string.common_delete_success), Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(1016));
        } else {
            if (StringUtils.isBlank(returnInfo)) {
                ToastUtil.show(context, context.getString(R.string.common_delete_failed), Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void getLoginDeviceListResult(int returnCode, String returnInfo, JSONArray deviceList) {
        // A successful list is stored through DeviceManager before event 1018; a failure shows the
        // server's text.
        Log.w(getClass().getSimpleName(), "getLoginDeviceListResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            DeviceManager.updateLoginDeviceList(context, deviceList);
            EventBus.getDefault().post(new EventBusMessage(1018));
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updateRemoveLoginDeviceResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "updateRemoveLoginDeviceResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // After a device is removed, the login device list is queried again, and its reply comes
        // back through getLoginDeviceListResult.
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.logindevice_notice_remove_success, Toast.LENGTH_LONG);
            WebAgent.getInstance(context).queryLoginDeviceList();
        } else {
            ToastUtil.show(context, R.string.logindevice_notice_remove_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getDeviceInfoResult(int returnCode, String returnInfo, JSONArray deviceList) {
        Log.w(getClass().getSimpleName(), "getDeviceInfoResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            DeviceManager.updateDeviceInfoList(context, deviceList);
            EventBus.getDefault().post(new EventBusMessage(1017));
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updateDeviceInfoResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "updateDeviceInfoResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // Device info is fetched again on success and on failure, so the shown data follows the
        // server after either outcome; success also posts 1015.
        if (returnCode == 0) {
            WebAgent.getInstance(context).getDeviceInfo();
            EventBus.getDefault().post(new EventBusMessage(1015));
        } else {
            WebAgent.getInstance(context).getDeviceInfo();
            if (StringUtils.isBlank(returnInfo)) {
                ToastUtil.show(context, context.getString(R.string.common_notice_update_failed), Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void changePasswordResult(int returnCode, String returnInfo) {
        // Success posts 5002 and failure 5003, so a waiting screen learns the outcome besides the
        // toast. The server text is appended directly to the failure message, with no separator.
        Log.w(getClass().getSimpleName(), "changePasswordResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.pw_notice_changepassword_success, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(5002));
        } else {
            String msg = context.getString(R.string.pw_notice_changepassword_fail);
            if (StringUtils.isNotBlank(returnInfo)) {
                msg += returnInfo;
            }
            ToastUtil.show(context, msg, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventBusMessage(5003));
        }
    }

    @Override
    public void changePersonalPhotoResult(JSONObject resultData) {
        // Only logs the reply; resultData must not be null, since toString is called on it.
        Log.i("WebConnectionListener", "OO==============changePersonalPhotoResult data " + resultData.toString());
    }

    @Override
    public void updatePersonalPhonesResult(int returnCode, String returnInfo) {
        // Phone, birthday, birthday hide type and gender updates toast the outcome; only the phone
        // update also posts an event, 5001.
        Log.w(getClass().getSimpleName(), "updatePersonalPhonesResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(5001));
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updatePersonalBirthdayResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "updatePersonalBirthdayResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updatePersonalBirthdayHideTypeResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "updatePersonalBirthdayHideTypeResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updatePersonalGenderResult(int returnCode, String returnInfo) {
        Log.w(getClass().getSimpleName(), "updatePersonalGenderResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void setDNDFlagResult(int returnCode, String returnInfo, boolean dndAction) {
        Log.w(getClass().getSimpleName(), "setDNDFlagResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // The toast reflects the requested action, dndAction, rather than any value in the reply;
        // a failure shows the server's text.
        if (returnCode == 0) {
            if (dndAction) {
                ToastUtil.show(context, R.string.att_dnd_is_on, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(context, R.string.att_dnd_is_off, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getLanguageListResult(int returnCode, String returnInfo, JSONArray languageList) {
        Log.w(getClass().getSimpleName(), "getLanguageListResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // The language list is stored as raw JSON text under LANGUAGE_SETTING before event 1014; a
        // null list is handled like a failed reply.
        if (returnCode == 0 && languageList != null) {
            PreferencesUtil.putString(context, "LANGUAGE_SETTING", languageList.toString());
            EventBus.getDefault().post(new EventBusMessage(1014));
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getVoiceConfigResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.w(getClass().getSimpleName(), "getVoiceConfigResult returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // The voice config is saved as JSON text, 1013 is posted and isDNDFetched is set; a null
        // config is handled like a failed reply.
        if (returnCode == 0 && paraObj != null) {
            PreferencesUtil.saveVoiceSetting(context, paraObj.toString());
            EventBus.getDefault().post(new EventBusMessage(1013));
            WebAgent.isDNDFetched = true;
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updateVoiceConfigResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.w(getClass().getSimpleName(), "returnCode: " + returnCode + ", returnInfo: " + returnInfo);
        // On failure the config is fetched again, and getVoiceConfigResult saves the server's
        // state. When the request had dialogOpen set to 1, no toast is shown; otherwise the server
        // text, or a generic text when blank, is toasted. Event 1021 with the server text is
        // posted on every failure, and paraObj must not be null on this path.
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(1012));
        } else {
            WebAgent.getInstance(context).getVoiceConfig();
            if (paraObj.has("dialogOpen")
                    && "1".equals(paraObj.optString("dialogOpen", "0"))) {
                Log.i("WebConnectionListener", "dialog open ok.");
            } else {
                if (StringUtils.isBlank(returnInfo)) {
                    ToastUtil.show(context, R.string.common_notice_update_failed, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
                }
            }
            EventBusMessage message = new EventBusMessage(1021, returnInfo);
            EventBus.getDefault().post(message);
        }
    }

//-----------------------------------------------------------------------------------------------------------------

    @Override
    public void makeCallResult(int returnCode, String returnInfo) {
        Log.i("WebConnectionListener", "makeCallResult returnCode:" + returnCode + " result:" + returnInfo);
        // Success posts 4100; failure toasts the server text and posts 4101.
        if (returnCode == 0) {
            EventBus.getDefault().post(new EventBusMessage(4100));
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventBusMessage(4101));
        }
    }

    @Override
    public void joinConference(int returnCode, String returnInfo) {
        // Join-conference results are not interpreted here; the code and reason are wrapped in a
        // JoinConfDoneEvent for its subscribers.
        Log.i("WebConnectionListener", "joinConference returnCode:" + returnCode + " result:" + returnInfo);
        JoinConfDoneEvent event = new JoinConfDoneEvent();
        event.setReturnCode(returnCode);
        event.setFailReason(returnInfo);
        EventBus.getDefault().post(event);
    }

    @Override
    public void findDynamicConfRoom(int returnCode, String returnInfo, JSONObject dataObj) {
        // The found room is stored through the same MeetmeManager call as a single-room push, then
        // 4104 is posted; a failed reply does nothing.
        if (returnCode == 0) {
            try {
                JSONObject obj = dataObj.getJSONObject("conferenceRoom");
                MeetmeManager.updateOneMeetMe(context, obj);
                EventBus.getDefault().post(new EventBusMessage(4104));
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "getBulletinReadCountListResult fail!:" + returnInfo);
            }
        }
    }

    @Override
    public void joinChatRoomResult(int returnCode, String returnInfo, String roomJid) {
        Log.i("WebConnectionListener", "joinChatRoomResult returnCode:" + returnCode + " result:" + returnInfo);
        // The room is created locally for a self-join whatever returnCode the server sent.
        ChatRoomManager.createRoomForSelfJoin(context, roomJid);
    }

    @Override
    public void verifyPinCodeResult(int returnCode, String returnInfo, JSONObject dataObj) {
        // PIN verification and conference member list replies are forwarded unchanged, each inside
        // its own event type.
        Log.i("WebConnectionListener", "verifyPinCodeResult returnCode:" + returnCode + " result:" + returnInfo);
        VerifyPinCodeResultEvent event = new VerifyPinCodeResultEvent();
        event.setReturnCode(returnCode);
        event.setReturnInfo(returnInfo);
        event.setData(dataObj);
        EventBus.getDefault().post(event);
    }

    @Override
    public void getConferenceRoomMemberListResult(int returnCode, String returnInfo, JSONArray dataArray) {
        Log.i("WebConnectionListener", "getConferenceRoomMemberListResult returnCode:" + returnCode + " result:" + returnInfo);
        FindConfMemberResultEvent event = new FindConfMemberResultEvent();
        event.setReturnCode(returnCode);
        event.setReturnInfo(returnInfo);
        event.setData(dataArray);
        EventBus.getDefault().post(event);
    }

    @Override
    public void leaveConferenceResult(int returnCode, String returnInfo) {
        Log.i("WebConnectionListener", "leaveConferenceResult returnCode:" + returnCode + " result:" + returnInfo);
    }

    @Override
    public void deleteVoiceMessageResult(int returnCode, String returnInfo, long messageId) {
        Log.i("WebConnectionListener", "deleteVoiceMessageResult returnCode:" + returnCode + " result:" + returnInfo);
        // Success removes the remote mark of type 11 for this voice message; personal recordings
        // below use type 10. A failure leaves the mark in place.
        if (returnCode == 0) {
            UCDBRemoteMark.deleteRemoteMark(context, 11, messageId);
            ToastUtil.show(context, R.string.common_delete_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, R.string.common_delete_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void deletePersonalRecordResult(int returnCode, String returnInfo, long messageId) {
        Log.i("WebConnectionListener", "deletePersonalRecordResult returnCode:" + returnCode + " result:" + returnInfo);
        if (returnCode == 0) {
            UCDBRemoteMark.deleteRemoteMark(context, 10, messageId);
            ToastUtil.show(context, R.string.common_delete_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, R.string.common_delete_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void addExternalContactResult(int returnCode, String returnInfo, JSONObject resultData) {
        Log.i("WebConnectionListener", "addExternalContactResult returnCode:" + returnCode + " result:" + returnInfo);
        // Success posts 8006 with the reply data after the toast.
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(8006, resultData));
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void modifyExternalContactResult(int returnCode, String returnInfo) {
        Log.i("WebConnectionListener", "modifyExternalContactResult returnCode:" + returnCode + " result:" + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void changeExternalContactList(int returnCode, String returnInfo, JSONArray externalContactList, long timestamp) {
        Log.i("WebConnectionListener", "changeExternalContactList returnCode:" + returnCode + " result:" + returnInfo);
        // External contact list changes are applied only for code 0; failures are just logged.
        if (returnCode == 0) {
            ContactManager.updateExternalContactList(context, externalContactList, timestamp);
        }
    }

    @Override
    public void changeExternalContactPhotoResult(int returnCode, String returnInfo, JSONObject resultData) {
        Log.i("WebConnectionListener", "changeExternalContactPhotoResult returnCode:" + returnCode + " result:" + returnInfo);
    }

    @Override
    public void deleteExternalContactResult(int returnCode, String returnInfo) {
        Log.i("WebConnectionListener", "deleteExternalContactResult returnCode:" + returnCode + " result:" + returnInfo);
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getCustomerInfoResult(int returnCode, JSONObject jsonObject) {
        // Stores or refreshes one customer and queues its photo when needed. A customer not yet in
        // the database is added and always gets a photo load. For a known one, the photo loads
        // only when the reply's photo time is not -1 and differs from the stored one, for example
        // stored 100 and reply 200; a reply of -1 never triggers it. Event 8000 follows.
        Log.d("WebConnectionListener", "getCustomerInfoResult:" + jsonObject);
        if (returnCode == 0 && jsonObject != null) {
            Gson gson = new Gson();
            LiteCustomer customer = gson.fromJson(jsonObject.toString(), new TypeToken<LiteCustomer>() {
            }.getType());
            LiteCustomer tmp = UCDBCustomer.getCustomer(context, customer.getAccount());
            boolean needPhotoSync = false;
            CustomerKey customerKey = null;
            if (tmp == null) {
                UCDBCustomer.addCustomer(context, customer);
                customerKey = KeyUtil.genCustomerKey(customer);
                needPhotoSync = true;
            } else {
                if (customer.getPersonalPhotoTime().longValue() != -1L
                        && customer.getPersonalPhotoTime().longValue() != tmp.getPersonalPhotoTime().longValue()) {
                    customerKey = KeyUtil.genCustomerKey(customer.getId(), customer.getAccount());
                    needPhotoSync = true;
                }
                UCDBCustomer.updateCustomer(context, customer);
            }
            if (needPhotoSync) {
                ArrayList<PhotoLoadTask> changeList = new ArrayList<>();
                // load customer photo
                CustomerPhotoTask task = new CustomerPhotoTask();
                task.setCustomerKey(customerKey);
                changeList.add(task);
                ContactManager.refreshPhotoList(context, changeList);
            }
            EventBus.getDefault().post(new EventBusMessage(8000));
        }
    }

    @Override
    public void getCustomerInfoListResult(int returnCode, String returnInfo, JSONArray customerInfoList, Long timestamp) {
        if (returnCode == 0) {
            if (customerInfoList != null) {
                Gson gson = new Gson();
                final List<LiteCustomer> liteCustomerList = gson.fromJson(customerInfoList.toString(), new TypeToken<List<LiteCustomer>>() {
                }.getType());
                ArrayList<PhotoLoadTask> changeList = new ArrayList<>();
                boolean changeFlag = false;
                // Unlike the single-customer reply, only customers already in the database are
                // updated; unknown accounts in the list are skipped, not added. Photo loads are
                // collected and sent in one refreshPhotoList call.
                for (int i = 0; liteCustomerList != null && i < liteCustomerList.size(); i++) {
                    LiteCustomer customer = liteCustomerList.get(i);
                    LiteCustomer tmp = UCDBCustomer.getCustomer(context, customer.getAccount());
                    if (tmp != null) {
                        if (customer.getPersonalPhotoTime().longValue() != -1L
                                && customer.getPersonalPhotoTime().longValue() != tmp.getPersonalPhotoTime().longValue()) {
                            CustomerKey customerKey = KeyUtil.genCustomerKey(customer.getId(), customer.getAccount());
                            // load customer photo
                            CustomerPhotoTask task = new CustomerPhotoTask();
                            task.setCustomerKey(customerKey);
                            changeList.add(task);
                        }
                        UCDBCustomer.updateCustomer(context, customer);
                        changeFlag = true;
                    }
                }
                if (!changeList.isEmpty()) {
                    ContactManager.refreshPhotoList(context, changeList);
                }
                // save timestamp
                PreferencesUtil.setTimeStamp(context, "customer.getCustomerList.TimeStamp", timestamp);
                // The timestamp is saved whenever the list is present; 8000 is posted only if at
                // least one stored customer was updated.
                if (changeFlag) {
                    EventBus.getDefault().post(new EventBusMessage(8000));
                }
            }
        } else {
            Log.e(getClass().getSimpleName(), "getDeletedApiUserListResult fail!:" + returnInfo);
        }
    }

    @Override
    public void updateCustomerLevelResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.i("WebConnectionListener", "updateCustomerLevelResult:" + returnCode + " result:" + returnInfo);
        // The local customer level is written only when the API is older than version 7; the
        // success toast appears in both cases. A failure toasts and posts 8005.
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
            if (!ApiVersion.isApi7Later(context)) {
                if (paraObj != null) {
                    Gson gson = new Gson();
                    LiteCustomer customer = gson.fromJson(paraObj.toString(), new TypeToken<LiteCustomer>() {
                    }.getType());
                    Log.d("WebConnectionListener", "updateCustomerLevelResult:" + customer.getLevel());
                    UCDBCustomer.updateCustomerLevel(context, customer.getAccount(), customer.getLevel());
                    EventBus.getDefault().post(new EventBusMessage(8000));
                }
            }
        } else {
            ToastUtil.show(context, R.string.common_notice_update_failed, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(8005));
        }
    }

    @Override
    public void getCustomerHistoryLogResult(int returnCode, String returnInfo, JSONArray historyLogTempData) {
        Log.i("WebConnectionListener", "getCustomerHistoryLogResult:" + returnCode + " result:" + returnInfo);
        if (returnCode == 0 && historyLogTempData != null) {
            //save to temp holder and notify
            CustomerManager.historyLogTempData = historyLogTempData;
            // The history log is held in a static field on CustomerManager for subscribers of
            // 8004; each successful reply replaces the previous array.
            EventBus.getDefault().post(new EventBusMessage(8004));
        } else {
            ToastUtil.show(context, returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getCustomerServiceCategoryResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.i("WebConnectionListener", "getCustomerServiceCategoryResult:" + returnCode + " result:" + returnInfo);
        // The category array is stored as JSON text together with the device time at which it was
        // stored.
        if (returnCode == 0 && paraObj != null && paraObj.has("categoryList")) {
            try {
                JSONArray array = paraObj.getJSONArray("categoryList");
                PreferencesUtil.putString(context, "customer.service.cotegory", array.toString());
                PreferencesUtil.putLong(context, "customer.service.cotegory.timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                Log.e("WebConnectionListener", "getCustomerServiceCategoryResult", e);
            }
        }
    }

    @Override
    public void setCustomerServiceDoneResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.i("WebConnectionListener", "setCustomerServiceDoneResult:" + returnCode + " result:" + returnInfo);
        // Below API 7 the customer's session is marked closed (1) locally and 8000 is posted; a
        // missing customerAccount still posts 8000, without a database change. From API 7 on,
        // nothing local is changed.
        if (returnCode == 0) {
            if (!ApiVersion.isApi7Later(context)) {
                if (paraObj != null) {
                    try {
                        String customerAccount = null;
                        if (paraObj.has("customerAccount")) {
                            customerAccount = paraObj.getString("customerAccount");
                        }
                        if (customerAccount != null) {
                            UCDBCustomer.updateCustomerSessionClose(context, customerAccount, 1);
                        }
                        EventBus.getDefault().post(new EventBusMessage(8000));
                    } catch (JSONException e) {
                        Log.e("WebConnectionListener", "setCustomerServiceDoneResult", e);
                    }
                }
            }
        } else {
            ToastUtil.show(context, R.string.common_notice_update_failed, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(8005));
        }
    }

    @Override
    public void setCustomerManualTransferResult(int returnCode, String returnInfo, JSONObject paraObj) {
        Log.i("WebConnectionListener", "setCustomerManualTransferResult:" + returnCode + " result:" + returnInfo);
        // Handled the same way as setCustomerServiceDoneResult: below API 7 the session is closed
        // locally, and a failure toasts and posts 8005.
        if (returnCode == 0) {
            if (!ApiVersion.isApi7Later(context)) {
                if (paraObj != null) {
                    try {
                        String customerAccount = null;
                        if (paraObj.has("customerAccount")) {
                            customerAccount = paraObj.getString("customerAccount");
                        }
                        if (customerAccount != null) {
                            UCDBCustomer.updateCustomerSessionClose(context, customerAccount, 1);
                        }
                        EventBus.getDefault().post(new EventBusMessage(8000));
                    } catch (JSONException e) {
                        Log.e("WebConnectionListener", "setCustomerServiceDoneResult", e);
                    }
                }
            }
        } else {
            ToastUtil.show(context, R.string.common_notice_update_failed, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventBusMessage(8005));
        }
    }

    @Override
    public void updateOutboundPrefixResult(int returnCode, String returnInfo) {
        if (returnCode == 0) {
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getUnreadChatEventIdList(int returnCode, String returnInfo, JSONArray dataArray) {
        if (returnCode == 0) {
            // add to EventController
            EventController.getInstance(context).addEvent(dataArray, 6);
        } else {
            Log.e(getClass().getSimpleName(), "getUnreadChatEventIdList fail!:" + returnInfo);
        }
    }

    @Override
    public void getPlayedChatEventIdList(int returnCode, String returnInfo, JSONArray dataArray, Long timestamp) {
        // Each id in the list marks its chat message played; the timestamp is saved after any
        // successful reply, even one with a null array.
        if (returnCode == 0) {
            if (dataArray != null) {
                final int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        long chatEventId = dataArray.getLong(i);
                        UCDBMessage.updateChatRoomMsgPlayedStatusByChatEventId(context, chatEventId);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
                    }
                }
            }
            PreferencesUtil.setTimeStamp(context, "chat.getPlayedChatEvenIdList.TimeStamp", timestamp);
        } else {
            Log.e(getClass().getSimpleName(), "getUnreadChatEventIdList fail!:" + returnInfo);
        }
    }

    @Override
    public void getPublishBulletinListResult(int returnCode, String returnInfo, JSONArray dataArray, Long timestamp) {
        // New bulletins are added and counted if unread; known ones are updated. Event 6101
        // follows any change, and 6100 carries the count of new unread bulletins, so three new
        // ones with one already read give 2. The reply then starts two more requests: the suppress
        // list, whose reply starts the detail sync, and the read counts.
        if (returnCode == 0) {
            List<LiteBulletinHeader> headerList = BulletinManager.parseLiteBulletinJson(dataArray);
            boolean changeFlag = false;
            int unreadCount = 0;
            for (int i = 0; headerList != null && i < headerList.size(); i++) {
                LiteBulletinHeader header = headerList.get(i);
                if (!UCDBBulletin.existBulletinById(context, header.getId())) {
                    if (!header.isRead()) {
                        unreadCount++;
                    }
                    UCDBBulletin.addBulletinHeader(context, header);
                } else {
                    UCDBBulletin.updateBulletinHeader(context, header);
                }
                changeFlag = true;
            }
            if (changeFlag) {
                EventBus.getDefault().post(new EventBusMessage(6101));
            }
            if (unreadCount > 0) {
                EventBus.getDefault().post(new EventBusMessage(6100, Integer.valueOf(unreadCount)));
            }
            // The timestamp is saved only after all headers are stored, and before the two
            // follow-up requests.
            PreferencesUtil.setTimeStamp(context, "bulletin.getPublishBulletinList.TimeStamp", timestamp);

            // update bulletin supress list
            WebAgent.getInstance(context).getSuppressBulletinList();

            // once, update read count
            WebAgent.getInstance(context).getBulletinReadCountList();
        } else {
            Log.e(getClass().getSimpleName(), "getPublishBulletinListResult fail!:" + returnInfo);
        }
    }

    @Override
    public void getSuppressBulletinListResult(int returnCode, String returnInfo, JSONArray dataArray, Long timestamp) {
        if (returnCode == 0) {
            // Every suppressed bulletin found locally loses its attachment files, its database row
            // and its subject photo, and 6102 is posted with its id; ids not stored locally are
            // ignored.
            List<Long> supressList = BulletinManager.parseSupressJson(dataArray);
            boolean changeFlag = false;
            for (int i = 0; supressList != null && i < supressList.size(); i++) {
                Long bulletinId = supressList.get(i);
                LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(context, bulletinId);
                if (detail != null) {
                    // remove files
                    for (int j = 0; detail.getFiles() != null && j < detail.getFiles().size(); j++) {
                        LiteBulletinAttachment attachment = (LiteBulletinAttachment) detail.getFiles().get(j);
                        FileUtil.deleteBulletinAttachment(context, bulletinId, attachment.getIndex());
                    }
                    // Attachments are deleted by bulletin id and attachment index before the row
                    // is removed, because the detail read above is what supplies those indexes.
                    UCDBBulletin.deleteBulletin(context, bulletinId);
                    FileUtil.deleteBulletinSubjectPhoto(context, bulletinId);
                    EventBus.getDefault().post(new EventBusMessage(6102, bulletinId));
                    changeFlag = true;
                }
            }
            if (changeFlag) {
                EventBus.getDefault().post(new EventBusMessage(6101));
            }
            // save for incremental
            PreferencesUtil.setTimeStamp(context, "bulletin.getSuppressBulletinList.TimeStamp", timestamp);
        } else {
            Log.e(getClass().getSimpleName(), "getSuppressBulletinListResult fail!:" + returnInfo);
        }
        // do sync job
        SyncBulletinDetailsTask task = new SyncBulletinDetailsTask(context);
        // The detail sync task runs after every suppress-list reply, successful or not.
        TaskController.getInstance().addTask(task);
        task.start();
    }

    @Override
    public void getBulletinInfoResult(int returnCode, String returnInfo, JSONObject bulletinData) {
        // The detail is saved only if the bulletin header is already stored, but 6103 is posted
        // either way. A subject photo named in the detail and not yet on disk is downloaded by a
        // task.
        if (returnCode == 0) {
            LiteBulletinDetail detail = BulletinManager.parseBulletinDetilJson(bulletinData);
            if (detail != null) {
                if (UCDBBulletin.existBulletinById(context, detail.getId())) {
                    UCDBBulletin.saveBulletinDetails(context, detail);
                }
                EventBus.getDefault().post(new EventBusMessage(6103, detail.getId()));
                if (StringUtils.isNotBlank(detail.getSubjectPhoto()) && !FileUtil.existBulletinSubjectPhoto(context, detail.getId())) {
                    // do GetBulletinSubjectPhotoTask job
                    GetBulletinSubjectPhotoTask task = new GetBulletinSubjectPhotoTask(context, detail.getId(), detail.getSubjectPhoto());
                    TaskController.getInstance().addTask(task);
                    task.start();
                }
            }
        } else {
            Log.e(getClass().getSimpleName(), "getBulletinInfoResult fail!:" + returnInfo);
        }
    }

    @Override
    public void markBulletinAsRead(int returnCode, String returnInfo, long bulletinId) {
        // Read and mark replies remove the matching remote mark on success: type 0 for read, 4
        // when marking and 5 when unmarking.
        if (returnCode == 0) {
            UCDBRemoteMark.deleteRemoteMark(context, 0, bulletinId);
        } else {
            Log.e(getClass().getSimpleName(), "markBulletinAsRead fail!:" + returnInfo);
        }
    }

    @Override
    public void markBulletinAsMark(int returnCode, String returnInfo, long bulletinId, boolean isMark) {
        if (returnCode == 0) {
            if (isMark) {
                UCDBRemoteMark.deleteRemoteMark(context, 4, bulletinId);
            } else {
                UCDBRemoteMark.deleteRemoteMark(context, 5, bulletinId);
            }
            ToastUtil.show(context, R.string.common_notice_update_success, Toast.LENGTH_SHORT);
        } else {
            Log.e(getClass().getSimpleName(), "markBulletinAsMark fail!:" + returnInfo);
            ToastUtil.show(context, context.getString(R.string.common_notice_update_failed) + " err:" + returnInfo, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void getBulletinReadCountListResult(int returnCode, String returnInfo, JSONArray counters, Long timestamp) {
        if (returnCode == 0) {
            // Each counter's read count is saved and announced with 6104 and its id; a malformed
            // counter is logged and the rest still apply.
            for (int i = 0; counters != null && i < counters.length(); i++) {
                try {
                    final JSONObject ctr = counters.getJSONObject(i);
                    final long id = ctr.getLong("id");
                    final int count = ctr.getInt("count");
                    UCDBBulletin.saveBulletinReadcount(context, id, count);
                    EventBus.getDefault().post(new EventBusMessage(6104, Long.valueOf(id)));
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), "getBulletinReadCountListResult fail!:" + returnInfo);
                }
            }
            PreferencesUtil.setTimeStamp(context, "bulletin.getBulletinReadCountList.TimeStamp", timestamp);
        } else {
            Log.e(getClass().getSimpleName(), "getPublishBulletinListResult fail!:" + returnInfo);
        }
    }

    @Override
    public void recordUpdateReadStatusForPersonalRecord(int returnCode, String itemIds) {
        // itemIds is a comma-separated id list; for 12,15 the remote marks of type 1 for 12 and 15
        // are removed. Long.parseLong throws on a non-numeric entry, and nothing in this method
        // catches it.
        if (returnCode == 0) {
            if (StringUtils.isNotBlank(itemIds)) {
                String[] recordIds = itemIds.split(",");
                for (String recordId : recordIds) {
                    long messageId = Long.parseLong(recordId);
                    UCDBRemoteMark.deleteRemoteMark(context, 1, messageId);
                }
            }
        }
    }

    @Override
    public void recordUpdateReadStatusForVoiceMessage(int returnCode, String itemIds) {
        // Same as for personal records, with mark type 2 for voice messages.
        if (returnCode == 0) {
            if (StringUtils.isNotBlank(itemIds)) {
                String[] messageIds = itemIds.split(",");
                for (String messageId : messageIds) {
                    long vMessageId = Long.parseLong(messageId);
                    UCDBRemoteMark.deleteRemoteMark(context, 2, vMessageId);
                }
            }
        }
    }

    @Override
    public void markChatEventRead(int returnCode, String itemIds, Long otherChatEventId) {
        // Removes read marks of type 3 for the optional single id and for each id in the
        // comma-separated list; the played version below uses type 9.
        if (returnCode == 0) {
            if (otherChatEventId != null) {
                UCDBRemoteMark.deleteRemoteMark(context, 3, otherChatEventId.longValue());
            }
            if (StringUtils.isNotBlank(itemIds)) {
                String[] messageIds = itemIds.split(",");
                for (String messageId : messageIds) {
                    long chatEventId = Long.parseLong(messageId);
                    UCDBRemoteMark.deleteRemoteMark(context, 3, chatEventId);
                }
            }
        }
    }


    @Override
    public void markChatEventPlayed(int returnCode, String itemIds, Long otherChatEventId) {
        if (returnCode == 0) {
            if (otherChatEventId != null) {
                UCDBRemoteMark.deleteRemoteMark(context, 9, otherChatEventId.longValue());
            }
            if (StringUtils.isNotBlank(itemIds)) {
                String[] messageIds = itemIds.split(",");
                for (String messageId : messageIds) {
                    long chatEventId = Long.parseLong(messageId);
                    UCDBRemoteMark.deleteRemoteMark(context, 9, chatEventId);
                }
            }
        }
    }

    @Override
    public void markChatMsgRecalled(int returnCode, String packetId) {
        // Recall replies only log and toast; no local message is changed here.
        if (returnCode == 0) {
            Log.d(getClass().getSimpleName(), "markChatMsgRecalled packetId:" + packetId + " success!");
            ToastUtil.show(context, R.string.recall_msg_success, Toast.LENGTH_SHORT);
        } else {
            Log.e(getClass().getSimpleName(), "markChatMsgRecalled packetId:" + packetId + " failed!");
            ToastUtil.show(context, R.string.recall_msg_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void getApiUserListResult(int returnCode, String returnInfo, JSONArray apiUserList, Long timestamp) {
        // A new channel needs its photo when its photo flag is set; a known channel needs it when
        // its icon update time differs from the stored photo time. Channels with the API000001
        // user jid never queue a photo. After storing and posting 6001, the deleted channel list
        // is requested.
        if (returnCode == 0) {
            ArrayList<PhotoLoadTask> changeList = new ArrayList<>();
            List<MessageChannel> channelList = MessageChannelManager.parseApiUserJson(apiUserList);
            boolean changeFlag = false;
            for (int i = 0; channelList != null && i < channelList.size(); i++) {
                MessageChannel channel = channelList.get(i);
                boolean touched = false;// needPhotoSync
                if (!UCDBMessageChannel.existChannelById(context, channel.getId())) {
                    touched = channel.isPhotoFlag();
                    UCDBMessageChannel.addMessageChannel(context, channel);
                } else {
                    long lastUpdateIconTime = UCDBMessageChannel.getPhotoTimestamp(context, channel.getId());
                    touched = channel.getLastUpdateIcon() != lastUpdateIconTime;
                    UCDBMessageChannel.updateMessageChannel(context, channel);
                }
                if (!JidUtil.isAPI000001UserJid(channel.getJid()) && touched) {
                    MessageChannelPhotoTask task = new MessageChannelPhotoTask();
                    task.setId(channel.getId());
                    changeList.add(task);
                }
                changeFlag = true;
            }
            if (!changeList.isEmpty()) {
                MessageChannelManager.refreshPhotoList(context, changeList);
            }
            if (changeFlag) {
                EventBus.getDefault().post(new EventBusMessage(6001));
            }
            // handle timestamp
            PreferencesUtil.setTimeStamp(context, "apiUser.getApiUserList.TimeStamp", timestamp);
            // do getDeletedApiUserList job
            WebAgent.getInstance(context).getDeletedApiUserList();
        } else {
            Log.e(getClass().getSimpleName(), "getApiUserListResult fail!:" + returnInfo);
        }
    }

    @Override
    public void getDeletedApiUserListResult(int returnCode, String returnInfo, JSONArray apiUserList, Long timestamp) {
        if (returnCode == 0) {
            // Each deleted channel loses its database row and photo file; 6101 is posted once if
            // any were removed, and the timestamp is saved.
            List<Long> deletedList = MessageChannelManager.parseDeletedApiUserJson(apiUserList);
            boolean changeFlag = false;
            for (int i = 0; deletedList != null && i < deletedList.size(); i++) {
                Long channelId = deletedList.get(i);
                UCDBMessageChannel.deleteMessageChannel(context, channelId);
                FileUtil.deleteMessageChannelPhoto(context, channelId);
                changeFlag = true;
            }
            if (changeFlag) {
                EventBus.getDefault().post(new EventBusMessage(6101));
            }
            // handle timestamp
            PreferencesUtil.setTimeStamp(context, "apiUser.getDeletedApiUserList.TimeStamp", timestamp);
        } else {
            Log.e(getClass().getSimpleName(), "getDeletedApiUserListResult fail!:" + returnInfo);
        }
    }

    /**
     * First step of the chat history import: decides how many days of history exist and either
     * starts the import at once or hands the choice to the subscriber of 8103.
     */
    @Override
    public void getChatEventBeginTime(int returnCode, long chatEventBeginTime) {
        if (returnCode == 0) {
            try {
                long syncDays = 0;
                // Days are elapsed milliseconds divided by 86,400,000, rounded down, plus one: a
                // begin time 36 hours ago gives 1 plus 1, so 2 days. A begin time of 0 or less
                // gives 0 days.
                if (chatEventBeginTime > 0) {
                    //doing sync, so set syncDays then use it.
                    syncDays = ((System.currentTimeMillis() - chatEventBeginTime) / (1000 * 60 * 60 * 24)) + 1;
                }
                Log.i(getClass().getSimpleName(), "getChatEventBeginTime daysAgo ==>" + syncDays);
                PreferencesUtil.setSyncDaysCount(context, syncDays);
                //sync API flag check
                WebAgent.chatDataImportOptionRequired = false;
                // Zero days means nothing to import: sync is turned off and the oldest event id is
                // calculated from 0 at once. Otherwise sync is flagged, the import option is
                // marked required and 8103 is posted; no request is made here.
                if (syncDays == 0) {
                    //no sync action
                    WebAgent.isSyncData = false;
                    //不需要符合 syncDays
                    WebAgent.getInstance(context).calculateOldestChatEventId(0L);
                } else {
                    //do sync
                    WebAgent.isSyncData = true;
                    // 要傳入設定的日期，設定"老數據"匯入的開始日期
                    WebAgent.chatDataImportOptionRequired = true;
                    EventBus.getDefault().post(new EventBusMessage(8103));
                }
            } catch (Throwable ex) {
                // Any exception here, or a non-zero returnCode, ends the first sync through
                // initChatEventDone.
                Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                initChatEventDone();
            }
        } else {
            initChatEventDone();
        }
    }

    @Override
    public void getCalculateOldestChatEventId(int returnCode, long oldestEventId) {
        // Starts fetching old events from the calculated oldest id; pages come back through
        // receiveOldChatEventByEventId. Failures end the first sync.
        if (returnCode == 0) {
            try {
                Log.i(getClass().getSimpleName(), "getCalculateOldestChatEventId eventId ==>" + oldestEventId);
                WebAgent.getInstance(context).getOldChatEventByEventId(oldestEventId);
            } catch (Throwable ex) {
                Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                initChatEventDone();
            }
        } else {
            initChatEventDone();
        }
    }

    @Override
    public void getCalculateCurrentChatEventId(int returnCode, long currentEventId) {
        // Stores the current event id, completes the first sync with 8102 if still pending, and
        // fetches events from the stored id, which is read back from preferences so the fetch uses
        // exactly the saved value.
        if (returnCode == 0) {
            try {
                PreferencesUtil.setLastChatEventId(context, currentEventId);
                // update sync chatevent flag
                if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
                    PreferencesUtil.setSyncOldChatEventDone(context, true);
                    WebAgent.isSyncData = false;
                    EventBus.getDefault().post(new EventBusMessage(8102));
                }
                long finalEventId = PreferencesUtil.getLastChatEventId(context);
                WebAgent.getInstance(context).getOldChatEventByEventId(finalEventId);
            } catch (Throwable ex) {
                Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                initChatEventDone();
            }
        } else {
            initChatEventDone();
        }
    }

    @Override
    public void deleteChatEventByEventIdsResult(int returnCode, ArrayList<Long> itemIds) {
        // Delete-by-ids removes mark type 8 for each id; deletion by room jid removes type 6 and
        // by user jid type 7, keyed by the jid string.
        if (returnCode == 0) {
            for (int i = 0; itemIds != null && i < itemIds.size(); i++) {
                UCDBRemoteMark.deleteRemoteMark(context, 8, itemIds.get(i).longValue());
            }
        }
    }

    @Override
    public void deleteChatEventByRoomJidResult(int returnCode, String itemId) {
        if (returnCode == 0) {
            UCDBRemoteMark.deleteRemoteMark(context, 6, itemId);
        }
    }

    @Override
    public void deleteChatEventByUserJidResult(int returnCode, String itemId) {
        if (returnCode == 0) {
            UCDBRemoteMark.deleteRemoteMark(context, 7, itemId);
        }
    }

    /**
     * Builds an agent login or logout failure message. isLogin only picks the default; codes -1 to
     * -7 each replace it with one fixed message whatever isLogin is, so -4 gives the logout
     * not-logged-in text even for a login.
     */
    private String getAgentStateMsg(int returnCode, boolean isLogin) {
        String msg = context.getString(isLogin ? R.string.agent_login_failed_general : R.string.agent_logout_failed_general);
        if (returnCode == -1) {
            msg = context.getString(R.string.agent_login_failed_missing_id);
        } else if (returnCode == -2) {
            msg = context.getString(R.string.agent_login_failed_missing_media_types);
        } else if (returnCode == -3) {
            msg = context.getString(R.string.agent_login_failed_no_agent_role);
        } else if (returnCode == -4) {
            msg = context.getString(R.string.agent_logout_failed_not_login);
        } else if (returnCode == -5) {
            msg = context.getString(R.string.agent_logout_failed_not_allowed);
        } else if (returnCode == -6) {
            msg = context.getString(R.string.agent_login_failed_emp_not_found);
        } else if (returnCode == -7) {
            msg = context.getString(R.string.agent_login_failed_emp_off_duty);
        }
        return msg;
    }

    @Override
    public void getReaderTimeListResult(int returnCode, JSONArray dataArray, JSONObject paraObj) {
        // Stores each reader's read time for the packet, updating by reader record id when it
        // exists and adding it otherwise, with a chat event id of -1. An empty or null array
        // returns before 8508 is posted. A page of exactly 300 on API 14 or later asks for the
        // reader times of the same packet again.
        if (returnCode == 0) {
            try {
                if (dataArray == null || dataArray.length() == 0) return;
                String packetId = paraObj.getString("packetId");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    // save to db
                    MsgReaderTime reader = new MsgReaderTime();
                    long readerId = obj.getLong("id");
                    reader.setId(readerId);
                    reader.setPacketId(packetId);
                    reader.setChatEventId(-1L);
                    reader.setReaderEmpId(obj.getLong("readerEmployeeId"));
                    reader.setReaderTimestamp(obj.getLong("readerTime"));
                    boolean exist = UCDBReaderLog.isLogExist(context, readerId);
                    if (exist) {
                        UCDBReaderLog.updateReaderLog(context, reader);
                    } else {
                        long dbId = UCDBReaderLog.addReaderLog(context, reader);
                        Log.d(getClass().getSimpleName(), "addReaderLog dbId:" + dbId);
                    }
                }
                EventBus.getDefault().post(new EventBusMessage(8508, packetId));
                if(dataArray.length() == 300 && ApiVersion.isApi14Later(context)) {
                    WebAgent.getInstance(context).getReaderTime(packetId);
                }
            } catch (JSONException e) {
                Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.readertime_fetch_failed), Toast.LENGTH_LONG);
        }
    }

    /**
     * Ends the first chat sync: marks it done if not yet, clears isSyncData and posts 8102. It is
     * the exit for every failed step of the sync chain and for the last history page of a pending
     * first sync.
     */
    private void initChatEventDone() {
        if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
            PreferencesUtil.setSyncOldChatEventDone(context, true);
        }
        WebAgent.isSyncData = false;
        EventBus.getDefault().post(new EventBusMessage(8102));
    }

    @Override
    public void getEmpContactRecordsResult(int returnCode, String returnInfo, JSONArray recordList) {
        // Each recording is stored and the last contact log id set to that record's id, so after
        // the loop it holds the id of the last record stored without error. An empty or null page,
        // or recording checks turned off meanwhile, ends paging with flag 0 and event 2017; any
        // other page requests the next one.
        if (returnCode == 0) {
            if (recordList != null) {
                final int length = recordList.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject object = recordList.getJSONObject(i);
                        long contactLogId = object.getLong("contactLogId");
                        UCDBRecording.addRecording(context, object);
                        PreferencesUtil.setLastContactLogId(context, contactLogId);
                    } catch (Throwable ex) {
                        Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                    }
                }//END FOR
                EventBus.getDefault().post(new ContactHistoryChangedEvent());
                EventBus.getDefault().post(new ChatMsgChangedEvent());
            }// END IF
            if (recordList == null || recordList.length() == 0 || !PreferencesUtil.isCheckRecording(context)) {
                WebAgent.loadRecordsSyncFlag.set(0);
                EventBus.getDefault().post(new EventBusMessage(2017));
            } else {
                WebAgent.getInstance(context).getEmpContactRecordsByPage();
            }
        } else {
            Log.e(getClass().getSimpleName(), "getEmpContactRecordsResult fail!:" + returnInfo);
        }
    }

    @Override
    public void getFaxDocList(int returnCode, String returnInfo, JSONArray dataArray, Long timestamp) {
        // New fax documents are added and counted unread when incoming (direction 0) and not read;
        // known ones are updated and their ids collected. Afterwards the timestamp is saved and
        // ContactHistoryChangedEvent posted, then 8300 for any new fax, 8302 with the updated ids
        // and 8303 with the unread count.
        if (returnCode == 0) {
            List<Long> updateList = new ArrayList<>();
            boolean changeFlag = false;
            int unreadCount = 0;
            if (dataArray != null) {
                final int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject faxMetaJson = dataArray.getJSONObject(i);
                        long faxDocId = faxMetaJson.getLong("id");
                        if (!UCDBFaxDoc.isFaxDocExist(context, faxDocId)) {
                            UCDBFaxDoc.addFaxDoc(context, faxMetaJson);
                            changeFlag = true;
                            FaxDoc faxDoc = UCDBFaxDoc.getFaxDoc(context, faxDocId);
                            // The row just added is read back, so direction and read flag come
                            // from the stored record rather than the raw JSON.
                            if (faxDoc != null && faxDoc.getDirection() == 0 && !faxDoc.isReadFlag()) {
                                unreadCount++;
                            }
                        } else {
                            UCDBFaxDoc.updateFaxDoc(context, faxDocId, faxMetaJson);
                            updateList.add(faxDocId);
                        }
                    } catch (JSONException ex) {
                        Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                    }
                }
            }
            PreferencesUtil.setTimeStamp(context, "fax.getFaxDocList.TimeStamp", timestamp);
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
            if (changeFlag) {
                EventBus.getDefault().post(new EventBusMessage(8300));
            }
            if (!updateList.isEmpty()) {
                EventBus.getDefault().post(new EventBusMessage(8302, updateList));
            }
            if (unreadCount > 0) {
                EventBus.getDefault().post(new EventBusMessage(8303, Integer.valueOf(unreadCount)));
            }
        } else {
            Log.e(getClass().getSimpleName(), "getFaxDocList fail!:" + returnInfo);
        }
    }

    @Override
    public void getFaxDocDeletedList(int returnCode, String returnInfo, JSONArray dataArray, Long timestamp) {
        // Each id is deleted locally and collected; 8301 carries the deleted ids, and the history
        // change event follows.
        if (returnCode == 0) {
            List<Long> deletedList = new ArrayList<>();
            if (dataArray != null) {
                final int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        long faxDocId = dataArray.getLong(i);
                        UCDBFaxDoc.deleteFaxDoc(context, faxDocId);
                        deletedList.add(faxDocId);
                    } catch (JSONException ex) {
                        Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
                    }
                }
            }
            PreferencesUtil.setTimeStamp(context, "fax.getFaxDocDeletedList.TimeStamp", timestamp);
            if (!deletedList.isEmpty()) {
                EventBus.getDefault().post(new EventBusMessage(8301, deletedList));
            }
            EventBus.getDefault().post(new ContactHistoryChangedEvent());
        } else {
            Log.e(getClass().getSimpleName(), "getFaxDocList fail!:" + returnInfo);
        }
    }

    @Override
    public void faxUpdateReadStatus(int returnCode, String itemIds) {
        // Fax read and delete replies remove remote marks of type 13 and 14 for each id in the
        // comma-separated list.
        if (returnCode == 0) {
            if (StringUtils.isNotBlank(itemIds)) {
                String[] messageIds = itemIds.split(",");
                for (String messageId : messageIds) {
                    long faxId = Long.parseLong(messageId);
                    UCDBRemoteMark.deleteRemoteMark(context, 13, faxId);
                }
            }
        }
    }

    @Override
    public void faxDeleteFaxDoc(int returnCode, String itemIds) {
        if (returnCode == 0) {
            if (StringUtils.isNotBlank(itemIds)) {
                String[] messageIds = itemIds.split(",");
                for (String messageId : messageIds) {
                    long faxId = Long.parseLong(messageId);
                    UCDBRemoteMark.deleteRemoteMark(context, 14, faxId);
                }
            }
        }
    }

    @Override
    public void faxResendFaxDoc(int returnCode) {
        // Resend and cancel replies toast only on success; failures are silent.
        if (returnCode == 0) {
            String msg = context.getString(R.string.fax_doc_label_resend_done);
            ToastUtil.show(context, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void faxCancelFaxDoc(int returnCode) {
        if (returnCode == 0) {
            String msg = context.getString(R.string.fax_doc_label_cancel_done);
            ToastUtil.show(context, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void getPunchServerTime(int returnCode, String returnInfo, JSONObject paraObj) {
        // Refreshes the clock offset stored at login, again as server minus device milliseconds; a
        // reply without punchSystemTime leaves the old offset.
        try {
            if (returnCode != 0) {
                Log.e(getClass().getSimpleName(), "fetchPunchInfoResult fail!:" + returnInfo);
                return;
            }
            if (paraObj != null && paraObj.has("punchSystemTime")) {
                long serverTimes = paraObj.getLong("punchSystemTime");
                long factor = serverTimes - System.currentTimeMillis();
                PreferencesUtil.putLong(context, "PUNCH_SYSTEM_TIMES", factor);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void getPunchInOutReuslt(int returnCode, String returnInfo, JSONObject paraObj, JSONObject dataObj) {
        try {
            // Code -1 reports an earlier punch: type 0 shows the already-in text, 1 the
            // already-out text, other types no toast, and 9051 is posted. Code 0 parses the record
            // from paraObj, not dataObj, stores it unless its id exists, and posts 9052. Other
            // codes do nothing.
            if (returnCode == -1) {
                // {"returnCode":-1,"returnInfo":"already punch in"}
                int punchType = dataObj.getInt("punchType");
                String msg = null;
                if (punchType == 0) {
                    msg = context.getString(R.string.punch_result_already_punch_in);
                } else if (punchType == 1) {
                    msg = context.getString(R.string.punch_result_already_punch_out);
                }
                if (msg != null) {
                    ToastUtil.show(context, msg, Toast.LENGTH_LONG);
                }
                EventBus.getDefault().post(new EventBusMessage(9051));
                return;
            } else if (returnCode == 0) {
                Gson gson = new Gson();
                PunchRecord record = gson.fromJson(paraObj.toString(), new TypeToken<PunchRecord>() {
                }.getType());
                PunchRecord exist = UCDBPunchRecord.fetchOne(context, record.getId());
                if (exist == null) {
                    UCDBPunchRecord.addPunchRecord(context, record);
                }
                EventBus.getDefault().post(new EventBusMessage(9052));
                return;
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void fetchPunchInfoResult(int returnCode, String returnInfo, JSONObject paraObj, Long timestamp, boolean isMorePunchRecords) {
        try {
            // New records are added by id, and the saved timestamp becomes the largest of the
            // stored value and every punch time: stored 500 with punch times 300 and 800 saves
            // 800. An empty list saves the server's timestamp instead, and isPunchFetched is set
            // in both cases.
            if (returnCode != 0) {
                Log.e(getClass().getSimpleName(), "fetchPunchInfoResult fail!:" + returnInfo);
                return;
            }
            List<PunchRecord> recordList = null;
            if (paraObj != null && paraObj.has("punchList")) {
                JSONArray recordArray = paraObj.getJSONArray("punchList");
                Gson gson = new Gson();
                recordList = gson.fromJson(recordArray.toString(), new TypeToken<List<PunchRecord>>() {
                }.getType());
            }
            if (recordList != null && !recordList.isEmpty()) {
                long newestTimestamp = PreferencesUtil.getTimeStamp(context, "punch.fetchPunchInfoTimeStamp");
                for (PunchRecord record : recordList) {
                    PunchRecord exist = UCDBPunchRecord.fetchOne(context, record.getId());
                    if (exist == null) {
                        UCDBPunchRecord.addPunchRecord(context, record);
                    }
                    newestTimestamp = Math.max(newestTimestamp, record.getPunchTime());
                }
                PreferencesUtil.setTimeStamp(context, "punch.fetchPunchInfoTimeStamp", newestTimestamp);
                WebAgent.isPunchFetched = true;
                EventBus.getDefault().post(new EventBusMessage(9050));
            } else {
                WebAgent.isPunchFetched = true;
                PreferencesUtil.setTimeStamp(context, "punch.fetchPunchInfoTimeStamp", timestamp);
            }
            // do incremental deleteing
            if (isMorePunchRecords) {
                // When the reply says more records exist, the deleted punch record list is
                // requested next.
                WebAgent.getInstance(context).getDeletedPunchRecordsList();
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void fetchDisaleMyVideoCall(int returnCode, String returnInfo, Long timestamp) {
        // Only logs a failure; a successful reply changes nothing here.
        try {
            if (returnCode != 0) {
                Log.e(getClass().getSimpleName(), "fetchDisaleMyVideoCall fail!:" + returnInfo);
                return;
            }
        } catch (Exception e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }


    @Override
    public void fetchPunchDeletedListResult(int returnCode, String returnInfo, JSONArray punchDeletedList, Long timestamp) {
        try {
            if (returnCode != 0) {
                Log.e(getClass().getSimpleName(), "fetchPunchDeletedListResult fail!:" + returnInfo);
                return;
            }

            // Deleted punch records are removed by id, and the saved timestamp becomes the largest
            // of the stored value and every lastUpdateTime: stored 200 with 150 and 400 saves 400,
            // then 9053 follows. An empty or null list saves the server timestamp.
            if (punchDeletedList != null && punchDeletedList.length() > 0) {
                long newestTimestamp = PreferencesUtil.getTimeStamp(context, "punch.fetchPunchDeletedListTimeStamp");
                for (int i = 0; i < punchDeletedList.length(); i++) {
                    final JSONObject jsonObject = punchDeletedList.getJSONObject(i);
                    final long punchRecordId = jsonObject.getLong("punchRecordId");
                    final long lastUpdateTime = jsonObject.getLong("lastUpdateTime");
                    UCDBPunchRecord.deletePunchRecord(context, punchRecordId);
                    newestTimestamp = Math.max(newestTimestamp, lastUpdateTime);
                }

                PreferencesUtil.setTimeStamp(context, "punch.fetchPunchDeletedListTimeStamp", newestTimestamp);

                EventBus.getDefault().post(new EventBusMessage(9053));
            } else {
                PreferencesUtil.setTimeStamp(context, "punch.fetchPunchDeletedListTimeStamp", timestamp);
            }
        } catch (JSONException e) {
            Log.e("WebConnectionListener", "ERROR: " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void getAllDepartmentList(int returnCode, String returnInfo, JSONArray departmentList) {
        if (returnCode == 0) {
            // Makes the local department table match the reply. It starts from every local
            // department id, removes each id seen in the reply, and deletes what is left: local 1,
            // 2, 3 with reply 2, 3, 4 adds 4, updates 2 and 3, and deletes 1. A null list counts
            // as empty, so every local department is then deleted.
            Gson gson = new Gson();
            List<LiteDepartment> list = departmentList != null ? gson.fromJson(departmentList.toString(), new TypeToken<List<LiteDepartment>>() {
            }.getType()) : new ArrayList<>();
            List<Long> unhandledDeptList = UCDBDept.getAllDeptList(context);
            for (LiteDepartment dept : list) {
                Log.i(getClass().getSimpleName(), "handle dept:" + dept);
                long deptId = dept.getId();
                // Long.valueOf makes remove work by value rather than by list index.
                unhandledDeptList.remove(Long.valueOf(deptId));
                boolean exist = UCDBDept.isDeptExist(context, deptId);
                if (!exist) {
                    UCDBDept.addDept(context, dept);
                } else {
                    UCDBDept.updateDept(context, deptId, dept);
                    UCDBDept.getDept(context, deptId);
                }
            }
            // delete no exist dept
            for (Long deptId : unhandledDeptList) {
                // Ids still in the list were not in the reply, so they are deleted here, after all
                // adds and updates.
                Log.i(getClass().getSimpleName(), "delete dept:" + deptId);
                UCDBDept.deleteDept(context, deptId);
            }
            // notify contact changed
            EventBus.getDefault().post(new EventBusMessage(8001, Integer.valueOf(0)));
            // 8001 with 0 and then 2016 are posted once the table matches the reply.
            EventBus.getDefault().post(new EventBusMessage(2016));
        } else {
            Log.e(getClass().getSimpleName(), "getFaxDocList fail!:" + returnInfo);
        }
    }

    @Override
    public void parkCall(int returnCode, String returnInfo) {
        // Only a failure reacts: the toast is posted to the main-looper handler with a one-second
        // delay, and success is silent.
        if (returnCode != 0) {
            Log.e(getClass().getSimpleName(), "parkCall fail, returnCode:" + returnCode + " returnInfo:" + returnInfo);
            handler.postDelayed(() -> {
                ToastUtil.show(context, R.string.cmd_phone_parkCall_failed, Toast.LENGTH_LONG);
            }, 1000);
        }
    }

    /**
     * Accessors for the shared agents, open to subclasses; each call goes through getInstance with
     * this listener's context.
     */
    protected WebAgent getWebAgent(){
        return WebAgent.getInstance(context);
    }

    protected PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(context);
    }

    @Override
    public void onDestroy() {

    }
}
