// Stand-in for the office server: holds stubs/server/data.json and what the app stores (chat
// messages, read marks, profile changes, personal contacts, ...), answers the command WebSocket's
// frames and the HTTPS paths from them, and pushes the events the app handles.
package com.torbeto.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The office's data and state. Frames are {"type":T,"para":{...}}; replies are
 * {"type":T,"data":...,"para":<para>,"rc":{"returnCode","returnInfo","returnTimeStamp"}}, pushes
 * {"type":T,"data":...}. Everything is kept in memory until the server stops.
 */
public class Office implements SipRegistrar.Calls {
    private static final Gson GSON = new Gson();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** The para keys of a chat message that its event carries in data. */
    private static final String[] MESSAGE_KEYS = {"content", "title", "fileName", "fileSize", "mimeType",
            "fileDownloadUrl", "duration", "extraMsgInfo", "props"};
    /** The tenant settings the login reply passes on as they are in data.json. */
    private static final String[] LOGIN_KEYS = {"serverVersion", "api", "meetmePrefix", "permission", "license",
            "fileUploadUpperLimit", "textUploadUpperLimit", "companyName", "functionInfo", "authOption",
            "faxAllowedFileTypes"};

    private final JsonObject mData;
    /** data.json's directory, which holds the images it names. */
    private final Path mDir;
    private final JsonObject mTenant;
    private final Map<Long, JsonObject> mEmps = new LinkedHashMap<>();
    private final List<Link> mLinks = new ArrayList<>();
    private final Map<String, Long> mAccessKeys = new HashMap<>();
    private final Map<Long, JsonObject> mEvents = new LinkedHashMap<>();
    /** Read logs by chat event id: {log id, reader employee id, time}. */
    private final Map<Long, List<long[]>> mReads = new HashMap<>();
    /** Played chat event ids and when, by employee jid. */
    private final Map<String, Map<Long, Long>> mPlayed = new HashMap<>();
    /** Chat event ids each employee deleted, by jid. */
    private final Map<String, Set<Long>> mHidden = new HashMap<>();
    /** The oldest chat event id each employee's app keeps, by jid. */
    private final Map<String, Long> mOldest = new HashMap<>();
    /** Chat rooms by jid: {roomJid, subject, memberList, timestamp}. */
    private final Map<String, JsonObject> mRooms = new LinkedHashMap<>();
    /** Personal contacts by id, with their ownerId and the time they last changed. */
    private final Map<Long, JsonObject> mContacts = new LinkedHashMap<>();
    /** Deleted personal contacts: {owner id, contact id, time}. */
    private final List<long[]> mDeletedContacts = new ArrayList<>();
    private final Map<Long, byte[]> mEmpPhotos = new HashMap<>();
    private final Map<Long, byte[]> mContactPhotos = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<JsonObject> mFaxes = new ArrayList<>();
    /** The files users sent as faxes, by fax id. */
    private final Map<Long, byte[]> mFaxFiles = new HashMap<>();
    /** Deleted faxes by employee id: fax id and when. */
    private final Map<Long, Map<Long, Long>> mDeletedFaxes = new HashMap<>();
    /** Readers by bulletin id, and marked bulletins by employee id. */
    private final Map<Long, Set<Long>> mBulletinReads = new HashMap<>();
    private final Map<Long, Set<Long>> mBulletinMarks = new HashMap<>();
    private final Set<Long> mDnd = new HashSet<>();
    /** Punches by employee id, oldest first: {id, punchTime, punchType}. */
    private final Map<Long, List<JsonObject>> mPunches = new HashMap<>();
    private final Set<Long> mVideoOff = new HashSet<>();
    private final Set<String> mBlacklist = new LinkedHashSet<>();
    /** The callers on each conference room's call, by room id and then call id: as MeetMeJoinEvent gives them. */
    private final Map<Long, Map<String, JsonObject>> mCallers = new HashMap<>();
    private long mEventSeq;
    /** Ids of rooms, contacts, faxes, read logs and logins; above the ids of data.json. */
    private long mSeq = 1000;
    private int mPort;
    private int mSipPort;
    private SipRegistrar mSip;

