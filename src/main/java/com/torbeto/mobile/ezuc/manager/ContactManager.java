package com.torbeto.mobile.ezuc.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.bean.PhotoLoadTask;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBGroup;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The company contacts (employees and locations) and personal contacts: lookups, shown names, and
 * applying the server's contact lists to the local database. Changes of employees and locations
 * post tag 8001, of personal contacts 8008, of groups 2019.
 * <p>
 * An employee's name is shown from name (in the company's language) and englishName: the full
 * name is "englishName name", the short name the one of the two that suits the app's language.
 */
public class ContactManager {
    /** Phone status by employee id and by location jid, e.g. "MOBILE" or "OFF_LINE". */
    private static final Map<String, String> sEmpStatus = new ConcurrentHashMap<>();
    private static final Map<String, String> sLocStatus = new ConcurrentHashMap<>();

    public static LiteContact getContact(Context ctx, String jid) {
        return jid == null ? null : UCDBContact.getContact(ctx, jid);
    }

    public static LiteContact getContact(Context ctx, Long empId) {
        return empId == null ? null : UCDBContact.getContactByEmpId(ctx, empId);
    }

    /** The contact from contactMap when it holds the jid, else from the database; the map may be null. */
    public static LiteContact getContact(Context ctx, Map<String, LiteContact> contactMap, String jid) {
        LiteContact contact = contactMap != null ? contactMap.get(jid) : null;
        return contact != null ? contact : getContact(ctx, jid);
    }

    /** Both names, "englishName name", or the one that is set. */
    public static String getContactFullName(LiteContact contact) {
        if (contact == null) {
            return "";
        }
        String name = StringUtils.trimToEmpty(contact.getName());
        String english = StringUtils.trimToEmpty(contact.getEnglishName());
        return english.isEmpty() ? name : name.isEmpty() ? english : english + " " + name;
    }

    /** The English name in a western-style language, else the name; the other one when it is not set. */
    public static String getContactShortName(Context ctx, LiteContact contact) {
        if (contact == null) {
            return "";
        }
        String name = StringUtils.trimToEmpty(contact.getName());
        String english = StringUtils.trimToEmpty(contact.getEnglishName());
        if (CommonUtil.isWesternStyleName(ctx)) {
            return english.isEmpty() ? name : english;
        }
        return name.isEmpty() ? english : name;
    }

    /** The short name of the jid's contact, "" when it is unknown. */
    public static String getContactShortName(Context ctx, Map<String, LiteContact> contactMap, String jid) {
        return getContactShortName(ctx, getContact(ctx, contactMap, jid));
    }

    /** The name over the English name, on two lines when both are set. */
    public static String getTwoLineName(LiteContact contact) {
        String name = StringUtils.trimToEmpty(contact.getName());
        String english = StringUtils.trimToEmpty(contact.getEnglishName());
        return english.isEmpty() ? name : name.isEmpty() ? english : name + "\n" + english;
    }

    /** The name lists show: the short name in a western-style language, the full name otherwise. */
    public static String getContactDispName(Context ctx, LiteContact contact) {
        return CommonUtil.isWesternStyleName(ctx) ? getContactShortName(ctx, contact) : getContactFullName(contact);
    }

    /** The personal contact of a "&lt;id&gt;@externalcontact" jid. */
    public static LiteMyContact getExternalContact(Context ctx, String jid) {
        return getExternalContact(ctx, JidUtil.trimExternalContactId(jid));
    }

    public static LiteMyContact getExternalContact(Context ctx, long contactId) {
        return UCDBExternalContact.getExternalContactById(ctx, contactId);
    }

    /** The jid of the location with the extension number on the site with prefix site, or null. */
    public static String getJidByLocId(Context ctx, String site, String number) {
        return UCDBContact.getLocationJid(ctx, site, number);
    }

    /** Whether the member of the type (see UCDBGroup.MEMBER_*) with this id is a favorite. */
    public static boolean isInMyFavorite(Context ctx, String id, int type) {
        return UCDBGroup.isInFavorite(ctx, id, type);
    }

