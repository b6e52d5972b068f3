/*
 * Wraps a single private SharedPreferences file with typed getters and setters for connection,
 * login, licence, SIP, sync and UI state. Every access opens the file through prefs(). Single
 * values are written with apply(), so they are visible in memory at once and reach disk in the
 * background. Values that belong together (server address, login pair, licences, SIP account, user
 * profile and id, version notice, address book scope) are written through one editor, so they
 * change together. Two sweeps remove state: cleanConnectionData drops every key outside a
 * keep-list, and cleanSyncData drops only sync state and keys ending in "TimeStamp". Each getter's
 * default decides what the app sees before the first login or after a sweep.
 */
package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.bean.AuthOption;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Static access to the app's settings and server state, all kept in one SharedPreferences file.
 * Keys that first-commit code spells out (PERMISSION_*, PUNCH_*, LOGIN_SESSION_ID, SIP_USER_NAME,
 * the "&lt;module&gt;.&lt;command&gt;.TimeStamp" cursors, ...) are used as spelled there.
 */
public class PreferencesUtil {
    /**
     * Every key declared here, and every key passed in through the generic accessors, lives in
     * this one file, so both sweep methods see all of them.
     */
    private static final String PREFS_NAME = "ezuc_preferences";

    /**
     * The constant values are the stored key names. Changing a value leaves the data stored under
     * the old name unread on devices that already have it.
     */
    private static final String ENTERPRISE_NO_MODE = "ENTERPRISE_NO_MODE";
    private static final String ENTERPRISE_NO = "ENTERPRISE_NO";
    private static final String ENTERPRISE_IP = "ENTERPRISE_IP";
    private static final String HOST = "HOST";
    private static final String EXTERNAL_HOST = "EXTERNAL_HOST";
    private static final String EXTERNAL_PORT = "EXTERNAL_PORT";
    private static final String IN_OFFICE = "IN_OFFICE";
    private static final String FORCE_EXTERNAL_IP = "FORCE_EXTERNAL_IP";
    private static final String LOGIN_ID = "LOGIN_ID";
    private static final String LOGIN_PWD = "LOGIN_PWD";
    private static final String LOGIN_RETYPE = "LOGIN_RETYPE";
    private static final String AUTH_OPTION = "AUTH_OPTION";
    private static final String REMAIN_LOGGED_IN = "REMAIN_LOGGED_IN";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String FIREBASE_REG_KEY = "FIREBASE_REG_KEY";
    private static final String SERVER_VERSION = "SERVER_VERSION";
    private static final String TENANT_ID = "TENANT_ID";
    private static final String ACCESS_KEY = "ACCESS_KEY";
    private static final String LICENSE_PHONE_CALL = "LICENSE_PHONE_CALL";
    private static final String LICENSE_VIDEO_CALL = "LICENSE_VIDEO_CALL";
    private static final String LICENSE_RECORDING = "LICENSE_RECORDING";
    private static final String LICENSE_PUNCH_SERVICE = "LICENSE_PUNCH_SERVICE";
    private static final String FILE_UPLOAD_UPPER_LIMIT = "FILE_UPLOAD_UPPER_LIMIT";
    private static final String EMP_EXTENDED_SYS_PHONE_CONFIG = "EMP_EXTENDED_SYS_PHONE_CONFIG";
    private static final String LITE_EVENT_LOG_ENABLED = "LITE_EVENT_LOG_ENABLED";
    private static final String USER_INFO = "USER_INFO";
    private static final String USER_ID = "USER_ID";
    private static final String USER_JID = "USER_JID";
    private static final String NUM_MASK_OPTION = "NUM_MASK_OPTION";
    private static final String TENANT_APP_BACKGROUND_TIME = "TENANT_APP_BACKGROUND_TIME";
    private static final String SIP_MY_PBX_SITE_LIST = "SIP_MY_PBX_SITE_LIST";
    private static final String SIP_USE_PBX_SITE = "SIP_USE_PBX_SITE";
    private static final String SIP_USER_NAME = "SIP_USER_NAME";
    private static final String SIP_PASSWORD = "SIP_PASSWORD";
    private static final String SIP_IP_ADDRESS = "SIP_IP_ADDRESS";
    private static final String SYNC_DATA_CURRENT_TIME = "SYNC_DATA_CURRENT_TIME";
    private static final String SYNC_DAYS_COUNT = "SYNC_DAYS_COUNT";
    private static final String SYNC_OLD_CHAT_EVENT_DONE = "SYNC_OLD_CHAT_EVENT_DONE";
    private static final String LAST_CHAT_EVENT_ID = "LAST_CHAT_EVENT_ID";
    private static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";
    private static final String LAST_VERSION_NOTICE_TIME = "LAST_VERSION_NOTICE_TIME";
    private static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    private static final String VOICE_SETTING = "VOICE_SETTING";
    private static final String START_FOREGROUND = "START_FOREGROUND";
    private static final String ENABLE_PSENSOR = "ENABLE_PSENSOR";
    private static final String CONF_AUTOMUTE = "CONF_AUTOMUTE";
    private static final String AUTO_HANDSFREE = "AUTO_HANDSFREE";
    private static final String CONF_MUTE_FIRST_TIME = "CONF_MUTE_FIRST_TIME";
    private static final String EMP_BOOK_MENU_SELECTION = "EMP_BOOK_MENU_SELECTION";
    private static final String COMPANY_ADDRESS_BOOK_EXPAND_LIST = "COMPANY_ADDRESS_BOOK_EXPAND_LIST";
    private static final String ORG_ADDRESS_BOOK_EXPAND_LIST = "ORG_ADDRESS_BOOK_EXPAND_LIST";
    private static final String STATUS_ADDRESS_BOOK_EXPAND_LIST = "STATUS_ADDRESS_BOOK_EXPAND_LIST";
    private static final String PHONE_ADDRESS_BOOK_EXPAND_LIST = "PHONE_ADDRESS_BOOK_EXPAND_LIST";
    private static final String MY_ADDRESS_BOOK_EXPAND_LIST = "MY_ADDRESS_BOOK_EXPAND_LIST";
    private static final String GENERAL_BOOK_COLLAPSE_LIST = "GENERAL_BOOK_COLLAPSE_LIST";