    Office(Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mDir = dataFile.getParent();
        mTenant = mData.getAsJsonObject("tenant");
        for (JsonElement e : mData.getAsJsonArray("employees")) {
            mEmps.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement f : mData.getAsJsonArray("faxDocs")) {
            mFaxes.add(f.getAsJsonObject());
        }
        for (JsonElement c : mData.getAsJsonArray("contacts")) {
            mContacts.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
    }

    /** The ports the app is told: the server's from outside the office, and the SIP registrar's. */
    void setPorts(int port, int sipPort) {
        mPort = port;
        mSipPort = sipPort;
    }

    /** The SIP side, which carries out transfers and parks. */
    void setSipRegistrar(SipRegistrar sip) {
        mSip = sip;
    }

    /** SIP user names and passwords of every employee, for the registrar. */
    Map<String, String> sipAccounts() {
        Map<String, String> accounts = new HashMap<>();
        for (JsonObject emp : mEmps.values()) {
            accounts.put(str(emp.getAsJsonObject("sip"), "userName"), str(emp.getAsJsonObject("sip"), "password"));
        }
        return accounts;
    }

    /** The SIP port of the first site in data.json; one registrar serves every site. */
    int sipPort() {
        return mData.getAsJsonArray("sites").get(0).getAsJsonObject().get("sipPort").getAsInt();
    }

    // ----------------------------- the command WebSocket -----------------------------

    /** One app connection; after login.auth it is the session of one employee. */
    public class Link implements Session.Listener.AutoDemanding {
        private Session mWs;
        private JsonObject mEmp;
        private long mEmpId;
        private String mJid;
        private String mDeviceId;
        private String mDeviceName;
        private int mDeviceType;
        private long mSiteId = -1;
        private String mSipUser;
        private String mLocale;
        private boolean mDataChanges = true;

        @Override
        public void onWebSocketOpen(Session session) {
            mWs = session;
        }

        @Override
        public void onWebSocketText(String text) {
            onFrame(this, text);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason, Callback callback) {
            closed(this);
            callback.succeed();
        }

        void send(JsonObject frame) {
            if (mWs.isOpen()) {
                mWs.sendText(frame.toString(), Callback.NOOP);
            }
        }

        void push(String type, JsonElement data) {
            send(obj("type", type, "data", data));
        }
    }

    private synchronized void closed(Link link) {
        mLinks.remove(link);
    }

    /** The server's heartbeat to every session; the app answers "shbr". */
    synchronized void heartbeat() {
        for (Link link : mLinks) {
            link.send(obj("type", "shb"));
        }
    }

    private synchronized void onFrame(Link link, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String type = frame.get("type").getAsString();
        JsonObject p = frame.get("para") instanceof JsonObject ? frame.getAsJsonObject("para") : new JsonObject();
        long now = System.currentTimeMillis();
        if ("shbr".equals(type)) {
            return;
        }
        System.out.println((link.mEmp != null ? str(link.mEmp, "account") : "-") + " > " + type);
        if ("login.auth".equals(type)) {
            login(link, p, now);
            return;
        }
        if (link.mEmp == null) {
            link.send(reply(type, null, p, -1, "not logged in", now));
            return;
        }
        long me = link.mEmpId;
        String myJid = link.mJid;
        JsonElement data = null;
        int code = 0;
        String info = null;
        long ts = now;
        long since = lng(p, "timeStamp", -1);
        switch (type) {
            case "logout.auth":
                mLinks.remove(link);
                data = obj("result", str(link.mEmp, "account"));
                break;
            case "system.setDataChangeEventFilter":
                link.mDataChanges = !p.has("enabled") || p.get("enabled").getAsBoolean();
                break;
            case "system.changeLocale":
                link.mLocale = str(p, "locale");
                break;
            case "system.getVoiceLanguageList":
                data = mTenant.get("voiceLanguages");
                break;

            // ------------- company, sites, SIP -------------
            case "employee.getCompanyName":
                data = obj("companyName", str(mTenant, "companyName"));
                break;
            case "employee.getAddressBookScope":
                data = scope();
                break;
            case "employee.getMySiteList":
                data = sites(link.mEmp);
                break;
            case "employee.getAllSiteList":
                data = sites(null);
                break;
            case "employee.getOutboundPrefixList":
                data = mTenant.get("outboundPrefixes");
                break;
            case "employee.getAllDepartmentList":
                data = mData.get("departments");
                break;
            case "meetme.listAllStaticConferenceRoom":
                data = obj("conferenceRoomList", mData.get("conferenceRooms"));
                break;
            case "employee.updateLoginSite":
                link.mSiteId = lng(p, "siteId", -1);
                break;
            case "employee.updateLoginSip": {
                JsonObject sip = sip(link.mEmp, lng(p, "siteId", -1));
                if (sip != null && str(sip, "userName").equals(str(p, "sipUserName"))) {
                    link.mSipUser = str(sip, "userName");
                }
                else {
                    code = -1;
                    info = "not this user's SIP account";
                }
                break;
            }
            case "employee.getSipAccount": {
                long siteId = lng(p, "siteId", -1);
                JsonObject sip = sip(link.mEmp, siteId);
                if (sip == null) {
                    code = -1;
                    info = "no SIP account on site " + siteId;
                    break;
                }
                JsonObject site = site(siteId);
                link.push("SipAccountInfoEvent", obj("userName", str(sip, "userName"), "password", str(sip, "password"),
                        "server", str(site, "sipServer"), "externalIp", str(site, "sipExternalIp"),
                        "port", mSipPort, "tlsPort", site.get("sipTlsPort"), "externalPort", mSipPort));
                break;
            }
            case "employee.getDeviceInfosAllSite": {
                JsonArray list = new JsonArray();
                JsonObject sip = link.mEmp.getAsJsonObject("sip");
                long siteId = lng(sip, "siteId", -1);
                boolean registered = mLinks.stream().anyMatch(l -> l.mEmpId == me && str(sip, "userName").equals(l.mSipUser));
                list.add(obj("siteId", siteId, "deviceId", str(sip, "userName"), "descr", str(site(siteId), "name"),
                        "deviceType", 0, "registered", registered));
                data = list;
                break;
            }
            case "employee.getLoginDeviceList": {
                JsonArray list = new JsonArray();
                for (Link l : mLinks) {
                    if (l.mEmpId == me) {
                        list.add(obj("siteId", l.mSiteId, "deviceId", l.mDeviceId, "descr", l.mDeviceName,
                                "deviceType", l.mDeviceType, "registered", l.mSipUser != null));
                    }
                }
                data = list;
                break;
            }
            case "employee.getPhoneStatusWithType": {
                JsonArray list = new JsonArray();
                for (long id : mEmps.keySet()) {
                    boolean online = mLinks.stream().anyMatch(l -> l.mEmpId == id);
                    list.add(obj("id", id, "status", mDnd.contains(id) ? "DND" : online ? "MOBILE" : "OFF_LINE"));
                }
                data = list;
                break;
            }
            case "employee.getVoiceConfig":
                data = obj("dndFlag", mDnd.contains(me));
                break;
            case "employee.setDNDFlagOn":
            case "employee.setDNDFlagOff":
                if (type.endsWith("On")) {
                    mDnd.add(me);
                }
                else {
                    mDnd.remove(me);
                }
                dataChange(me, link, obj("type", "VOICE_CONFIG"));
                break;

            // ------------- employees and the user's profile -------------
            case "employee.getEmployeeListByPage": {
                JsonArray list = new JsonArray();
                for (JsonObject emp : mEmps.values()) {
                    if (lng(emp, "changed", 0) > since) {
                        list.add(contact(emp));
                    }
                }
                data = list;
                break;
            }
            case "employee.getEmployeeByJids": {
                JsonArray list = new JsonArray();
                JsonArray bad = new JsonArray();
                for (String jid : split(str(p, "jids"))) {
                    if (emp(jid) != null) {
                        list.add(contact(emp(jid)));
                    }
                    else {
                        bad.add(jid);
                    }
                }
                data = obj("contactList", list, "badJidList", bad);
                break;
            }
            case "employee.updatePersonalGender":
                link.mEmp.add("gender", p.get("gender"));
                employeeChanged(me);
                break;
            case "employee.getEmployeeListByIds": {
                JsonArray list = new JsonArray();
                for (long id : ids(str(p, "ids"))) {
                    if (mEmps.containsKey(id)) {
                        list.add(contact(mEmps.get(id)));
                    }
                }
                data = list;
                break;
            }
            case "employee.changePersonalPhoto":
                mEmpPhotos.put(me, Base64.getMimeDecoder().decode(str(p, "photo")));
                link.mEmp.addProperty("photoFlag", true);
                link.mEmp.addProperty("personalPhotoTimestamp", now);
                data = obj("photoFlag", true, "personalPhotoTimestamp", now);
                employeeChanged(me);
                break;
            case "employee.updatePersonalBirthday":
                // an empty date clears the birthday
                link.mEmp.add("birthDayStr", str(p, "birthday") == null || str(p, "birthday").isEmpty() ? null : p.get("birthday"));
                employeeChanged(me);
                break;
            case "employee.updatePersonalPhonesNew": {
                JsonArray phones = phones(p);
                link.mEmp.add("mobilePhone", ofType(phones, "MOBILE"));
                link.mEmp.add("homePhone", ofType(phones, "HOME"));
                employeeChanged(me);
                break;
            }
            case "employee.removeFavorite":
                for (JsonElement e : mData.getAsJsonArray("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    boolean mine = lng(g, "ownerId", -1) == me && g.get("favorite").getAsBoolean();
                    if (mine && g.getAsJsonArray("memberList").asList().removeIf(m -> str(m.getAsJsonObject(), "id").equals(str(p, "id"))
                            && lng(m.getAsJsonObject(), "type", -1) == lng(p, "type", -1))) {
                        g.addProperty("changed", now);
                        dataChange(me, null, obj("type", "GROUP"));
                    }
                }
                break;
            case "group.getMyGroupList":
                data = myGroups(me, since);
                break;

            // ------------- what the data has none of, and the app cannot add -------------
            case "employee.getDeletedJidList":
            case "employee.getLocation":
            case "employee.getLocationPhoneStatusWithType":
            case "group.getDeletedGroupList":
            case "apiUser.getApiUserList":
            case "apiUser.getDeletedApiUserList":
            case "customer.getCustomerInfoList":
            case "chat.getChatRoomFilterList":
            case "punch.fetchPunchDeletedList":
                data = new JsonArray();
                break;
            case "contactRecord.getEmpContactRecords":
                data = contactRecords(me, lng(p, "lastContactLogId", 0), lng(p, "size", 50));
                break;
            case "punch.fetchServerTime":
                data = obj("punchSystemTime", now);
                break;
            case "punch.punchInOut": {
                // 0 in, 1 out: a punch of the same kind as the user's last one is refused
                List<JsonObject> punches = mPunches.computeIfAbsent(me, k -> new ArrayList<>());
                long punchType = lng(p, "punchType", -1);
                if (!punches.isEmpty() && lng(punches.get(punches.size() - 1), "punchType", -1) == punchType) {
                    code = -1;
                    info = punchType == 0 ? "already punch in" : "already punch out";
                    break;
                }
                JsonObject punch = obj("id", ++mSeq, "punchTime", now, "punchType", punchType);
                punches.add(punch);
                data = punch;
                dataChange(me, link, obj("type", "PUNCH"));
                break;
            }
            case "punch.fetchPunchInfo": {
                JsonArray list = new JsonArray();
                for (JsonObject punch : mPunches.getOrDefault(me, List.of())) {
                    if (lng(punch, "punchTime", 0) > since) {
                        list.add(punch);
                    }
                }
                data = obj("punchList", list);
                break;
            }
            case "record.listVoiceMessageAndPersonalReocrd":
            case "record.getDeletedVMAndPRList":
                data = obj("voiceMessageList", new JsonArray(), "personalRecordList", new JsonArray());
                break;
            case "record.deleteVoiceMessage":
            case "record.deletePersonalRecord":
            case "record.updateReadStatusForVoiceMessage":
            case "record.updateReadStatusForPersonalRecord":
                code = -1;
                info = "no such record";
                break;

            // ------------- personal contacts -------------
            case "contact.addContactInfoNew":
            case "contact.modifyContactInfoNew": {
                boolean add = type.endsWith("addContactInfoNew");
                JsonObject c = add ? new JsonObject() : mContacts.get(lng(p, "id", -1));
                if (c == null || !add && lng(c, "ownerId", -1) != me) {
                    code = -1;
                    info = "no such contact";
                    break;
                }
                if (add) {
                    c.addProperty("id", ++mSeq);
                    c.addProperty("ownerId", me);
                    mContacts.put(mSeq, c);
                }
                for (String key : new String[]{"name", "company", "organization", "title", "email"}) {
                    c.add(key, p.get(key));
                }
                c.add("birthDayStr", p.get("birthday"));
                JsonArray phones = phones(p);
                c.add("officePhone", ofType(phones, "OFFICE"));
                c.add("mobilePhone", ofType(phones, "MOBILE"));
                c.add("homePhone", ofType(phones, "HOME"));
                if (str(p, "photo") != null) {
                    mContactPhotos.put(lng(c, "id", -1), Base64.getMimeDecoder().decode(str(p, "photo")));
                    c.addProperty("photoFlag", true);
                    c.addProperty("personalPhotoTimestamp", now);
                }
                c.addProperty("changed", now);
                data = personalContact(c);
                dataChange(me, null, obj("type", "EXTERNAL_CONTACT"));
                break;
            }
            case "contact.deleteContactInfo":
                for (long id : ids(str(p, "ids"))) {
                    JsonObject c = mContacts.get(id);
                    if (c != null && lng(c, "ownerId", -1) == me) {
                        mContacts.remove(id);
                        mContactPhotos.remove(id);
                        mDeletedContacts.add(new long[]{me, id, now});
                    }
                }
                dataChange(me, null, obj("type", "EXTERNAL_CONTACT"));
                break;
            case "contact.getMyContactList": {
                JsonArray list = new JsonArray();
                for (JsonObject c : mContacts.values()) {
                    if (lng(c, "ownerId", -1) == me && lng(c, "changed", 0) > since) {
                        list.add(personalContact(c));
                    }
                }
                data = list;
                break;
            }
            case "contact.getDeletedContactList": {
                JsonArray list = new JsonArray();
                for (long[] d : mDeletedContacts) {
                    if (d[0] == me && d[2] > since) {
                        list.add(d[1]);
                    }
                }
                data = list;
                break;
            }

            // ------------- chat -------------
            case "chat.sendTextMsg":
            case "chat.sendFileMsg":
            case "multiChat.sendRoomTextMsg":
            case "multiChat.sendRoomFileMsg": {
                boolean room = type.startsWith("multiChat");
                String to = str(p, room ? "roomJid" : "receiverJid");
                if (to == null || (room ? !members(to).contains(myJid) : emp(to) == null)) {
                    code = -1;
                    info = "unknown receiver " + to;
                    break;
                }
                data = GSON.toJsonTree(message(link, p, to, now));
                break;
            }
            case "chat.makeChatEventRead":
            case "chat.makeChatEventPlayed": {
                boolean read = type.endsWith("Read");
                List<Long> ids = ids(str(p, "chatEventIds"));
                if (p.has("chatEventId")) {
                    ids.add(lng(p, "chatEventId", -1));
                }
                Set<String> rooms = new LinkedHashSet<>();
                List<Long> played = new ArrayList<>();
                for (long id : ids) {
                    JsonObject ev = mEvents.get(id);
                    if (ev == null || !sees(myJid, ev) || myJid.equals(str(ev, "fromJid"))) {
                        continue;
                    }
                    if (read && markRead(ev, me, now)) {
                        rooms.add(roomOf(ev, myJid));
                    }
                    else if (!read && mPlayed.computeIfAbsent(myJid, k -> new HashMap<>()).putIfAbsent(id, now) == null) {
                        played.add(id);
                    }
                }
                for (String roomJid : rooms) {
                    dataChange(me, link, obj("type", "CHAT_EVENT_READ", "roomJid", roomJid));
                }
                if (!played.isEmpty()) {
                    dataChange(me, link, obj("type", "CHAT_EVENT_PLAYED", "chatEventIds", played));
                }
                break;
            }
            case "employee.calculateOldestChatEventId": {
                long days = lng(p, "days", 0);
                long id = mEventSeq;
                if (days > 0) {
                    for (JsonObject ev : mEvents.values()) {
                        if (sees(myJid, ev) && lng(ev.getAsJsonObject("data"), "timestamp", 0) >= now - days * DAY_MS) {
                            id = lng(ev, "id", 0) - 1;
                            break;
                        }
                    }
                }
                data = GSON.toJsonTree(id);
                break;
            }
            case "employee.updateOldestChatEventId":
                mOldest.put(myJid, p.has("toCurrent") ? mEventSeq : lng(p, "chatEventId", 0));
                break;
            case "chat.getChatEventBeginTime":
                // when the user's oldest chat event happened, 0 without any
                data = GSON.toJsonTree(mEvents.values().stream().filter(ev -> sees(myJid, ev)).findFirst()
                        .map(ev -> lng(ev.getAsJsonObject("data"), "timestamp", 0)).orElse(0L));
                break;
            case "chat.getChatEventList": {
                JsonArray list = new JsonArray();
                for (long id : ids(str(p, "chatEventIds"))) {
                    if (mEvents.containsKey(id) && sees(myJid, mEvents.get(id))) {
                        list.add(mEvents.get(id));
                    }
                }
                data = list;
                break;
            }
            case "chat.getOldChatEvent":
            case "chat.getOldChatEventLite": {
                long after = lng(p, "chatEventId", 0);
                long size = lng(p, "size", 20);
                JsonArray list = new JsonArray();
                ts = after;
                for (JsonObject ev : mEvents.values()) {
                    if (list.size() < size && lng(ev, "id", 0) > after && sees(myJid, ev)) {
                        list.add(ev);
                        ts = lng(ev, "id", 0);
                    }
                }
                data = list;
                break;
            }
            case "chat.getUnreadChatEvenIdList": {
                JsonArray list = new JsonArray();
                for (JsonObject ev : mEvents.values()) {
                    long id = lng(ev, "id", 0);
                    if (sees(myJid, ev) && !myJid.equals(str(ev, "fromJid"))
                            && mReads.getOrDefault(id, List.of()).stream().noneMatch(r -> r[1] == me)) {
                        list.add(id);
                    }
                }
                data = list;
                break;
            }
            case "chat.getPlayedChatEvenIdList": {
                JsonArray list = new JsonArray();
                mPlayed.getOrDefault(myJid, Map.of()).forEach((id, time) -> {
                    if (time > since) {
                        list.add(id);
                    }
                });
                data = list;
                break;
            }
            case "chat.getChatMessageReaderInfoByTimeStamp": {
                JsonArray list = new JsonArray();
                for (JsonObject ev : mEvents.values()) {
                    List<long[]> reads = mReads.getOrDefault(lng(ev, "id", 0), List.of());
                    if (myJid.equals(str(ev, "fromJid")) && reads.stream().anyMatch(r -> r[2] > since)) {
                        list.add(readerCount(ev, reads));
                    }
                }
                data = list;
                break;
            }
            case "chat.getReaderTime": {
                JsonArray list = new JsonArray();
                for (JsonObject ev : mEvents.values()) {
                    if (sees(myJid, ev) && ev.get("packetId").getAsString().equals(str(p, "packetId"))) {
                        for (long[] r : mReads.getOrDefault(lng(ev, "id", 0), List.of())) {
                            if (r[2] > since && list.size() < 300) {
                                list.add(obj("id", r[0], "readerEmployeeId", r[1], "readerTime", r[2]));
                            }
                        }
                    }
                }
                data = list;
                break;
            }
            case "chat.getRecallInfoByTimeStamp":
                // the app sends no recall, so no message is ever recalled here
                data = new JsonArray();
                break;
            case "chat.deleteChatEvent":
                mHidden.computeIfAbsent(myJid, k -> new HashSet<>()).addAll(ids(str(p, "chatEventIds")));
                break;
            case "chat.deleteChatEventByRoomJid":
            case "chat.deleteChatEventByUserJid": {
                String chat = str(p, type.endsWith("RoomJid") ? "roomJid" : "userJid");
                for (JsonObject ev : mEvents.values()) {
                    if (sees(myJid, ev) && roomOf(ev, myJid).equals(chat)) {
                        mHidden.computeIfAbsent(myJid, k -> new HashSet<>()).add(lng(ev, "id", 0));
                    }
                }
                break;
            }
            case "multiChat.createChatRoom": {
                Set<String> jids = new LinkedHashSet<>(split(str(p, "jids")));
                jids.add(myJid);
                if (jids.stream().anyMatch(j -> emp(j) == null)) {
                    code = -1;
                    info = "unknown member";
                    break;
                }
                String roomJid = ++mSeq + "@chatroom";
                mRooms.put(roomJid, obj("roomJid", roomJid, "subject", str(p, "subject"), "memberList", jids, "timestamp", now));
                data = obj("roomJid", roomJid);
                roomChanged(roomJid, jids, link);
                break;
            }
            case "multiChat.inviteRoomParticipants":
            case "multiChat.removeRoomMembers": {
                // any member invites or removes members (the app offers both to every member)
                String roomJid = str(p, "roomJid");
                List<String> jids = split(str(p, "jids"));
                if (!mRooms.containsKey(roomJid) || !members(roomJid).contains(myJid) || jids.stream().anyMatch(j -> emp(j) == null)) {
                    code = -1;
                    info = "not a member of " + roomJid + " or unknown member";
                    break;
                }
                Set<String> before = members(roomJid);
                Set<String> after = new LinkedHashSet<>(before);
                if (type.endsWith("Participants")) {
                    after.addAll(jids);
                }
                else {
                    after.removeAll(jids);
                }
                mRooms.get(roomJid).add("memberList", GSON.toJsonTree(after));
                mRooms.get(roomJid).addProperty("timestamp", now);
                before.addAll(after);
                roomChanged(roomJid, before, null);
                break;
            }
            case "multiChat.getRooms": {
                JsonArray list = new JsonArray();
                for (JsonObject room : mRooms.values()) {
                    if (members(str(room, "roomJid")).contains(myJid) && lng(room, "timestamp", 0) > since) {
                        list.add(str(room, "roomJid"));
                    }
                }
                data = list;
                break;
            }
            case "multiChat.getOneRoomNew": {
                String roomJid = str(p, "roomJid");
                JsonObject conference = conference("chatRoomId", roomJid);
                if (!mRooms.containsKey(roomJid) && conference == null) {
                    code = -1;
                    info = "no such room";
                    break;
                }
                boolean withMembers = p.has("withMembers") && p.get("withMembers").getAsBoolean();
                data = obj("roomJid", roomJid, "subject", mRooms.containsKey(roomJid) ? str(mRooms.get(roomJid), "subject")
                        : str(conference, "name"), "members", withMembers ? members(roomJid) : null);
                break;
            }
            case "conferenceRoom.joinChatRoom":
                // a conference room's chat is open to every employee
                if (conference("chatRoomId", str(p, "chatRoomId")) == null) {
                    code = -1;
                    info = "no such conference room";
                }
                break;
            case "meetme.lock":
            case "meetme.unLock":
            case "meetme.muteAll":
            case "meetme.unMuteAll":
            case "meetme.mute":
            case "meetme.unMute": {
                // the room's manager and chairmen; they mute the callers who are not chairmen
                JsonObject room = conference("roomId", str(p, "roomId"));
                if (room == null || lng(room, "managerId", -1) != me && !room.getAsJsonArray("chairmanIds").contains(GSON.toJsonTree(me))) {
                    code = -1;
                    info = "not a chairman of room " + str(p, "roomId");
                    break;
                }
                if (type.endsWith("ock")) {
                    room.addProperty("locked", type.endsWith(".lock"));
                    for (Link l : mLinks) {
                        l.push("MeetMeLockEvent", obj("meetMe", str(room, "roomId"), "status", type.endsWith(".lock")));
                    }
                    break;
                }
                boolean mute = !type.contains("unMute");
                for (JsonObject caller : mCallers.getOrDefault(lng(room, "roomId", 0), Map.of()).values()) {
                    if (!caller.get("admin").getAsBoolean() && caller.get("muted").getAsBoolean() != mute
                            && (type.endsWith("All") || str(caller, "userNo").equals(str(p, "userNo")))) {
                        caller.addProperty("muted", mute);
                        for (Link l : mLinks) {
                            l.push("MeetMeMuteEvent", obj("meetMe", str(room, "roomId"), "userNo", str(caller, "userNo"), "status", mute));
                        }
                    }
                }
                break;
            }

            // ------------- bulletins and faxes -------------
            case "bulletin.getPublishBulletinList": {
                JsonArray list = new JsonArray();
                for (JsonObject b : bulletins(now, true)) {
                    long id = lng(b, "id", 0);
                    list.add(obj("id", id, "subject", str(b, "subject"), "summary", str(b, "summary"),
                            "typeName", str(b, "typeName"), "start", lng(b, "start", 0),
                            "read", mBulletinReads.getOrDefault(id, Set.of()).contains(me),
                            "mark", mBulletinMarks.getOrDefault(me, Set.of()).contains(id)));
                }
                data = list;
                break;
            }
            case "bulletin.getSuppressBulletinList":
                data = GSON.toJsonTree(bulletins(now, false).stream().map(b -> lng(b, "id", 0)).collect(Collectors.toList()));
                break;
            case "bulletin.getReadCountList": {
                JsonArray list = new JsonArray();
                for (JsonObject b : bulletins(now, true)) {
                    list.add(obj("id", lng(b, "id", 0), "count", mBulletinReads.getOrDefault(lng(b, "id", 0), Set.of()).size()));
                }
                data = list;
                break;
            }
            case "bulletin.getBulletinInfo":
            case "bulletin.makeBulletinAsRead":
            case "bulletin.makeBulletinAsMark": {
                long id = lng(p, "bulletinId", -1);
                JsonObject b = bulletins(now, true).stream().filter(x -> lng(x, "id", 0) == id).findFirst().orElse(null);
                if (b == null) {
                    code = -1;
                    info = "no such bulletin";
                    break;
                }
                if (type.endsWith("Info")) {
                    data = obj("id", id, "content", str(b, "content"), "count", mBulletinReads.getOrDefault(id, Set.of()).size());
                    bulletinFiles((JsonObject) data, b);
                    break;
                }
                if (type.endsWith("AsRead")) {
                    mBulletinReads.computeIfAbsent(id, k -> new HashSet<>()).add(me);
                }
                else if (p.get("marked").getAsBoolean()) {
                    mBulletinMarks.computeIfAbsent(me, k -> new HashSet<>()).add(id);
                }
                else {
                    mBulletinMarks.getOrDefault(me, new HashSet<>()).remove(id);
                }
                dataChange(me, link, obj("type", "BULLETIN"));
                break;
            }
            case "fax.listFaxDoc": {
                JsonArray list = new JsonArray();
                for (JsonObject fax : mFaxes) {
                    if (lng(fax, "employeeId", -1) == me && !mDeletedFaxes.getOrDefault(me, Map.of()).containsKey(lng(fax, "id", 0))) {
                        JsonObject doc = fax.deepCopy();
                        doc.remove("employeeId");
                        list.add(doc);
                    }
                }
                data = list;
                break;
            }
            case "fax.getDeletedFaxDocList": {
                JsonArray list = new JsonArray();
                mDeletedFaxes.getOrDefault(me, Map.of()).forEach((id, time) -> {
                    if (time > since) {
                        list.add(id);
                    }
                });
                data = list;
                break;
            }
            case "fax.deleteFaxDoc":
            case "fax.updateReadStatus":
            case "fax.resendFaxDoc":
            case "fax.cancelFaxDoc": {
                // no fax line here: a sent fax waits (status 0) until it is cancelled (3, failed) and resent
                List<Long> ids = ids(str(p, "ids"));
                for (JsonObject fax : mFaxes) {
                    long id = lng(fax, "id", 0);
                    int status = fax.get("status").getAsInt();
                    boolean outgoing = fax.get("direction").getAsInt() == 1;
                    if (!ids.contains(id) || lng(fax, "employeeId", -1) != me) {
                        continue;
                    }
                    if (type.endsWith("deleteFaxDoc")) {
                        mDeletedFaxes.computeIfAbsent(me, k -> new HashMap<>()).put(id, now);
                    }
                    else if (type.endsWith("updateReadStatus")) {
                        fax.addProperty("readFlag", true);
                    }
                    else if (outgoing && (type.endsWith("resendFaxDoc") ? status == 3 : status < 2)) {
                        fax.addProperty("status", type.endsWith("resendFaxDoc") ? 0 : 3);
                        ids.remove(Long.valueOf(id));
                    }
                }
                if ((type.endsWith("resendFaxDoc") || type.endsWith("cancelFaxDoc")) && !ids.isEmpty()) {
                    code = -1;
                    info = "fax " + ids + " cannot be " + (type.endsWith("resendFaxDoc") ? "resent" : "cancelled");
                }
                dataChange(me, type.endsWith("resendFaxDoc") || type.endsWith("cancelFaxDoc") ? null : link, obj("type", "FAX"));
                break;
            }

            // ------------- call control: the SIP side joins, parks and brings calls into meet-me calls -------------
            case "phone.makeInviteConference": {
                JsonObject room = conference("chatRoomId", str(p, "jid"));
                if (room == null) {
                    code = -1;
                    info = "no such conference room";
                }
                else if (link.mSipUser == null || !mSip.conference(link.mSipUser, meetMeNumber(room), false)) {
                    code = -1;
                    info = "no consult call on this device";
                }
                break;
            }
            case "phone.makeThreeWayCalling": {
                Set<String> jids = new LinkedHashSet<>(split(str(p, "jids")));
                if (jids.stream().anyMatch(j -> emp(j) == null)) {
                    code = -1;
                    info = "unknown party";
                    break;
                }
                // the three meet in the call of the room the app names, or of a new room of theirs
                String roomJid = str(p, "roomId");
                if (!mRooms.containsKey(roomJid)) {
                    roomJid = ++mSeq + "@chatroom";
                    mRooms.put(roomJid, obj("roomJid", roomJid, "memberList", jids, "timestamp", now));
                    roomChanged(roomJid, jids, null);
                }
                JsonObject room = conference("chatRoomId", roomJid);
                if (room == null) {
                    // the room's meet-me number, given at its first call; its members' apps are told
                    room = obj("roomId", ++mSeq, "roomNo", String.valueOf(mSeq), "chatRoomId", roomJid, "locked", false,
                            "managerId", me, "chairmanIds", List.of(me));
                    mData.getAsJsonArray("conferenceRooms").add(room);
                    for (Link l : mLinks) {
                        if (jids.contains(l.mJid)) {
                            l.push("meetme.getOneConferenceRoom", room);
                        }
                    }
                }
                if (link.mSipUser == null || !mSip.conference(link.mSipUser, meetMeNumber(room), true)) {
                    code = -1;
                    info = "no consult call on this device";
                }
                break;
            }
            case "phone.makeTwoStepTransfer":
            case "phone.parkCall":
                if (link.mSipUser == null || type.endsWith("parkCall") && str(p, "sipCallId") == null) {
                    code = -1;
                    info = "no call on this device";
                }
                else if (type.endsWith("parkCall") ? mSip.park(link.mSipUser, str(p, "sipCallId")) == 0 : !mSip.join(link.mSipUser)) {
                    code = -1;
                    info = "no such call on this device";
                }
                break;
            case "phone.disableMyVideoCall":
                mVideoOff.add(me);
                break;
            case "phone.addPhoneNumToBlackList": {
                String number = str(p, "phoneNum");
                code = number == null || number.isBlank() ? -2 : str(p, "reason") == null || str(p, "reason").isBlank() ? -3
                        : mBlacklist.add(number) ? 0 : -5;
                data = code == 0 ? obj("blockNumber", number) : null;
                break;
            }
            default:
                code = -1;
                info = "unknown command " + type;
                break;
        }
        link.send(reply(type, data, p, code, info, ts));
    }

    private void login(Link link, JsonObject p, long now) {
        String enterpriseNo = str(p, "enterpriseNo");
        String account = str(p, "loginID");
        JsonObject emp = mEmps.values().stream().filter(e -> str(e, "account").equalsIgnoreCase(account)).findFirst().orElse(null);
        // 2: unknown enterprise number, 1: unknown account, 6: wrong password (the app's login texts)
        int code = enterpriseNo != null && !enterpriseNo.equalsIgnoreCase(str(mTenant, "enterpriseNo")) ? 2
                : emp == null ? 1 : !str(emp, "password").equals(str(p, "loginPWD")) ? 6 : 0;
        if (code != 0) {
            link.send(reply("login.auth", null, p, code, code == 2 ? "unknown enterprise number"
                    : code == 1 ? "unknown account" : "wrong password", now));
            return;
        }
        for (Link other : new ArrayList<>(mLinks)) {
            if (other.mEmp == emp) {
                // 101: logged in on another device
                other.push("DataChangeEvent", obj("type", "LOGOUT", "reason", 101, "info", "logged in on another device"));
                other.mWs.close(1000, "logged in elsewhere", Callback.NOOP);
                mLinks.remove(other);
            }
        }
        link.mEmp = emp;
        link.mEmpId = lng(emp, "id", 0);
        link.mJid = str(emp, "jid");
        link.mDeviceId = str(p, "deviceId");
        link.mDeviceName = str(p, "deviceName");
        link.mDeviceType = (int) lng(p, "deviceType", 0);
        mLinks.add(link);
        String accessKey = UUID.randomUUID().toString();
        mAccessKeys.put(accessKey, link.mEmpId);
        JsonObject data = obj("result", account, "sessionId", UUID.randomUUID().toString(), "userProfile", contact(emp),
                "tenantId", mTenant.get("id"), "accessKey", accessKey, "mySiteList", sites(emp),
                "loginLogId", String.valueOf(++mSeq), "addressbookScope", scope(),
                "tenantPhotoTime", mTenant.getAsJsonObject("skin").get("updateTime"));
        for (String key : LOGIN_KEYS) {
            data.add(key, mTenant.get(key));
        }
        link.send(reply("login.auth", data, p, 0, null, now));
    }

    /** The user's groups of data.json (the favourites among them) that changed since; a first fetch gets them all. */
    private JsonArray myGroups(long me, long since) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (lng(g, "changed", 0) > since && g.remove("ownerId").getAsLong() == me) {
                list.add(g);
            }
        }
        return list;
    }