    public static String getPhoneEmpStatus(String empId) {
        return sEmpStatus.get(empId);
    }

    public static String getPhoneLocStatus(String jid) {
        return sLocStatus.get(jid);
    }

    /** Records an employee's phone status, as the status events report it. */
    public static void setPhoneEmpStatus(String empId, String status) {
        sEmpStatus.put(empId, status);
    }

    /** Records a location's phone status, as the status events report it. */
    public static void setPhoneLocStatus(String jid, String status) {
        sLocStatus.put(jid, status);
    }

    /** Stores the contact over any earlier copy; directory 1 lists it in the company address book. */
    public static void setWSContact(Context ctx, LiteContact contact, int type, int directory) {
        UCDBContact.saveContact(ctx, contact, type, directory == 1);
    }

    /**
     * Stores the contact, unlisted, only if it is not stored yet. Returns true when it was stored
     * and has a photo, which then has to be fetched.
     */
    public static boolean setWSContactWithPhotoCheckIfNotExist(Context ctx, LiteContact contact, int type) {
        if (UCDBContact.isContactExist(ctx, contact.getJid())) {
            return false;
        }
        UCDBContact.saveContact(ctx, contact, type, false);
        return contact.isPhotoFlag();
    }

    /** Fetches the photos of the employees and customers the tasks name. */
    public static void refreshPhotoList(Context ctx, ArrayList<PhotoLoadTask> tasks) {
        PhotoTaskController.getInstance(ctx).addTasks(tasks);
    }

    /** Employees looked up by jid (for a chat or a call): stored, keeping their address book listing. */
    public static void updateEmployeeListJids(Context ctx, JSONArray contactList) {
        saveContacts(ctx, contactList, false);
        EventBus.getDefault().post(new EventBusMessage(8001));
    }

    /** A page of the address book's employees. paraObj echoes the request and is not needed here. */
    public static void updateEmployeeList(Context ctx, JSONArray contactList, JSONObject paraObj, long timestamp) {
        saveContacts(ctx, contactList, true);
        PreferencesUtil.setTimeStamp(ctx, "employee.getEmployeeListByPage.TimeStamp", timestamp);
        EventBus.getDefault().post(new EventBusMessage(8001));
    }

    public static void updateLocationList(Context ctx, JSONArray locationList, long timestamp) {
        saveContacts(ctx, locationList, true);
        PreferencesUtil.setTimeStamp(ctx, "employee.getLocation.TimeStamp", timestamp);
        EventBus.getDefault().post(new EventBusMessage(8001));
    }

    /**
     * Employees fetched by id: stored unlisted, like those looked up by jid. A token names the
     * call line that asked for them, which then shows the employee.
     */
    public static void updateEmployeeListIds(Context ctx, JSONArray contactList, String token) {
        saveContacts(ctx, contactList, false);
        EventBus.getDefault().post(new EventBusMessage(8001));
        if (token != null && contactList.length() > 0) {
            LiteContact contact = new Gson().fromJson(contactList.optJSONObject(0).toString(), LiteContact.class);
            PhoneAgent.getInstance(ctx).onContactLoaded(token, contact);
        }
    }

    /**
     * Voicemails and personal recordings reach the rooms as chat messages; this list tells which
     * of them are heard: {"voiceMessageList":[{"id","readFlag"}], "personalRecordList":[...]}.
     */
    public static void updateVoiceList(Context ctx, JSONObject resultData, long timestamp) {
        markVoiceItemsPlayed(ctx, resultData.optJSONArray("voiceMessageList"), false);
        markVoiceItemsPlayed(ctx, resultData.optJSONArray("personalRecordList"), true);
        PreferencesUtil.setTimeStamp(ctx, "record.listVoiceMessageAndPersonalReocrd.TimeStamp", timestamp);
        EventBus.getDefault().post(new ChatMsgChangedEvent());
    }

