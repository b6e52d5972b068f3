/*
 * Builds the item list for a contact-picker screen when run as a Callable. It picks one branch by
 * the adapter's picker mode and returns an AddressBookData whose group list holds what the picker
 * shows. The search key both filters the results and sets the default for showing group headers,
 * which several branches then turn off by wrapping everything in one group. Chat-room branches
 * also fill jid-keyed contact and participant maps alongside the items. getParticipants builds an
 * exclusion set from the purpose mode, chat id and group name, and the favorite and employee
 * queries receive it.
 */
package com.torbeto.mobile.ezuc.contact;

import android.content.Context;
import android.util.Log;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.PickerAdapter;
import com.torbeto.mobile.ezuc.addressbook.AddressBookData;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Device;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity.PickerMode;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBGroup;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ContactHistoryManager;
import com.torbeto.mobile.ezuc.manager.DeviceManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.sorter.ChatRoomTimeSorter;
import com.torbeto.mobile.ezuc.sorter.ConferenceListSorter;
import com.torbeto.mobile.ezuc.sorter.LiteContactListSorter;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Async task for querying select contacts pickers' data.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SelectContactDataTask implements Callable<AddressBookData<Object>> {
  private final String mSearchKey;

  private final Context mCtx;

  private final PickerAdapter mAdapter;

  // Integer purpose code read as 0 to 4. It selects the favorite query flags, the query limit and
  // the exclusions. Any other value loads no favorites, uses limit 0 and excludes only the user's
  // own jid.
  private final int mPurposeMode;

  private final String mChatId;

  private final String mGroupName;

  private final PickerMode mMode;

  public SelectContactDataTask(Context context, String searchKey,
                               PickerAdapter adapter, int mode, String chatid, String groupName, PickerMode aMode) {
    // Keeps the application context rather than the caller's, so the task holds no reference to
    // the short-lived context it was created from.
    mCtx = context.getApplicationContext();
    this.mSearchKey = searchKey;
    this.mAdapter = adapter;
    this.mPurposeMode = mode;
    this.mChatId = chatid;
    this.mGroupName = groupName;
    this.mMode = aMode;
  }

  @Override
  public AddressBookData<Object> call() {
    AddressBookData<Object> data = new AddressBookData<Object>();
    List glist = new ArrayList<AddressBookGroup<Object>>();
    data.setGroupList(glist);
    // Default header visibility: headers show only when there is no search text. Branches that
    // return a single "#"-style group override this to false.
    data.setShowGroup(StringUtils.isBlank(this.mSearchKey));
    if (mAdapter.isEqualMode(PickerMode.UCPlusList) || mAdapter.isEqualMode(PickerMode.UCPlusListEmpOnly)) {
      boolean searching = StringUtils.isNotBlank(mSearchKey);
      // With a search key, the room ids come from the contact history matched against the key;
      // without one, they come from rooms that already have messages. The set removes duplicates
      // before the queries below.
      List<String> ghostChatRoomIds = searching ? ContactHistoryManager.getContactHistory(mCtx, mSearchKey) : UCDBMessage.findHasMsgChatRoomIds(mCtx);
      Set<String> ids = new HashSet<String>(ghostChatRoomIds);
      List<ChatRoomInfo> sourceList = new ArrayList<ChatRoomInfo>();
      List<ChatRoomInfo> chatRoomInfoList = UCDBChatRoom.getChatRoomsByContactJids(mCtx, ids);
      Map<String, LiteContact> contactListMap = UCDBContact.findAllRelatedContactsByJids(mCtx, ids);
      data.setContactsMap(contactListMap);
      Map<String, List<String>> participantsPerChatroomMap = UCDBChatRoom.findChatRoomParticipants(mCtx, ids);
      data.setParticipantJidMap(participantsPerChatroomMap);
      // In UCPlusListEmpOnly mode this flag is false, so only employee jids with a known contact
      // can pass the loop below; conference and chat jids are dropped.
      boolean isUCpulsList = mAdapter.isEqualMode(PickerMode.UCPlusList);
      // In UCPlusList, a conference jid is kept only if a static meetme exists for it and it has
      // at least one participant. A chat jid needs at least one participant. An employee jid is
      // kept in either mode only when its contact was found.
      for (ChatRoomInfo chatRoomInfo : chatRoomInfoList) {
        String jid = chatRoomInfo.getChatRoomId();
        // Filter out the participants 0.
        if (isUCpulsList && JidUtil.isConfJid(jid)) {
          if (MeetmeManager.getStaticMeetme(mCtx, chatRoomInfo.getChatRoomId()) != null) {
            List<String> paticipants = participantsPerChatroomMap.get(jid);
            if (paticipants != null && !paticipants.isEmpty()) {
              sourceList.add(chatRoomInfo);
            }
          }
        } else if (isUCpulsList && JidUtil.isChatJid(jid)) {
          List<String> paticipants = participantsPerChatroomMap.get(jid);
          if (paticipants != null && !paticipants.isEmpty()) {
            sourceList.add(chatRoomInfo);
          }
        } else if (JidUtil.isEmployeeJid(jid) && contactListMap.get(jid) != null) {
          sourceList.add(chatRoomInfo);
        }
      }
      // Copies each room's last message server time onto the matching kept room. The inner scan
      // stops at the first id match. Rooms with no entry keep whatever time they already had, and
      // that time feeds the sort below.
      Map<String, Message> messageMap = UCDBMessage.getLastMsgMap(mCtx, ids);
      for (String jid : messageMap.keySet()) {
        Message msg = messageMap.get(jid);
        if (msg == null) {
          continue;
        }

        for (ChatRoomInfo chatRoomInfo : sourceList) {
          if (jid.equals(chatRoomInfo.getChatRoomId())) {
            chatRoomInfo.setLastMsgTime(msg.getServerTime());
            break;
          }
        }
      }

      Collections.sort(sourceList, new ChatRoomTimeSorter());
      // All kept rooms go into one group, and headers are switched off because the list is ordered
      // by time, not by letter.
      AddressBookGroup<Object> group = new AddressBookGroup<Object>("#", "#");
      group.getDataList().addAll(sourceList);
      glist.add(group);
      data.setShowGroup(false);
      return data;
    }
    if (mAdapter.isEqualMode(PickerMode.ConferenceRoom)) {
      List<LiteConferenceRoom> list = MeetmeManager.getStaticMeetmeList(mCtx);
      // The list is sorted before filtering, so the rooms kept below and the search results stay
      // in the sorter's order.
      Collections.sort(list, new ConferenceListSorter(mCtx));
      Set<String> metmeIdSet = UCDBChatRoom.hasParticipantChatRoomIds(mCtx);
      List<LiteConferenceRoom> sourceConpRoomList = new ArrayList<LiteConferenceRoom>();
      for (LiteConferenceRoom room : list) {
        // Only rooms whose chat room id appears in the participant id set are offered, and the
        // search key then narrows that subset.
        if (metmeIdSet.contains(room.getChatRoomId())) {
          sourceConpRoomList.add(room);
        }
      }
      List<LiteConferenceRoom> result = (List<LiteConferenceRoom>) AppUtils.doFilterContactData(sourceConpRoomList, mSearchKey);
      Set<Long> empIdList = new HashSet<Long>();
      // Manager and chairman ids are gathered from every static room, not only the filtered
      // result. The contact map therefore covers rooms hidden by the search too; null ids and
      // lists are skipped.
      for (LiteConferenceRoom conferenceRoom : list) {
        if (conferenceRoom.getManagerId() != null) {
          empIdList.add(conferenceRoom.getManagerId());
        }
        if (conferenceRoom.getChairmanIds() != null) {
          empIdList.addAll(conferenceRoom.getChairmanIds());
        }
      }
      data.setChairmanContactMap(UCDBContact.findAllContactsByEmpIdsWithoutNumber(mCtx, empIdList));
      AddressBookGroup<Object> group = new AddressBookGroup<Object>("#", "#");
      group.getDataList().addAll(result);
      glist.add(group);
      data.setShowGroup(false);
      return data;
    }

    if (mAdapter.isEqualMode(PickerMode.Favoirte)) {
      AddressBookGroup<Object> group = new AddressBookGroup<Object>("My favorites",
              "My favorites");
      List<Object> list = new ArrayList<Object>();
      // Purpose 0 queries with flags (true, false), purpose 1 with (false, true), and purposes 2,
      // 3 and 4 with (false, false). All of them pass the same exclusion set, and any other
      // purpose leaves the list empty.
      if (mPurposeMode == 0) {
        list = UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, true, false, getParticipants());
      } else if (mPurposeMode == 1) {
        list = UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, false, true, getParticipants());
      } else if (mPurposeMode == 4) {
        list = UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, false, false, getParticipants());
      } else if (mPurposeMode == 2) {
        list = UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, false, false, getParticipants());
      } else if (mPurposeMode == 3) {
        list = UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, false, false, getParticipants());
      }
      Set<String> ids = new HashSet<String>();
      for (Object obj : list) {
        if (obj instanceof LiteContact) {
          LiteContact contact = (LiteContact) obj;
          // Location jids feed the lookup maps only for purpose 0. Every other contact jid and
          // every chat room id is always added.
          if (JidUtil.isLocationJid(contact.getJid())) {
            if (mPurposeMode == 0) {
              ids.add(contact.getJid());
            }
          } else {
            ids.add(contact.getJid());
          }
        } else if (obj instanceof ChatRoomInfo) {
          ChatRoomInfo room = (ChatRoomInfo) obj;
          ids.add(room.getChatRoomId());
        }
      }

      Map<String, LiteContact> contactListMap = UCDBContact.findAllRelatedContactsByJids(mCtx, ids);
      data.setContactsMap(contactListMap);
      Map<String, List<String>> pariticipantsMap = UCDBChatRoom.findChatRoomParticipants(mCtx, ids);
      data.setParticipantJidMap(pariticipantsMap);
      group.getDataList().addAll(list);

      glist.add(group);
      data.setShowGroup(false);
      return data;
    } else if (mAdapter.isEqualMode(PickerMode.ChatRoomParticipantList)) {
      List<LiteContact> participants = new ArrayList<LiteContact>();
      String allDes = mCtx.getString(R.string.chat_all_selected_item);
      // The select-all entry is offered when the search is blank or when its localized label
      // contains the key, ignoring case. It sits first, ahead of the sorted participants.
      if (StringUtils.isBlank(mSearchKey) || allDes.toLowerCase().contains(mSearchKey.toLowerCase())) {
        LiteContact allContact = new LiteContact();
        allContact.setJid("__ALL_FAKE_CONTACT_ID__");
        participants.add(allContact);
      }
      Set<String> jids = new HashSet<String>();
      String myJid = PreferencesUtil.getUserJid(mCtx);
      // Participants are loaded only if the room exists, and the user's own jid is skipped. A
      // missing room leaves only the optional select-all entry.
      if (UCDBChatRoom.getChatRoom(mCtx, mChatId) != null) {
        List<String> jidList = UCDBChatRoom.findChatRoomParticipants(mCtx, mChatId);
        for (String jid : jidList) {
          if (!jid.equals(myJid)) {
            jids.add(jid);
          }
        }
      }
      List<LiteContact> liteContacts = UCDBContact.getContactsByJids(mCtx, jids);
      liteContacts = (List<LiteContact>) AppUtils.doFilterContactData(liteContacts, mSearchKey);
      Collections.sort(liteContacts, new LiteContactListSorter(mCtx));
      participants.addAll(liteContacts);
      AddressBookGroup<Object> group = new AddressBookGroup<Object>("contactGroup.participants",
              "contactGroup.participants");
      group.getDataList().addAll(participants);
      glist.add(group);
      data.setShowGroup(false);
      return data;

    } else if (mAdapter.isEqualMode(PickerMode.MyDevicePhoneList)) {
      // A device is dropped if its id equals the stored SIP user name, ignoring case, or if a
      // search key is set and its description lacks the key, ignoring case. It is also dropped if
      // it is unregistered and its type is not 1. Devices from every map entry end up in one flat
      // list.
      String sipUser = PreferencesUtil.getString(mCtx, "SIP_USER_NAME", "");
      Map<Long, List<Device>> devicesMap = DeviceManager.getDeviceInfos(mCtx);
      List<Device> deviceList = new ArrayList<Device>();
      for (List<Device> deviceOrignalList : devicesMap.values()) {
        for (Device device : deviceOrignalList) {
          if (device.getDeviceId().equalsIgnoreCase(sipUser)) {
            continue;
          }
          String deviceName = device.getDescr();
          if (StringUtils.isNotBlank(mSearchKey) && !deviceName.toUpperCase().
                  contains(mSearchKey.toUpperCase())) {
            continue;
          }
          if (!device.isRegistered() && device.getDeviceType() != 1) {
            continue;
          }
          deviceList.add(device);
        }
      }

      AddressBookGroup<Object> group = new AddressBookGroup<Object>("contactGroup.myDeviceList", "contactGroup.myDeviceList");
      group.getDataList().addAll(deviceList);
      glist.add(group);
      data.setShowGroup(false);
      return data;
    } else if (mAdapter.isEqualMode(PickerMode.MyChatRoom)) {
      List<Object> participantsList = UCDBGroup.findMyChatRoomGroup(mCtx, mSearchKey);
      AddressBookGroup<Object> group = new AddressBookGroup<Object>("contactGroup.Group",
              "contactGroup.Group");
      group.getDataList().addAll(participantsList);
      glist.add(group);
      data.setShowGroup(false);
      Set<String> jids = new HashSet<String>();
      // Only ChatRoomInfo items contribute ids, so the contact and participant maps describe rooms
      // and skip other item types in the list.
      for (Object contactObj : participantsList) {
        if (contactObj instanceof ChatRoomInfo) {
          ChatRoomInfo room = (ChatRoomInfo) contactObj;
          jids.add(room.getChatRoomId());
        }
      }
      data.setContactsMap(UCDBContact.findAllRelatedContactsByJids(mCtx, jids));
      data.setParticipantJidMap(UCDBChatRoom.findChatRoomParticipants(mCtx, jids));
      return data;
    } else if (mAdapter.isEqualMode(PickerMode.MyContact)) {
      // External contacts come back already grouped, so header visibility stays at the default set
      // from the search key.
      glist.addAll(UCDBExternalContact.findExternalContacts(mCtx, mSearchKey));
      return data;
    } else if(mAdapter.isEqualMode(PickerMode.Empolyee)){

      // Each sort mode passes limit -1 for purpose 0 and 0 otherwise, together with the same
      // exclusion set. If the adapter matches none of the three sort modes, the method falls
      // through and returns an empty group list.
      if(mAdapter.isEqualSortMode(PickerAdapter.SortMode.Alphabet)){
        int limit = 0;
        if(mPurposeMode == 0){
          limit = -1;
        }
        List list = UCDBContact.getContactsOrderByName(mCtx, mSearchKey, limit, getParticipants());
        glist.addAll(list);
        return data;
      } else if(mAdapter.isEqualSortMode(PickerAdapter.SortMode.Department)){
        int limit = 0;
        if(mPurposeMode == 0){
          limit = -1;
        }
        List contactList = UCDBContact.getContactsOrderByGroup(mCtx, mSearchKey, limit, getParticipants());
        glist.addAll(contactList);
        return data;
      } else if(mAdapter.isEqualSortMode(PickerAdapter.SortMode.PhoneStatus)){
        int limit = 0;
        if(mPurposeMode == 0){
          limit = -1;
        }
        List list = UCDBContact.getContactsOrderByPresence(mCtx, mSearchKey, limit, getParticipants());
        glist.addAll(list);
        return data;
      }


    } else {
      // Any mode not matched above gets contacts ordered by group, with the same limit rule and
      // exclusions as the employee branch.
      int limit = 0;
      if(mPurposeMode == 0){
        limit = -1;
      }
      List list = UCDBContact.getContactsOrderByGroup(mCtx, mSearchKey, limit, getParticipants());
      glist.addAll(list);
    }
    return data;
  }

  // Builds the set of jids the queries leave out. The user's own jid is always in it. Purposes 0
  // and 4 add the chat id when it is present, and purpose 1 adds nothing. Purpose 2 adds the chat
  // id and, if that room exists, all of its participants; a room with A, B and the user yields
  // {user, chat id, A, B}. Purpose 3 adds the named group's participants.
  private Set<String> getParticipants() {
    Set<String> excludes = new HashSet<String>();
    excludes.add(PreferencesUtil.getUserJid(mCtx));
    if(this.mPurposeMode == 0) {
      if(mChatId != null) {
        excludes.add(mChatId);
      }
    } else if(mPurposeMode == 1){
      Log.d("SelectContactDataTask", "mPurposeMode:" + mPurposeMode);
    }else if(mPurposeMode == 4){
      if(mChatId != null) {
        excludes.add(mChatId);
      }
    } else if(mPurposeMode == 2){
      if(mChatId != null) {
        excludes.add(mChatId);
        if(UCDBChatRoom.getChatRoom(mCtx, mChatId) != null){
          excludes.addAll(UCDBChatRoom.findChatRoomParticipants(mCtx,mChatId));
        }
      }
    } else if(mPurposeMode == 3){
      if(mGroupName != null) {
        excludes.addAll(UCDBGroup.findGroupParticipants(mCtx, mGroupName));
      }
    }
    return excludes;
  }
}