    /** Stores a chat message and sends it as a ChatEvent to every session of its parties, the sender's too. */
    private long message(Link link, JsonObject p, String to, long now) {
        JsonObject data = obj("timestamp", now);
        for (String key : MESSAGE_KEYS) {
            if (p.has(key)) {
                data.add(key, p.get(key));
            }
        }
        return chatEvent(str(p, "packetId"), link.mJid, to, p.has("msgType") ? p.get("msgType") : GSON.toJsonTree(1), data);
    }

    /** Stores a chat event and sends it to every session of its parties; its id. */
    private long chatEvent(String packetId, String fromJid, String toJid, JsonElement msgType, JsonObject data) {
        JsonObject ev = obj("id", ++mEventSeq, "type", "MESSAGE", "packetId", packetId, "fromJid", fromJid,
                "toJid", toJid, "msgType", msgType, "data", data);
        mEvents.put(mEventSeq, ev);
        for (Link l : mLinks) {
            if (sees(l.mJid, ev)) {
                l.push("ChatEvent", ev);
            }
        }
        return mEventSeq;
    }

    // ----------------------------- calls the SIP side carries -----------------------------

    /** A caller who reached a conference room's number joins its call; every session hears it. */
    @Override
    public synchronized void answered(String callId, String caller, String callee) {
        JsonObject room = meetMeRoom(callee);
        if (room == null) {
            return;
        }
        JsonObject emp = byNumber(caller);
        long id = emp == null ? 0 : lng(emp, "id", 0);
        boolean admin = emp != null && (lng(room, "managerId", -1) == id || room.getAsJsonArray("chairmanIds").contains(GSON.toJsonTree(id)));
        JsonObject user = obj("userNo", callId, "muted", false, "admin", admin, "callerType", emp == null ? "OUTSIDE" : "EMPLOYEE",
                "callerDbId", String.valueOf(id), "callerIdNumber", caller,
                "callerIdNumberSite", emp == null ? null : String.valueOf(lng(emp.getAsJsonObject("sip"), "siteId", 0)));
        mCallers.computeIfAbsent(lng(room, "roomId", 0), k -> new LinkedHashMap<>()).put(callId, user);
        for (Link l : mLinks) {
            l.push("MeetMeJoinEvent", obj("meetMe", str(room, "roomId"), "user", user));
        }
    }