    /** Kept by cleanConnectionData: the device, the chosen enterprise and server, and local settings. */
    private static final List<String> KEPT_ON_CLEAN = Arrays.asList(DEVICE_ID, FIREBASE_REG_KEY,
            ENTERPRISE_NO_MODE, ENTERPRISE_NO, ENTERPRISE_IP, HOST, EXTERNAL_HOST, EXTERNAL_PORT, IN_OFFICE,
            FORCE_EXTERNAL_IP, START_FOREGROUND, ENABLE_PSENSOR, CONF_AUTOMUTE, AUTO_HANDSFREE,
            CONF_MUTE_FIRST_TIME);

    /** Login device type: 0 hard phone, 1 mobile, 2 computer (adapter/PickerAdapter). */
    private static final int DEVICE_TYPE_MOBILE = 1;
    /**
     * Returned unchanged by getAppType and getProductType; every installation reports the same
     * values.
     */
    private static final int APP_TYPE_ANDROID = 1;
    private static final int PRODUCT_TYPE = 1;

    /**
     * Android keeps one SharedPreferences instance per file name within a process, so opening it
     * on each call is cheap and all callers share one in-memory map.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ----------------------------- generic -----------------------------
    public static String getString(Context context, String key, String defValue) {
        // SharedPreferences getters throw ClassCastException when the key holds another type. A
        // key must therefore always be read with the same type it was written with.
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk later. A read straight
        // after sees the new value, but a process crash before the disk write can lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Private int helpers. FORCE_EXTERNAL_IP, START_FOREGROUND, LAST_VERSION_CODE,
     * EMP_BOOK_MENU_SELECTION and several inline keys are stored as ints, not booleans, and must
     * be read back with getInt.
     */
    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The sync cursor stored under key, or -1 before the first sync. */
    public static long getTimeStamp(Context context, String key) {
        // The default of -1 tells "never synced" apart from a real cursor of 0.
        return getLong(context, key, -1L);
    }

    public static void setTimeStamp(Context context, String key, long timestamp) {
        putLong(context, key, timestamp);
    }

    // ----------------------------- enterprise, server, login -----------------------------
    /** "MODE_ENT_NO" (the default) or "MODE_ENT_IP". */
    public static String getEnterpriseNoMode(Context context) {
        return getString(context, ENTERPRISE_NO_MODE, "MODE_ENT_NO");
    }

    public static void setEnterpriseNoMode(Context context, String mode) {
        putString(context, ENTERPRISE_NO_MODE, mode);
    }

    public static String getEnterpriseNo(Context context) {
        return getString(context, ENTERPRISE_NO, "");
    }

    public static void setEnterpriseNo(Context context, String enterpriseNo) {
        putString(context, ENTERPRISE_NO, enterpriseNo);
    }

    public static String getEnterpriseIp(Context context) {
        return getString(context, ENTERPRISE_IP, "");
    }

    public static void setEnterpriseIp(Context context, String ip) {
        putString(context, ENTERPRISE_IP, ip);
    }

    public static String getHost(Context context) {
        return getString(context, HOST, "");
    }

    public static String getExternalHost(Context context) {
        return getString(context, EXTERNAL_HOST, "");
    }

    public static String getExternalPort(Context context) {
        return getString(context, EXTERNAL_PORT, "");
    }

    /** The server's address in the office (port 8443) and from outside. */
    public static void setServerAddress(Context context, String host, String externalHost, String externalPort) {
        // One editor for all three addresses, so a reader never sees a new host paired with an old
        // external host or port.
        prefs(context).edit().putString(HOST, host).putString(EXTERNAL_HOST, externalHost)
                .putString(EXTERNAL_PORT, externalPort).apply();
    }

