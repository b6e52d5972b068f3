/*
 * Dispatches one server push on its "type" field to either a local database update or a fresh
 * request through the WebAgent singleton. Local updates write to the database first and post their
 * EventBus events after, so subscribers read stored data. A required field that is missing or of
 * the wrong type throws JSONException. That ends handling of the event with a log entry, and any
 * steps already done stay done. Unknown types are logged and ignored.
 */
package com.torbeto.mobile.ezuc.manager;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.event.ChagMsgPlayedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgReadEvent;
import com.torbeto.mobile.ezuc.event.ChatMsgStatusChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.WebLogoutDoneEvent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a DataChangeEvent push {"type":..., ...}. Read, played and reader-count changes are
 * applied at once; every other type names data that changed on the server, which is fetched again
 * through the matching incremental request. LOGOUT ends the session with the reason it carries.
 */
public class DataChangeEventManager {
    private static final String TAG = "DataChangeEventManager";

    /**
     * data must not be null.
     */
    public static void receiveDataChangeEvent(Context ctx, JSONObject data) {
        try {
            WebAgent webAgent = WebAgent.getInstance(ctx);
            // An event without "type" is reported as a bad data change, not as an unknown one.
            String type = data.getString("type");
            switch (type) {
                case "CHAT_EVENT_READ": {
                    // the room was read on another device of this user
                    String roomJid = data.getString("roomJid");
                    // The room's messages are marked read for this user's own jid. The
                    // room-specific read event is posted before the general change event.
                    UCDBMessage.markRoomMsgAsRead(ctx, roomJid, PreferencesUtil.getUserJid(ctx));
                    EventBus.getDefault().post(new ChatMsgReadEvent(roomJid));
                    EventBus.getDefault().post(new ChatMsgChangedEvent());
                    break;
                }
                case "CHAT_EVENT_PLAYED": {
                    JSONArray ids = data.getJSONArray("chatEventIds");
                    for (int i = 0; i < ids.length(); i++) {
                        // An entry that getLong cannot read stops the loop. Ids before it are
                        // already marked played, and no played event is posted.
                        UCDBMessage.updateChatRoomMsgPlayedStatusByChatEventId(ctx, ids.getLong(i));
                    }
                    EventBus.getDefault().post(new ChagMsgPlayedEvent());
                    break;
                }
                case "CHAT_READER_COUNT": {
                    String packetId = data.getString("packetId");
                    // readerCount and readerList are required. roomJid is optional, so subscribers
                    // may get a null room jid.
                    UCDBMessage.updateChatMsgReadCountInfo(ctx, packetId, data.getInt("readerCount"),
                            data.getString("readerList"));
                    ChatMsgStatusChangedEvent event = new ChatMsgStatusChangedEvent();
                    event.setPacketId(packetId);
                    event.setChatRoomJid(data.optString("roomJid", null));
                    EventBus.getDefault().post(event);
                    break;
                }
                case "CHAT_ROOM": {
                    String roomJid = data.getString("roomJid");
                    // The sync mark is stored before the room is asked for again.
                    UCDBRemoteMark.addSyncChatRoomRemoteMark(ctx, roomJid);
                    webAgent.getOneRoomNew(roomJid, true);
                    // a room this user just created: the creating screen opens it
                    if (data.optBoolean("created", false)) {
                        // Tag 8504 carries the room jid.
                        EventBus.getDefault().post(new EventBusMessage(8504, roomJid));
                    }
                    break;
                }
                case "EMPLOYEE":
                    // Ids go out comma-separated, e.g. [7, 42] gives "7,42". The null token means
                    // no call line waits for these employees, so
                    // ContactManager.updateEmployeeListIds only stores them and posts 8001.
                    webAgent.getEmployeeListByIds(join(data.getJSONArray("ids")), null);
                    break;
                case "EMPLOYEE_DELETED":
                    // No fields of the event are read; the whole deleted list is asked for.
                    webAgent.getDeletedJidList();
                    break;
                case "LOCATION":
                    webAgent.getLocationList();
                    break;
                case "GROUP":
                    webAgent.getGroupList();
                    break;
                case "EXTERNAL_CONTACT":
                    // an import in progress sends many changes; its last one fetches the list
                    if (!WebAgent.noQueryExternalContactList) {
                        webAgent.getMyContactList();
                    }
                    break;
                case "DEPARTMENT":
                    webAgent.getAllDepartmentList();
                    break;
                case "MEETME":
                    webAgent.getMeetMeList();
                    break;
                case "BULLETIN":
                    webAgent.getPublishBulletinList();
                    break;
                case "API_USER":
                    webAgent.getApiUserList();
                    break;
                case "CUSTOMER":
                    webAgent.getCustomerInfoList();
                    break;
                case "FAX":
                    webAgent.getFaxDocList();
                    break;
                case "PUNCH":
                    webAgent.getPunchRecordsList();
                    break;
                case "VOICE_MESSAGE":
                    webAgent.getVoiceAndRecordMessageList();
                    break;
                case "ADDRESS_BOOK_SCOPE":
                    webAgent.getAddressBookScope();
                    break;
                case "COMPANY_NAME":
                    webAgent.getCompanyName();
                    break;
                case "VOICE_CONFIG":
                    webAgent.getVoiceConfig();
                    break;
                case "DEVICE":
                    webAgent.getDeviceInfo();
                    // Two requests follow: one for the user's phone devices and one for the
                    // devices logged in to the account.
                    webAgent.queryLoginDeviceList();
                    break;
                case "SITE":
                    webAgent.getAllSiteList();
                    // Both the full site list and the user's own sites are fetched again.
                    webAgent.getMySiteList();
                    break;
                case "OUTBOUND_PREFIX":
                    webAgent.getAllOutboundPrefixList();
                    break;
                case "LOGOUT": {
                    // 101 another device, 102 the administrator, 3001 user removed, 3002 password
                    // changed: the login page shows why
                    webAgent.cleanConnection();
                    EventBus.getDefault().post(new WebLogoutDoneEvent(data.getInt("reason"), data.optString("info", null)));
                    break;
                }
                default:
                    // The whole payload is logged at warn level, and nothing else changes.
                    Log.w(TAG, "unknown data change: " + data);
                    break;
            }
        }
        catch (JSONException e) {
            // The log entry holds the whole payload that failed.
            Log.e(TAG, "bad data change: " + data, e);
        }
    }

    /**
     * An empty array gives "". getLong throws for an entry it cannot read as a number, which ends
     * the whole event.
     */
    private static String join(JSONArray ids) throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(ids.getLong(i));
        }
        return builder.toString();
    }
}