    /** Removes the messages of the voice items deleted on the server: the same lists, of ids. */
    public static void updateDeletedVoiceList(Context ctx, JSONObject resultData, long timestamp) {
        deleteVoiceItems(ctx, resultData.optJSONArray("voiceMessageList"), false);
        deleteVoiceItems(ctx, resultData.optJSONArray("personalRecordList"), true);
        PreferencesUtil.setTimeStamp(ctx, "record.getDeletedVMAndPRList.TimeStamp", timestamp);
        EventBus.getDefault().post(new ChatMsgChangedEvent());
    }

    private static void markVoiceItemsPlayed(Context ctx, JSONArray items, boolean recording) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optBoolean("readFlag")) {
                for (long id : UCDBMessage.findVoiceMsgIds(ctx, recording, item.optLong("id"))) {
                    UCDBMessage.updateMsgPlayed(ctx, id);
                }
            }
        }
    }

    private static void deleteVoiceItems(Context ctx, JSONArray ids, boolean recording) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (long id : UCDBMessage.findVoiceMsgIds(ctx, recording, ids.optLong(i))) {
                UCDBMessage.deleteMsg(ctx, id);
            }
        }
    }

    /** Removes the contacts of the jids the server no longer knows. */
    public static void handleBadJidList(Context ctx, JSONArray badJidList) {
        List<String> jids = new ArrayList<>();
        for (int i = 0; i < badJidList.length(); i++) {
            jids.add(badJidList.optString(i));
        }
        UCDBContact.deleteContacts(ctx, jids);
        EventBus.getDefault().post(new EventBusMessage(8001));
    }

    public static void updateGroupList(Context ctx, JSONArray groupList, long timestamp) {
        try {
            if (groupList != null) {
                UCDBGroup.saveGroups(ctx, groupList);
            }
            PreferencesUtil.setTimeStamp(ctx, "group.getMyGroupList.TimeStamp", timestamp);
            EventBus.getDefault().post(new EventBusMessage(2019));
        } catch (JSONException e) {
            Log.e("ContactManager", "updateGroupList: " + groupList, e);
        }
    }

    /** Removes the groups of the comma-separated ids. */
    public static void deleteGroup(Context ctx, String groupIds) {
        UCDBGroup.deleteGroups(ctx, Arrays.asList(StringUtils.split(groupIds, ',')));
        EventBus.getDefault().post(new EventBusMessage(2019));
    }

    public static void updateExternalContactList(Context ctx, JSONArray contactList, long timestamp) {
        if (contactList != null) {
            List<LiteMyContact> list = new Gson().fromJson(contactList.toString(), new TypeToken<List<LiteMyContact>>() {
            }.getType());
            for (LiteMyContact contact : list) {
                UCDBExternalContact.saveExternalContact(ctx, contact);
            }
        }
        PreferencesUtil.setTimeStamp(ctx, "contact.getMyContactList.TimeStamp", timestamp);
        EventBus.getDefault().post(new EventBusMessage(8008));
    }

    /** Removes the personal contacts of the comma-separated ids. */
    public static void removeExternalContacts(Context ctx, String contactIds) {
        List<Long> ids = new ArrayList<>();
        for (String id : StringUtils.split(contactIds, ',')) {
            ids.add(Long.valueOf(id.trim()));
        }
        UCDBExternalContact.deleteExternalContacts(ctx, ids);
        EventBus.getDefault().post(new EventBusMessage(8008));
    }

    /** Stores the server's contacts, an employee as type 0 and a location as type 1. */
    private static void saveContacts(Context ctx, JSONArray contactList, boolean inDirectory) {
        if (contactList == null) {
            return;
        }
        List<LiteContact> list = new Gson().fromJson(contactList.toString(), new TypeToken<List<LiteContact>>() {
        }.getType());
        for (LiteContact contact : list) {
            int type = JidUtil.isLocationJid(contact.getJid()) ? UCDBContact.TYPE_LOCATION : UCDBContact.TYPE_EMPLOYEE;
            UCDBContact.saveContact(ctx, contact, type, inDirectory);
        }
    }
}