    /**
     * A caller leaves a conference room's call; any other call leaves a record (msgType 222) with
     * the call's status as its title: "dialin" answered, "reject" declined, "miss". A call between
     * employees goes to both; one to or from an outside number to the employee alone, with the
     * number as "site_@@_number".
     */
    @Override
    public synchronized void ended(String callId, String caller, String callee, boolean answered, boolean declined) {
        JsonObject room = meetMeRoom(callee);
        if (room != null) {
            if (mCallers.getOrDefault(lng(room, "roomId", 0), new HashMap<>()).remove(callId) != null) {
                for (Link l : mLinks) {
                    l.push("MeetMeLeaveEvent", obj("meetMe", str(room, "roomId"), "userNo", callId));
                }
            }
            return;
        }
        JsonObject from = byNumber(caller);
        JsonObject to = byNumber(callee);
        if (from == null && to == null) {
            return;
        }
        long srcSite = lng((from != null ? from : to).getAsJsonObject("sip"), "siteId", 0);
        long dstSite = lng((to != null ? to : from).getAsJsonObject("sip"), "siteId", 0);
        JsonObject props = obj("version", "2.0", "srcExt", caller, "srcSiteId", srcSite, "dstExt", callee, "dstSiteId", dstSite);
        chatEvent(UUID.randomUUID().toString(), from != null ? str(from, "jid") : srcSite + "_@@_" + caller,
                to != null ? str(to, "jid") : dstSite + "_@@_" + callee, GSON.toJsonTree(222),
                obj("timestamp", System.currentTimeMillis(), "title", answered ? "dialin" : declined ? "reject" : "miss",
                        "content", "call_@@_" + dstSite + "_@@_" + callee, "props", props));
    }