    /** The stored in-office flag; always false while the user forces the external address. */
    public static boolean isInOffice(Context context) {
        // The force flag is checked first. For example, IN_OFFICE true with FORCE_EXTERNAL_IP 1
        // gives false.
        return !isForceExternalIP(context) && getBoolean(context, IN_OFFICE, false);
    }

    public static boolean isForceExternalIP(Context context) {
        // Only the stored int 1 counts as forced; 0, any other value and an absent key all read as
        // not forced.
        return getInt(context, FORCE_EXTERNAL_IP, 0) == 1;
    }

    /** @param flag 1 forces the external address, 0 does not */
    public static void setForceExternalIP(Context context, int flag) {
        putInt(context, FORCE_EXTERNAL_IP, flag);
    }

    public static String getLoginID(Context context) {
        return getString(context, LOGIN_ID, "");
    }

    public static String getLoginPWD(Context context) {
        return getString(context, LOGIN_PWD, "");
    }

    public static void setLoginInfo(Context context, String loginId, String password) {
        // The id and password are written together. Neither is in KEPT_ON_CLEAN, so
        // cleanConnectionData removes both.
        prefs(context).edit().putString(LOGIN_ID, loginId).putString(LOGIN_PWD, password).apply();
    }

    public static boolean isNeedRetypeLoginPWD(Context context) {
        return getBoolean(context, LOGIN_RETYPE, false);
    }

    public static void setLoginRetype(Context context, boolean retype) {
        putBoolean(context, LOGIN_RETYPE, retype);
    }

    /** The stored option, UC_ONLY when none is stored. */
    public static AuthOption getAuthOption(Context context) {
        String name = getString(context, AUTH_OPTION, null);
        // A stored name must match an AuthOption constant exactly, because Enum.valueOf throws
        // IllegalArgumentException otherwise; setAuthOption stores name() so that round trips
        // match.
        return name == null ? AuthOption.UC_ONLY : AuthOption.valueOf(name);
    }

    public static void setAuthOption(Context context, AuthOption authOption) {
        putString(context, AUTH_OPTION, authOption.name());
    }

    public static boolean isRemainLoggedIn(Context context) {
        return getBoolean(context, REMAIN_LOGGED_IN, false);
    }

    /** Marks the user as logged in; cleanConnectionData clears it. */
    public static void setRemainLoggedIn(Context context) {
        // Only true is ever written. The logged-out state comes from cleanConnectionData removing
        // the key, after which isRemainLoggedIn falls back to its default of false.
        putBoolean(context, REMAIN_LOGGED_IN, true);
    }