    /** The employee whose SIP user name or extension (alone or after its site's prefix) the number is. */
    private JsonObject byNumber(String number) {
        for (JsonObject emp : mEmps.values()) {
            for (JsonElement ext : emp.getAsJsonArray("extList")) {
                if (number.equals(str(emp.getAsJsonObject("sip"), "userName")) || number.equals(ext.getAsString().replaceFirst(".*_", ""))
                        || number.equals(ext.getAsString().replace("_", ""))) {
                    return emp;
                }
            }
        }
        return null;
    }

    /** The conference room the number dials: the meet-me prefix and the room's number. */
    private JsonObject meetMeRoom(String number) {
        for (JsonElement room : mData.getAsJsonArray("conferenceRooms")) {
            if (number.equals(meetMeNumber(room.getAsJsonObject()))) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    /** The number that dials the conference room: the meet-me prefix and the room's number. */
    private String meetMeNumber(JsonObject room) {
        return str(mTenant, "meetmePrefix") + str(room, "roomNo");
    }

    /** Logs the read once per reader and tells the sender's sessions the new reader count. */
    private boolean markRead(JsonObject ev, long reader, long now) {
        List<long[]> reads = mReads.computeIfAbsent(lng(ev, "id", 0), k -> new ArrayList<>());
        if (reads.stream().anyMatch(r -> r[1] == reader)) {
            return false;
        }
        reads.add(new long[]{++mSeq, reader, now});
        JsonObject change = readerCount(ev, reads);
        change.addProperty("type", "CHAT_READER_COUNT");
        change.addProperty("roomJid", str(ev, "toJid"));
        JsonObject sender = emp(str(ev, "fromJid"));
        // a trunk call's record has no employee for a sender
        if (sender != null) {
            dataChange(lng(sender, "id", 0), null, change);
        }
        return true;
    }

    private static JsonObject readerCount(JsonObject ev, List<long[]> reads) {
        return obj("packetId", str(ev, "packetId"), "readerCount", reads.size(),
                "readerList", reads.stream().map(r -> String.valueOf(r[1])).collect(Collectors.joining(",")));
    }

    /** A DataChangeEvent to the employee's sessions that have them on, except one. */
    private void dataChange(long empId, Link except, JsonObject change) {
        for (Link l : new ArrayList<>(mLinks)) {
            if (l.mEmpId == empId && l != except && l.mDataChanges) {
                l.push("DataChangeEvent", change);
            }
        }
    }

    /** Each session of the jids fetches the room again; the creator's session is told it created it. */
    private void roomChanged(String roomJid, Set<String> jids, Link creator) {
        for (Link l : new ArrayList<>(mLinks)) {
            if (jids.contains(l.mJid) && l.mDataChanges) {
                l.push("DataChangeEvent", obj("type", "CHAT_ROOM", "roomJid", roomJid, "created", creator == null ? null : l == creator));
            }
        }
    }

    /** Every session fetches the changed employee again; the next address book sync brings it too. */
    private void employeeChanged(long empId) {
        mEmps.get(empId).addProperty("changed", System.currentTimeMillis());
        for (long id : mEmps.keySet()) {
            dataChange(id, null, obj("type", "EMPLOYEE", "ids", List.of(empId)));
        }
    }

    private boolean sees(String jid, JsonObject ev) {
        String from = str(ev, "fromJid");
        String to = str(ev, "toJid");
        return (from.equals(jid) || to.equals(jid) || members(to).contains(jid))
                && !mHidden.getOrDefault(jid, Set.of()).contains(lng(ev, "id", 0));
    }

    /** The chat of the event as the user sees it: the room, or the other party. */
    private static String roomOf(JsonObject ev, String jid) {
        String to = str(ev, "toJid");
        return to.endsWith("@chatroom") || to.endsWith("@conference") || str(ev, "fromJid").equals(jid) ? to : str(ev, "fromJid");
    }

    /** Members of a chat room; a conference room is open to every employee. */
    private Set<String> members(String roomJid) {
        if (mRooms.containsKey(roomJid)) {
            Set<String> jids = new LinkedHashSet<>();
            mRooms.get(roomJid).getAsJsonArray("memberList").forEach(j -> jids.add(j.getAsString()));
            return jids;
        }
        return conference("chatRoomId", roomJid) == null ? Set.of() : mEmps.values().stream().map(e -> str(e, "jid")).collect(Collectors.toSet());
    }

    /** The conference room whose key has the value. */
    private JsonObject conference(String key, String value) {
        for (JsonElement room : mData.getAsJsonArray("conferenceRooms")) {
            if (room.getAsJsonObject().get(key).getAsString().equals(value)) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject emp(String jid) {
        return mEmps.values().stream().filter(e -> str(e, "jid").equals(jid)).findFirst().orElse(null);
    }

    /** The employee as the app reads it (LiteContact), without account, password and SIP account. */
    private static JsonObject contact(JsonObject emp) {
        JsonObject c = emp.deepCopy();
        c.remove("account");
        c.remove("password");
        c.remove("sip");
        c.remove("changed");
        return c;
    }

    private static JsonObject personalContact(JsonObject c) {
        JsonObject copy = c.deepCopy();
        copy.remove("ownerId");
        copy.remove("changed");
        return copy;
    }

    private JsonObject scope() {
        return obj("wholeCompany", true, "empIdList", mEmps.keySet(), "extraEmpIdList", List.of());
    }

    /** The sites (id, name, prefix) where the employee has a SIP account, or all of them. */
    private JsonArray sites(JsonObject emp) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            if (emp == null || sip(emp, lng(site, "id", 0)) != null) {
                list.add(obj("id", site.get("id"), "name", site.get("name"), "prefix", site.get("prefix")));
            }
        }
        return list;
    }

    private JsonObject site(long id) {
        for (JsonElement site : mData.getAsJsonArray("sites")) {
            if (lng(site.getAsJsonObject(), "id", 0) == id) {
                return site.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static JsonObject sip(JsonObject emp, long siteId) {
        JsonObject sip = emp.getAsJsonObject("sip");
        return sip != null && lng(sip, "siteId", -1) == siteId ? sip : null;
    }

    /** Bulletins published now, or those withdrawn (past their "end"). */
    private List<JsonObject> bulletins(long now, boolean published) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("bulletins")) {
            JsonObject b = e.getAsJsonObject();
            boolean ended = lng(b, "end", Long.MAX_VALUE) <= now;
            if (published ? lng(b, "start", 0) <= now && !ended : ended) {
                list.add(b);
            }
        }
        return list;
    }

    private static JsonArray phones(JsonObject p) {
        String phones = str(p, "phones");
        return phones == null ? new JsonArray() : JsonParser.parseString(phones).getAsJsonArray();
    }

    private static JsonArray ofType(JsonArray phones, String type) {
        JsonArray list = new JsonArray();
        for (JsonElement phone : phones) {
            if (type.equals(str(phone.getAsJsonObject(), "type"))) {
                list.add(phone);
            }
        }
        return list;
    }

    // ----------------------------- HTTPS -----------------------------

    /**
     * The answer to an HTTPS request: a JsonObject, bytes, null for 404 or an Integer HTTP status.
     * form holds the fields of a multipart request, file its file part.
     */
    synchronized Object http(String path, Fields query, Fields form, String fileName, byte[] file) throws IOException {
        String key = form.getValue("accessKey") != null ? form.getValue("accessKey") : query.getValue("accessKey");
        Long emp = key == null ? null : mAccessKeys.get(key);
        String enterpriseNo = query.getValue("enterpriseNo");
        boolean tenant = enterpriseNo == null || enterpriseNo.equalsIgnoreCase(str(mTenant, "enterpriseNo"));
        boolean faxEnabled = mTenant.getAsJsonObject("permission").get("faxEnabled").getAsBoolean();
        switch (path) {
            case "/ucrm/enterprise/lookup":
                return enterpriseNo != null && tenant ? obj("rc", obj("returnCode", 0), "data", obj("host", str(mTenant, "host"),
                        "externalHost", str(mTenant, "externalHost"), "externalPort", mPort))
                        : obj("rc", obj("returnCode", -1, "returnInfo", "unknown enterprise number"));
            case "/ucrm/skin/config":
                return tenant ? obj("returnCode", 0, "lastUpdateTime", mTenant.getAsJsonObject("skin").get("updateTime"))
                        : obj("returnCode", -1, "returnInfo", "unknown enterprise number");
            case "/ucrm/skin/getBackground":
            case "/ucrm/skin/getLogo":
                return tenant ? image(path.endsWith("Logo"), "2".equals(query.getValue("dimension"))) : null;
            case "/ucrm/tenant/showPhoto":
                return image(true, false);
            case "/ucrm/mobile/appVersion":
                return tenant ? obj("rc", obj("returnCode", 0), "data", mData.get("appVersion"))
                        : obj("rc", obj("returnCode", -1, "returnInfo", "unknown enterprise number"));
            case "/ucrm/mobileEmployeeAction/getAuthOption":
                return obj("rc", obj("returnCode", 0), "data", obj("authOption", mTenant.get("authOption")));
            case "/ucrm/mobileEmployeeAction/forgotPassword": {
                String account = query.getValue("account");
                boolean known = tenant && mEmps.values().stream().anyMatch(e -> str(e, "account").equalsIgnoreCase(account));
                // the stand-in sends no mail: it only tells whether the account exists
                return obj("rc", known ? obj("returnCode", 0) : obj("returnCode", -1, "returnInfo", "unknown account"));
            }
            case "/ucrm/employee/showPhoto":
            case "/ucrm/employee/showBigPhoto":
                return mEmpPhotos.get(number(query.getValue("employeeId")));
            case "/ucrm/contact/showPhoto":
            case "/ucrm/contact/showBigPhoto":
                return mContactPhotos.get(number(query.getValue("contactId")));
            case "/ucrm/bulletin/showSubjectPhoto":
            case "/ucrm/bulletin/downloadFile":
                return bulletinFile(number(query.getValue("id")), path.endsWith("File") ? number(query.getValue("index")).intValue() : -1);
            case "/ucrm/fax/downloadFax": {
                long id = number(query.getValue("id"));
                JsonObject fax = mFaxes.stream().filter(f -> lng(f, "id", 0) == id && emp != null && lng(f, "employeeId", -1) == emp
                        && !mDeletedFaxes.getOrDefault(emp, Map.of()).containsKey(id)).findFirst().orElse(null);
                String type = query.getValue("type");
                return fax == null ? null : "original".equals(type) && mFaxFiles.containsKey(id) ? mFaxFiles.get(id) : faxPage(fax, "tiff".equals(type));
            }
            case "/ucrm/fax/checkFax":
                return emp != null && faxEnabled ? obj("returnCode", 0) : (Object) 403;
            case "/ucrm/fax/submitFax":
                if (emp == null || !faxEnabled || file == null) {
                    return obj("returnCode", -1, "returnInfo", emp == null ? "not logged in" : "no fax");
                }
                // no fax line here: the fax waits (status 0)
                mFaxFiles.put(++mSeq, file);
                mFaxes.add(obj("id", mSeq, "employeeId", emp, "direction", 1, "phoneNumber", form.getValue("phoneNumber"),
                        "status", 0, "createTime", System.currentTimeMillis(), "readFlag", true, "fileSize", file.length,
                        "pdfFileSize", file.length, "originalFileSize", file.length, "originalFileName", fileName));
                dataChange(emp, null, obj("type", "FAX"));
                return obj("returnCode", 0, "returnInfo", "");
            case "/ucrm/file/uploadFile": {
                if (emp == null || file == null) {
                    return obj("returnCode", -1, "returnInfo", emp == null ? "not logged in" : "no file");
                }
                String k = UUID.randomUUID().toString();
                mFiles.put(k, file);
                return obj("returnCode", 0, "returnInfo", "", "fileDownloadUrl",
                        "https://" + str(mTenant, "externalHost") + ":" + mPort + "/ucrm/file/downloadFile?k=" + k);
            }
            case "/ucrm/file/downloadFile":
                return "r".equals(query.getValue("type")) ? recording(query.getValue("k"), number(query.getValue("s")))
                        : mFiles.get(query.getValue("k"));
            default:
                return null;
        }
    }

    /** The office's administrator uploads a newer app build: "appVersion" offers it from now on. */
    synchronized void releaseApp(int versionCode, String versionName) {
        mData.add("appVersion", obj("versionCode", versionCode, "versionName", versionName));
    }

    /** The employee's call records after the last one the app has, oldest first. */
    private JsonArray contactRecords(long emp, long lastId, long size) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("contactRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (lng(r, "employeeId", -1) == emp && lng(r, "contactLogId", 0) > lastId && list.size() < size) {
                list.add(r);
            }
        }
        return list;
    }

    /** A call record's PBX recording: a WAV of its seconds of a 440 Hz tone, 8 kHz 16-bit mono. */
    private byte[] recording(String key, long siteId) {
        for (JsonElement e : mData.getAsJsonArray("contactRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "encodedRecordKey").equals(key) && lng(r, "recordSiteId", -1) == siteId) {
                int samples = 8000 * (int) lng(r, "seconds", 1);
                ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                        .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                        .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
                for (int i = 0; i < samples; i++) {
                    wav.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
                }
                return wav.array();
            }
        }
        return null;
    }

    /** The tenant's skin: a background in its colour, or a logo of its name in that colour. */
    private byte[] image(boolean logo, boolean large) throws IOException {
        int width = logo ? 480 : large ? 1200 : 720;
        int height = logo ? 120 : large ? 1600 : 1280;
        Color color = Color.decode(str(mTenant.getAsJsonObject("skin"), "color"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (logo) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(color);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
            g.drawString(str(mTenant, "companyName"), 16, 76);
        }
        else {
            g.setPaint(new GradientPaint(0, 0, color, 0, height, color.darker().darker()));
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Links here to the bulletin's subject photo and attachments, in the body the app fetches. */
    private void bulletinFiles(JsonObject body, JsonObject bulletin) {
        String base = "https://" + str(mTenant, "externalHost") + ":" + mPort + "/ucrm/bulletin/";
        JsonArray files = new JsonArray();
        for (int i = 0; bulletin.has("files") && i < bulletin.getAsJsonArray("files").size(); i++) {
            files.add(obj("fileName", str(bulletin.getAsJsonArray("files").get(i).getAsJsonObject(), "fileName"),
                    "url", base + "downloadFile?id=" + lng(bulletin, "id", 0) + "&index=" + i));
        }
        body.add("files", files);
        if (bulletin.has("photo")) {
            body.addProperty("subjectPhoto", base + "showSubjectPhoto?id=" + lng(bulletin, "id", 0));
        }
    }

    /** A published bulletin's attachment (its text or image), or for index -1 its subject photo: its caption on the tenant's colour. */
    private Object bulletinFile(long id, int index) throws IOException {
        JsonObject b = bulletins(System.currentTimeMillis(), true).stream().filter(x -> lng(x, "id", 0) == id).findFirst().orElse(null);
        JsonArray files = b == null || !b.has("files") ? new JsonArray() : b.getAsJsonArray("files");
        if (b == null || index >= files.size() || index < 0 && !b.has("photo")) {
            return null;
        }
        if (index >= 0) {
            JsonObject file = files.get(index).getAsJsonObject();
            return file.has("image") ? Files.readAllBytes(mDir.resolve(str(file, "image")))
                    : str(file, "text").getBytes(StandardCharsets.UTF_8);
        }
        BufferedImage photo = new BufferedImage(800, 450, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.decode(str(mTenant.getAsJsonObject("skin"), "color")));
        g.fillRect(0, 0, 800, 450);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(str(b, "photo"), 40, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", out);
        return out.toByteArray();
    }

    /**
     * A fax's page as the fax line carries it, a TIFF image, or as a PDF (also the original of a
     * received fax): the number and time of the fax in text, as the stand-in has no fax line.
     */
    private static byte[] faxPage(JsonObject fax, boolean tiff) throws IOException {
        String text = (fax.get("direction").getAsInt() == 0 ? "Fax from " : "Fax to ") + str(fax, "phoneNumber") + ", "
                + new Date(lng(fax, "createTime", 0));
        if (tiff) {
            BufferedImage page = new BufferedImage(1728, 2200, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 1728, 2200);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
            g.drawString(text, 100, 200);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(page, "tiff", out);
            return out.toByteArray();
        }
        String stream = "BT /F1 14 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ----------------------------- JSON -----------------------------

    private static JsonObject reply(String type, JsonElement data, JsonObject para, int code, String info, long ts) {
        return obj("type", type, "data", data, "para", para,
                "rc", obj("returnCode", code, "returnInfo", info, "returnTimeStamp", ts));
    }

    /** An object of key, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value != null) {
                o.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsLong();
    }

    private static List<String> split(String commaList) {
        return commaList == null ? new ArrayList<>() : Arrays.stream(commaList.split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static List<Long> ids(String commaList) {
        List<Long> ids = new ArrayList<>();
        for (String id : split(commaList)) {
            ids.add(number(id));
        }
        return ids;
    }

    private static Long number(String text) {
        try {
            return Long.valueOf(text);
        }
        catch (NumberFormatException e) {
            return -1L;
        }
    }
}