    /**
     * Removes the account, session and server state: login id and password, session, SIP account,
     * sites, licences, permissions, user, sync cursors and flags. Keeps the device id, the push key,
     * the chosen enterprise and server addresses, and the local call and system settings.
     */
    public static void cleanConnectionData(Context context) {
        // Removals are gathered in the editor, not made on the map being iterated, and they all
        // take effect at the single apply below.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            // The keep-list is matched by exact key. Everything else goes, including the
            // "TimeStamp" cursors, the voice config, the address book expand and collapse sets and
            // the inline-keyed settings. A key that must survive this call has to be added to
            // KEPT_ON_CLEAN.
            if (!KEPT_ON_CLEAN.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // ----------------------------- device -----------------------------
    /** A random id made on first use and kept for the life of the installation. */
    public static String getDeviceId(Context context) {
        // The default is null rather than "" so that an absent id can be detected. The new id is
        // stored at once, so later calls and getMacAddress return the same value. DEVICE_ID is in
        // KEPT_ON_CLEAN, so a logout does not change it.
        String id = getString(context, DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putString(context, DEVICE_ID, id);
        }
        return id;
    }

    /**
     * The address sent for the server's MAC check. Apps cannot read the hardware address, so it is
     * the first 12 hex digits of the device id, e.g. "3F:2A:9C:01:BB:70".
     */
    public static String getMacAddress(Context context) {
        // A UUID's text is 36 characters with four hyphens. Without them it is 32 hex digits, and
        // the first 12 are used. Locale.US keeps the upper-casing independent of the device
        // language.
        String hex = getDeviceId(context).replace("-", "").toUpperCase(Locale.US);
        StringBuilder mac = new StringBuilder(hex.substring(0, 2));
        // The first pair is already appended. The loop runs for i = 2, 4, 6, 8 and 10, adding five
        // more pairs behind colons for six groups in all. For example, "3f2a9c01bb70..." gives
        // "3F:2A:9C:01:BB:70".
        for (int i = 2; i < 12; i += 2) {
            mac.append(':').append(hex, i, i + 2);
        }
        return mac.toString();
    }

    public static String getDeviceName(Context context) {
        // Built from the Build fields of the running device, for example the manufacturer and
        // model separated by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOS(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getDeviceType(Context context) {
        return DEVICE_TYPE_MOBILE;
    }

    public static int getAppType(Context context) {
        return APP_TYPE_ANDROID;
    }

    public static int getProductType(Context context) {
        return PRODUCT_TYPE;
    }

    public static String getFirebaseRegKey(Context context) {
        return getString(context, FIREBASE_REG_KEY, "");
    }

    public static void setFirebaseRegKey(Context context, String key) {
        putString(context, FIREBASE_REG_KEY, key);
    }

    // ----------------------------- login result -----------------------------
    public static String getServerVersion(Context context) {
        return getString(context, SERVER_VERSION, "");
    }

    public static void setServerVersion(Context context, String version) {
        putString(context, SERVER_VERSION, version);
    }

    public static Long getTenantId(Context context) {
        // The stored long is boxed; 0 means no tenant has been stored yet.
        return getLong(context, TENANT_ID, 0L);
    }

    public static void setTenantId(Context context, long tenantId) {
        putLong(context, TENANT_ID, tenantId);
    }

    public static String getAccessKey(Context context) {
        return getString(context, ACCESS_KEY, "");
    }

    public static void setAccessKey(Context context, String accessKey) {
        putString(context, ACCESS_KEY, accessKey);
    }

    /**
     * These login-reply setters use inline key names and have no getter here. Any reader must
     * spell the key identically and use the same type: boolean, int or string, as written.
     */
    public static void setMobileSrtpUsed(Context context, boolean used) {
        putBoolean(context, "MOBILE_SRTP_USED", used);
    }

    public static void setAutoHangupEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUTO_HANGUP_ENABLED", enabled);
    }

    public static void setAutoHangupTimeoutSec(Context context, int seconds) {
        putInt(context, "AUTO_HANGUP_TIMEOUT_SEC", seconds);
    }

    public static void setApi(Context context, String api) {
        putString(context, "API", api);
    }

    public static void setMeetmePrefixOld(Context context, String prefix) {
        putString(context, "MEETME_PREFIX_OLD", prefix);
    }

    public static void setOutboundFilterEnabled(Context context, boolean enabled) {
        putBoolean(context, "OUTBOUND_FILTER_ENABLED", enabled);
    }

    /**
     * Stores the licences of the login reply's "license" object: phoneCall, videoCall, recording
     * and punchService. Every flag is written on each login; a missing one is false.
     */
    public static void saveLicenceInfo(Context context, JSONObject dataObj) {
        // optJSONObject gives null when "license" is absent or is not an object. An empty object
        // then makes every optBoolean fall back to false, so a reply without licences clears all
        // four flags instead of keeping the previous ones.
        JSONObject license = dataObj.optJSONObject("license");
        if (license == null) {
            license = new JSONObject();
        }
        prefs(context).edit()
                .putBoolean(LICENSE_PHONE_CALL, license.optBoolean("phoneCall", false))
                .putBoolean(LICENSE_VIDEO_CALL, license.optBoolean("videoCall", false))
                .putBoolean(LICENSE_RECORDING, license.optBoolean("recording", false))
                .putBoolean(LICENSE_PUNCH_SERVICE, license.optBoolean("punchService", false))
                .apply();
    }

    public static boolean hasPhoneCallLicense(Context context) {
        return getBoolean(context, LICENSE_PHONE_CALL, false);
    }

    public static boolean hasVideoCallLicense(Context context) {
        return getBoolean(context, LICENSE_VIDEO_CALL, false);
    }

    public static boolean hasRecordingLicense(Context context) {
        return getBoolean(context, LICENSE_RECORDING, false);
    }

    public static boolean hasPunchServiceLicense(Context context) {
        return getBoolean(context, LICENSE_PUNCH_SERVICE, false);
    }

    /** The upload limit in bytes, -1 for no limit. */
    public static long getFileUploadUpperLimit(Context context) {
        // The value is stored with putLong even though the setter takes an int, so the key holds a
        // long; reading it as an int would throw ClassCastException.
        return getLong(context, FILE_UPLOAD_UPPER_LIMIT, -1L);
    }

    public static void setFileUploadUpperLimit(Context context, int limit) {
        putLong(context, FILE_UPLOAD_UPPER_LIMIT, limit);
    }

    public static void setTextUploadUpperLimit(Context context, int limit) {
        putInt(context, "TEXT_UPLOAD_UPPER_LIMIT", limit);
    }

    public static void setCompanyName(Context context, String companyName) {
        putString(context, "COMPANY_NAME", companyName);
    }

    /** Never null: a blank or unreadable stored config gives one built from an empty object. */
    public static EmpExtendedSysPhoneConfig getEmpExtendedSysPhoneConfig(Context context) {
        JSONObject config;
        try {
            // defaultIfBlank turns an absent, empty or whitespace-only value into "{}", which
            // always parses. Text that is present but malformed is caught below instead.
            config = new JSONObject(StringUtils.defaultIfBlank(getString(context, EMP_EXTENDED_SYS_PHONE_CONFIG, ""), "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        return new EmpExtendedSysPhoneConfig(config);
    }

    /** @param config the login reply's empExtendedSysPhoneConfig as JSON text, or "" */
    public static void setEmpExtendedSysPhoneConfig(Context context, String config) {
        putString(context, EMP_EXTENDED_SYS_PHONE_CONFIG, config);
    }

    public static void setBulletinApiEnabled(Context context, boolean enabled) {
        putBoolean(context, "BULLETIN_API_ENABLED", enabled);
    }

    public static boolean isBulletinApiEnabled(Context context) {
        return getBoolean(context, "BULLETIN_API_ENABLED", false);
    }

    public static boolean isLiteEventLogEnabled(Context context) {
        return getBoolean(context, LITE_EVENT_LOG_ENABLED, false);
    }

    public static void setLiteEventLogEnabled(Context context, boolean enabled) {
        putBoolean(context, LITE_EVENT_LOG_ENABLED, enabled);
    }

    public static void setMsgRecallDeadline(Context context, int deadline) {
        putInt(context, "MSG_RECALL_DEADLINE", deadline);
    }

    public static void setClientAppDeptMode(Context context, int mode) {
        putInt(context, "CLIENT_APP_DEPT_MODE", mode);
    }

    /** The logged-in user's profile, or null before the first login. */
    public static LiteContact getUserInfo(Context context) {
        String json = getString(context, USER_INFO, null);
        // Gson rebuilds the profile from the stored JSON. A field missing from the stored text is
        // left at Gson's default, null for object fields.
        return json == null ? null : new Gson().fromJson(json, LiteContact.class);
    }

    /** Stores the profile and its id (read by getUserId). */
    public static void setUserInfo(Context context, LiteContact contact) {
        Long id = contact.getId();
        // Profile and id go through one editor, so getUserId always matches the stored profile. A
        // null id is stored as 0, the same value getUserId returns when nobody is logged in.
        prefs(context).edit()
                .putString(USER_INFO, new Gson().toJson(contact))
                .putLong(USER_ID, id == null ? 0L : id)
                .apply();
    }

    /** The logged-in employee id, 0 when nobody has logged in. */
    public static long getUserId(Context context) {
        return getLong(context, USER_ID, 0L);
    }

    public static String getUserJid(Context context) {
        return getString(context, USER_JID, "");
    }

    public static void setUserJid(Context context, String jid) {
        putString(context, USER_JID, jid);
    }

    public static void setUserResource(Context context, String resource) {
        putString(context, "USER_RESOURCE", resource);
    }

    public static void setPasswordExpiredPopupDone(Context context, boolean done) {
        putBoolean(context, "PASSWORD_EXPIRED_POPUP_DONE", done);
    }

    public static void setPasswordExpiredType(Context context, int type) {
        putInt(context, "PASSWORD_EXPIRED_TYPE", type);
    }

    public static void setPasswordExpiredDays(Context context, int days) {
        putInt(context, "PASSWORD_EXPIRED_DAYS", days);
    }

    /** The stored numMaskOptions, an empty object when none is stored. */
    public static JSONObject getNumMaskOption(Context context) {
        try {
            // An absent key parses from "{}". Stored text that is not valid JSON also gives an
            // empty object, so callers never get null.
            return new JSONObject(getString(context, NUM_MASK_OPTION, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setNumMaskOption(Context context, JSONObject option) {
        putString(context, NUM_MASK_OPTION, option.toString());
    }

    /** The photo time of the stored tenant logo, 0 when none is stored. */
    public static long getTenantPhotoTime(Context context) {
        return getLong(context, "TENANT_PHOTO_TIME", 0L);
    }

    public static void setTenantPhotoTime(Context context, long time) {
        putLong(context, "TENANT_PHOTO_TIME", time);
    }

    /** When the login background was last fetched, -1 before the first fetch. */
    public static long getTenantAppBackgroundTime(Context context) {
        return getLong(context, TENANT_APP_BACKGROUND_TIME, -1L);
    }

    public static void setTenantAppBackgroundTime(Context context, long time) {
        putLong(context, TENANT_APP_BACKGROUND_TIME, time);
    }

    // ----------------------------- permissions (written by WebConnectionListener) -----------------------------
    public static boolean hasChatActionPermission(Context context) {
        // Chat is the only permission here whose default is true: it is allowed until a value is
        // stored. Every other permission defaults to false.
        return getBoolean(context, "PERMISSION_CHAT", true);
    }

    public static boolean isFuzzyOutboundNumber(Context context) {
        return getBoolean(context, "PERMISSION_FUZZY_OUTBOUND_NUMBER", false);
    }

    public static boolean isFaxEnabled(Context context) {
        return getBoolean(context, "PERMISSION_FAX_ENABLED", false);
    }

    public static boolean isCheckRecording(Context context) {
        return getBoolean(context, "PERMISSION_CHECK_RECORDING", false);
    }

    public static boolean isPunchEnabled(Context context) {
        return getBoolean(context, "PERMISSION_PUNCH_ENABLED", false);
    }

    // ----------------------------- SIP -----------------------------
    /** The JSON array of the user's PBX sites, or null when none is stored. */
    public static String getSipMyPbxSiteList(Context context) {
        return getString(context, SIP_MY_PBX_SITE_LIST, null);
    }

    public static void setSipMyPbxSiteList(Context context, String siteList) {
        putString(context, SIP_MY_PBX_SITE_LIST, siteList);
    }

    /** The chosen PBX site id, -1 when none is chosen. */
    public static long getSipUsePbxSite(Context context) {
        // The site id is stored as text and parsed on each read. A stored value that is not a
        // decimal long makes parseLong throw NumberFormatException, so setSipUsePbxSite must be
        // given a numeric id string.
        return Long.parseLong(getString(context, SIP_USE_PBX_SITE, "-1"));
    }

    public static void setSipUsePbxSite(Context context, String siteId) {
        putString(context, SIP_USE_PBX_SITE, siteId);
    }

    public static void setSipPhoneInfo(Context context, String userName, String password, String ip, String externalIp,
                                       String port, String tlsPort, String externalPort) {
        // All seven SIP values go through one editor. The user name, password and IP are read back
        // through getters here; the external IP and the ports use inline keys only.
        prefs(context).edit()
                .putString(SIP_USER_NAME, userName)
                .putString(SIP_PASSWORD, password)
                .putString(SIP_IP_ADDRESS, ip)
                .putString("SIP_EXTERNAL_IP", externalIp)
                .putString("SIP_PORT", port)
                .putString("SIP_TLS_PORT", tlsPort)
                .putString("SIP_EXTERNAL_PORT", externalPort)
                .apply();
    }

    public static String getSipUserName(Context context) {
        return getString(context, SIP_USER_NAME, "");
    }

    public static String getSipPassword(Context context) {
        return getString(context, SIP_PASSWORD, "");
    }

    public static String getSipIpAddress(Context context) {
        return getString(context, SIP_IP_ADDRESS, "");
    }

    // ----------------------------- chat history sync -----------------------------
    public static long getSyncDataCurrentTime(Context context) {
        return getLong(context, SYNC_DATA_CURRENT_TIME, 0L);
    }

    public static void setSyncDataCurrentTime(Context context, long time) {
        putLong(context, SYNC_DATA_CURRENT_TIME, time);
    }

    public static long getSyncDaysCount(Context context) {
        return getLong(context, SYNC_DAYS_COUNT, 0L);
    }

    public static void setSyncDaysCount(Context context, long days) {
        putLong(context, SYNC_DAYS_COUNT, days);
    }

    public static boolean isSyncOldChatEventDone(Context context) {
        return getBoolean(context, SYNC_OLD_CHAT_EVENT_DONE, false);
    }

    public static void setSyncOldChatEventDone(Context context, boolean done) {
        putBoolean(context, SYNC_OLD_CHAT_EVENT_DONE, done);
    }

    public static long getLastChatEventId(Context context) {
        return getLong(context, LAST_CHAT_EVENT_ID, 0L);
    }

    public static void setLastChatEventId(Context context, long eventId) {
        putLong(context, LAST_CHAT_EVENT_ID, eventId);
    }

    public static void setLastContactLogId(Context context, long contactLogId) {
        putLong(context, "LAST_CONTACT_LOG_ID", contactLogId);
    }

    /** True once the rooms were fully synced, so that only updated rooms need fetching. */
    public static boolean isRoomUpdateApiReady(Context context) {
        return getBoolean(context, "ROOM_UPDATE_API_READY", false);
    }

    public static void setRoomUpdateApiReady(Context context, boolean ready) {
        putBoolean(context, "ROOM_UPDATE_API_READY", ready);
    }

    /**
     * Forgets what the local data was synced to (the "...TimeStamp" cursors, the chat history and
     * room sync state, the server version and the logo's time), so the next login fetches it all.
     */
    public static void cleanSyncData(Context context) {
        // These are the fixed keys to forget. Clearing TENANT_PHOTO_TIME makes getTenantPhotoTime
        // return 0, which changes PhotoCache's logo key, so the cached logo is no longer hit.
        List<String> keys = Arrays.asList(SERVER_VERSION, SYNC_DATA_CURRENT_TIME, SYNC_DAYS_COUNT,
                SYNC_OLD_CHAT_EVENT_DONE, LAST_CHAT_EVENT_ID, "LAST_CONTACT_LOG_ID", "ROOM_UPDATE_API_READY",
                "TENANT_PHOTO_TIME");
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getAll().keySet()) {
            // Besides the fixed list, any key ending in "TimeStamp" goes, such as
            // "<module>.<command>.TimeStamp". The match is case-sensitive, so a key ending in
            // "Timestamp" stays.
            if (keys.contains(key) || key.endsWith("TimeStamp")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // ----------------------------- new version notice -----------------------------
    public static int getLastVersionCode(Context context) {
        return getInt(context, LAST_VERSION_CODE, 0);
    }

    public static long getLastVersionNoticeTime(Context context) {
        return getLong(context, LAST_VERSION_NOTICE_TIME, 0L);
    }

    public static void setLastVersionCode(Context context, int versionCode, long noticeTime, String versionName) {
        // Code, notice time and name are written together, so the stored time and name always
        // belong to the stored code.
        prefs(context).edit()
                .putInt(LAST_VERSION_CODE, versionCode)
                .putLong(LAST_VERSION_NOTICE_TIME, noticeTime)
                .putString(LAST_VERSION_NAME, versionName)
                .apply();
    }

    public static void cleanLastVersionData(Context context) {
        // Removing all three makes getLastVersionCode and getLastVersionNoticeTime fall back to 0,
        // the same as before any notice.
        prefs(context).edit().remove(LAST_VERSION_CODE).remove(LAST_VERSION_NOTICE_TIME).remove(LAST_VERSION_NAME).apply();
    }

    // ----------------------------- voice config and DND -----------------------------
    /** The server's voice config as JSON text, or null when none is stored. */
    public static String getVoiceSetting(Context context) {
        return getString(context, VOICE_SETTING, null);
    }

    public static void saveVoiceSetting(Context context, String voiceSetting) {
        putString(context, VOICE_SETTING, voiceSetting);
    }

    /** The voice config's dndFlag; false without a readable config. */
    public static boolean isDndOn(Context context) {
        String voiceSetting = getVoiceSetting(context);
        // When no config is stored, the answer is false without parsing anything.
        if (voiceSetting == null) {
            return false;
        }
        try {
            // Text that is not a JSON object throws JSONException and gives false. A valid object
            // without dndFlag also gives false.
            return new JSONObject(voiceSetting).optBoolean("dndFlag", false);
        } catch (JSONException e) {
            return false;
        }
    }

    // ----------------------------- local settings -----------------------------
    public static boolean isStartForground(Context context) {
        // Stored as an int and absent by default, which reads as 1, so foreground mode is on until
        // it is turned off. Any stored value other than 1 reads as off.
        return getInt(context, START_FOREGROUND, 1) == 1;
    }

    /** @param flag 1 keeps the service in the foreground while idle, 0 does not */
    public static void setStartForeground(Context context, int flag) {
        putInt(context, START_FOREGROUND, flag);
    }

    public static boolean isEnablePsensor(Context context) {
        // Defaults to true: the proximity sensor stays enabled until it is turned off.
        return getBoolean(context, ENABLE_PSENSOR, true);
    }

    public static void setEnablePsensor(Context context, boolean enabled) {
        putBoolean(context, ENABLE_PSENSOR, enabled);
    }

    public static boolean isConfAutomute(Context context) {
        return getBoolean(context, CONF_AUTOMUTE, false);
    }

    public static void setEnableConfAutomute(Context context, boolean enabled) {
        putBoolean(context, CONF_AUTOMUTE, enabled);
    }

    public static boolean isAutoHandsfree(Context context) {
        return getBoolean(context, AUTO_HANDSFREE, false);
    }

    public static void setEnableAutoHandsfree(Context context, boolean enabled) {
        putBoolean(context, AUTO_HANDSFREE, enabled);
    }

    /** True until the one-time conference mute notice has been shown. */
    public static boolean isConfMuteFirstTime(Context context) {
        // Stays true until setConfMuteFirstTime(false) is stored. CONF_MUTE_FIRST_TIME is in
        // KEPT_ON_CLEAN, so a logout does not show the notice again.
        return getBoolean(context, CONF_MUTE_FIRST_TIME, true);
    }

    public static void setConfMuteFirstTime(Context context, boolean firstTime) {
        putBoolean(context, CONF_MUTE_FIRST_TIME, firstTime);
    }

    public static boolean isExternalPhoneOnTop(Context context) {
        return getBoolean(context, "EXTERNAL_PHONE_ON_TOP", false);
    }

    public static boolean isFaxOnTop(Context context) {
        return getBoolean(context, "FAX_ON_TOP", false);
    }

    // ----------------------------- address books -----------------------------
    /** The company book's grouping: 0 alphabet (default), 1 department, 2 phone status. */
    public static int getEmpBookMenuSelection(Context context) {
        // Defaults to 0 when nothing has been stored.
        return getInt(context, EMP_BOOK_MENU_SELECTION, 0);
    }

    public static void setEmpBookMenuSelection(Context context, int position) {
        putInt(context, EMP_BOOK_MENU_SELECTION, position);
    }

    private static Set<String> getSet(Context context, String key) {
        // Android's documentation says the set returned by getStringSet must not be modified. It
        // is copied here, so addToSet and removeFromSet change the copy and store it as a new set.
        return new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
    }

    private static void addToSet(Context context, String key, String value) {
        Set<String> set = getSet(context, key);
        set.add(value);
        // A fresh set is stored rather than the one that was read, so the editor records the
        // change.
        prefs(context).edit().putStringSet(key, set).apply();
    }

    private static void removeFromSet(Context context, String key, String value) {
        Set<String> set = getSet(context, key);
        set.remove(value);
        prefs(context).edit().putStringSet(key, set).apply();
    }

    // Groups of these books are collapsed unless their key was saved as expanded.
    public static boolean isCompanyAddressBookGroupCollapsed(Context context, String key) {
        // The set records expanded groups, so the result is negated. A group key that was never
        // added, including on a fresh install, reads as collapsed.
        return !getSet(context, COMPANY_ADDRESS_BOOK_EXPAND_LIST).contains(key);
    }

    public static void addToCompanyAddressBookExpandList(Context context, String key) {
        addToSet(context, COMPANY_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static void removeFromCompanyAddressBookExpandList(Context context, String key) {
        removeFromSet(context, COMPANY_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static boolean isOrgAddressBookGroupCollapsed(Context context, String key) {
        return !getSet(context, ORG_ADDRESS_BOOK_EXPAND_LIST).contains(key);
    }

    public static void addToOrgAddressBookExpandList(Context context, String key) {
        addToSet(context, ORG_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static void removeFromOrgAddressBookExpandList(Context context, String key) {
        removeFromSet(context, ORG_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static boolean isStatusAddressBookGroupCollapsed(Context context, String key) {
        return !getSet(context, STATUS_ADDRESS_BOOK_EXPAND_LIST).contains(key);
    }

    public static void addToStatusAddressBookExpandList(Context context, String key) {
        addToSet(context, STATUS_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static void removeFromStatusAddressBookExpandList(Context context, String key) {
        removeFromSet(context, STATUS_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static boolean isPhoneAddressBookGroupCollapsed(Context context, String key) {
        return !getSet(context, PHONE_ADDRESS_BOOK_EXPAND_LIST).contains(key);
    }

    public static void addToPhoneAddressBookExpandList(Context context, String key) {
        addToSet(context, PHONE_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static void removeFromPhoneAddressBookExpandList(Context context, String key) {
        removeFromSet(context, PHONE_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static boolean isMyAddressBookGroupCollapsed(Context context, String key) {
        return !getSet(context, MY_ADDRESS_BOOK_EXPAND_LIST).contains(key);
    }

    public static void addToMyAddressBookExpandList(Context context, String key) {
        addToSet(context, MY_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    public static void removeFromMyAddressBookExpandList(Context context, String key) {
        removeFromSet(context, MY_ADDRESS_BOOK_EXPAND_LIST, key);
    }

    /** The personal book's favourites and groups are expanded unless saved as collapsed. */
    public static boolean isGeneralBookGroupCollapsed(Context context, String key) {
        // Here the set records collapsed groups, so there is no negation. A key that was never
        // added reads as expanded.
        return getSet(context, GENERAL_BOOK_COLLAPSE_LIST).contains(key);
    }

    public static void addToGeneralBookCollapseList(Context context, String key) {
        addToSet(context, GENERAL_BOOK_COLLAPSE_LIST, key);
    }

    public static void removeFromGeneralBookCollapseList(Context context, String key) {
        removeFromSet(context, GENERAL_BOOK_COLLAPSE_LIST, key);
    }

    public static boolean isAddressBookScopeWholeCompany(Context context) {
        // Defaults to false until setAddressBookScope stores a scope.
        return getBoolean(context, "ADDRESS_BOOK_SCOPE_WHOLE_COMPANY", false);
    }

    /** Ids of the employees in the user's address book scope; empty when none is stored. */
    public static Set<Long> getAddressBookScopeEmpList(Context context) {
        return getIdSet(context, "ADDRESS_BOOK_SCOPE_EMP_LIST");
    }

    /** Ids of the employees added to the scope beyond it; empty when none is stored. */
    public static Set<Long> getAddressBookExtraEmpList(Context context) {
        return getIdSet(context, "ADDRESS_BOOK_EXTRA_EMP_LIST");
    }

    /** Stores the address book scope: the whole company, or the employee ids in it and added to it. */
    public static void setAddressBookScope(Context context, boolean wholeCompany, Set<Long> empIds, Set<Long> extraEmpIds) {
        // The flag and both id sets go through one editor, so a reader never sees a new flag with
        // the old lists.
        prefs(context).edit()
                .putBoolean("ADDRESS_BOOK_SCOPE_WHOLE_COMPANY", wholeCompany)
                .putStringSet("ADDRESS_BOOK_SCOPE_EMP_LIST", toStringSet(empIds))
                .putStringSet("ADDRESS_BOOK_EXTRA_EMP_LIST", toStringSet(extraEmpIds))
                .apply();
    }

    private static Set<String> toStringSet(Set<Long> ids) {
        // SharedPreferences stores only string sets, so each id is written as its decimal text,
        // for example 42 as "42".
        Set<String> set = new HashSet<>();
        for (Long id : ids) {
            set.add(String.valueOf(id));
        }
        return set;
    }

    private static Set<Long> getIdSet(Context context, String key) {
        Set<Long> ids = new HashSet<>();
        for (String id : getSet(context, key)) {
            // Each stored entry is parsed back to a Long. This relies on every entry having been
            // written as the decimal text of a long, as toStringSet does; other text makes
            // Long.valueOf throw NumberFormatException.
            ids.add(Long.valueOf(id));
        }
        return ids;
    }
}
