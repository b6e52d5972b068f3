/*
 * Builds the data for the conversation list. With a blank or null search key it lists every room
 * that has messages, plus separate external-call and fax entries. With a search key it gathers
 * rooms whose phone-contact name matches, plus history and customer hits, and rooms whose message
 * text matches. All room ids are merged into one set that drives batch lookups of rooms, contacts,
 * participants, unread and mention counts, last messages and pending text. Group chats without
 * participants are then dropped, both lists are sorted with ChatRoomTimeSorter, and everything is
 * packed into a ContactHistoryData.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ContactHistoryManager;
import com.torbeto.mobile.ezuc.manager.CustomerManager;
import com.torbeto.mobile.ezuc.manager.UserDatabaseManager;
import com.torbeto.mobile.ezuc.sorter.ChatRoomTimeSorter;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * call() does all its database and preference work on the calling thread; the constructor only
 * stores the inputs.
 */
public class ContactHistoryTask implements Callable<ContactHistoryData> {

	private final Context mCtx;
	private final String mSearchKey;

	public ContactHistoryTask(Context ctx, String searchKey) {
		// Keeping the application context rather than the one passed in avoids holding a
		// short-lived context while the task runs.
		mCtx = ctx.getApplicationContext();
		mSearchKey = searchKey;
	}

	@Override
	public ContactHistoryData call() {
		// Trimming makes a key of only spaces empty, so isNotBlank is false and the task runs in
		// listing mode rather than search mode.
		String keyKey = mSearchKey != null ? mSearchKey.trim() : null;
		@SuppressWarnings("rawtypes")
		Map msgMatchMap = null;
		ContactHistoryData result = new ContactHistoryData();
		result.setDoSearch(StringUtils.isNotBlank(keyKey));
		// start query chat
		List<String> chatRoomKeys = new ArrayList<String>();
		if (result.isDoSearch()) {
			// Names are matched as written when the locale is Traditional Chinese, otherwise
			// through their toneless pinyin with syllables split by spaces. For example, a name
			// whose pinyin is "zhang san" matches the key "San" because both sides are
			// lower-cased.
			List<String> tmpKeys = UCDBChatRoom.findPhoneAddressBookChatRoomJids(mCtx);
			boolean isTraditionalCharacter = CommonUtil.isTraditionalChinese(mCtx);
			for (int i = 0; i < tmpKeys.size(); i++) {
				String chatRoomId = tmpKeys.get(i);
				long mobileContactId = JidUtil.trimMobileContactId(chatRoomId);
				String name = MobileAddressBookUtil.getName(mCtx, mobileContactId);
				if (!StringUtils.isBlank(name) && keyKey != null) {
					if (isTraditionalCharacter) {
						if (name.toLowerCase(Locale.US).contains(keyKey.toLowerCase(Locale.US))) {
							chatRoomKeys.add(chatRoomId);
						}
					} else {
						try {
							String target = PinyinHelper.convertToPinyinString(name, " ", PinyinFormat.WITHOUT_TONE);
							if (target.toLowerCase(Locale.US).contains(keyKey.toLowerCase(Locale.US))) {
								chatRoomKeys.add(chatRoomId);
							}
						} catch (PinyinException e) {
							// The failure is rethrown unchecked, so one name that cannot be
							// converted aborts the whole call instead of being skipped.
							throw new RuntimeException(e);
						}
					}
				}
			}

			// These ids are appended to the same list, so an id returned by more than one source
			// appears in it more than once; only allJids below removes duplicates.
			List<String> tmpKeys2 = ContactHistoryManager.getContactHistory(mCtx, keyKey);
			if (!tmpKeys2.isEmpty()) {
				chatRoomKeys.addAll(tmpKeys2);
			}
			List<String> contactKeys = CustomerManager.searchCustomer(mCtx, keyKey);
			if (!contactKeys.isEmpty()) {
				chatRoomKeys.addAll(contactKeys);
			}
			msgMatchMap = UCDBMessage.findContent(mCtx, keyKey);
		} else {
			chatRoomKeys.addAll(UCDBMessage.findHasMsgChatRoomIds(mCtx));
		}

		// Rooms that match only by message content are added to the lookup set, so their room
		// info, contacts and counts are loaded even if their name did not match.
		Set<String> allJids = new HashSet<String>(chatRoomKeys);
		if (result.isDoSearch() && msgMatchMap != null) {
			allJids.addAll(msgMatchMap.keySet());
		}
		List<ChatRoomInfo> allChatRooms = UCDBChatRoom.getChatRoomsByContactJids(mCtx, allJids);
		HashMap<String, ChatRoomInfo> idMappingChatRoomMap = new HashMap<String, ChatRoomInfo>();
		for (ChatRoomInfo chatRoomInfo : allChatRooms) {
			idMappingChatRoomMap.put(chatRoomInfo.getChatRoomId(), chatRoomInfo);
		}

		Map<String, LiteContact> contactMap = UCDBContact.findAllRelatedContactsByJids(mCtx, allJids);
		Map<String, List<String>> roomParticipantMap = UCDBChatRoom.findChatRoomParticipants(mCtx, allJids);
		ArrayList<ChatRoomInfo> chatRooms = new ArrayList<ChatRoomInfo>();
		// remove empty group
		for (String chatRoomKey : chatRoomKeys) {
			ChatRoomInfo chatRoom = idMappingChatRoomMap.get(chatRoomKey);
			if (chatRoom == null) {
				continue;
			}
			if (JidUtil.isChatJid(chatRoom.getChatRoomId())) {
				if (roomParticipantMap.containsKey(chatRoom.getChatRoomId())) {
					List<String> participantJids = roomParticipantMap.get(chatRoom.getChatRoomId());
					if (participantJids != null && !participantJids.isEmpty()) {
						chatRooms.add(chatRoom);
					}
				}
			} else {
				chatRooms.add(chatRoom);
			}
		}

		String receiver = PreferencesUtil.getUserJid(mCtx);
		Map<String, Integer> notReadMsgCountMap = UCDBMessage.countNotReadMsgForAllRooms(mCtx, allJids, receiver);
		Map<String, Integer> hasMeMap = UCDBMessage.hasMeCountForAllRooms(mCtx, allJids, receiver);
		Map<String, Message> lastMsgMap = UCDBMessage.getLastMsgMap(mCtx, allJids);
		Map<String, LiteConferenceRoom> conferenceRoomMap = UCDBConf.getAllConfRoomMapByJidSet(mCtx);
		Map<String, Integer> conferenceRoomCountMap = AppUtils.getConferenceRoomCount(mCtx, conferenceRoomMap,
				roomParticipantMap, contactMap);
		// Each room's time is set from its last message's server time; rooms with no entry keep
		// the time they were loaded with.
		for (String key : lastMsgMap.keySet()) {
			Message lastMsg = lastMsgMap.get(key);
			if (lastMsg == null) {
				continue;
			}
			for (ChatRoomInfo info : chatRooms) {
				if (key.equals(info.getChatRoomId())) {
					info.setLastMsgTime(lastMsg.getServerTime());
					break;
				}
			}
		}

		boolean isExternalPhoneOnTop = PreferencesUtil.isExternalPhoneOnTop(mCtx);
		Message lastMsg = UCDBMessage.lastExternalCallMsg(mCtx);
		// The external-call entry uses a fixed id that no lookup returns, so its unread count and
		// last message are put into the same maps under that id.
		if (lastMsg != null && !result.isDoSearch()) {
			final String _ID_ = "__EXTERNAL_TRUNK_CALL_GROUP__";
			int count = UCDBMessage.lastExternalCallUnread(mCtx, receiver);
			ChatRoomInfo chatRoom = new ChatRoomInfo();
			chatRoom.setLastMsgTime(lastMsg.getServerTime());
			chatRoom.setChatRoomId(_ID_);
			chatRoom.setOnTop(isExternalPhoneOnTop);
			notReadMsgCountMap.put(_ID_, count);
			lastMsgMap.put(_ID_, lastMsg);
			chatRooms.add(chatRoom);
		}

		boolean isFaxEnable = PreferencesUtil.isFaxEnabled(mCtx);
		boolean isSyncOldFinished = PreferencesUtil.isSyncOldChatEventDone(mCtx);
		// The fax entry appears only outside search mode and only once old chat sync is done or
		// some room ids were found.
		if (isFaxEnable && (isSyncOldFinished || !allJids.isEmpty()) && !result.isDoSearch()) {
			final String _ID_ = "__FAX_DOC_GROUP__";
			boolean isFaxOnTop = PreferencesUtil.isFaxOnTop(mCtx);
			LiteFaxDoc lastFax = UCDBFaxDoc.getLastFaxDoc(mCtx);
			if (lastFax != null) {
				int count = UCDBFaxDoc.lastFaxInUnread(mCtx);
				ChatRoomInfo chatRoom = new ChatRoomInfo();
				chatRoom.setLastMsgTime(lastFax.getCreateTime());
				chatRoom.setChatRoomId(_ID_);
				chatRoom.setOnTop(isFaxOnTop);
				Message msg = new Message();
				// Direction 0 gives message type 21 and any other direction gives 22; the phone
				// number stands in as the content.
				if (lastFax.getDirection() == 0) {
					msg.setMsgType(21);
				} else {
					msg.setMsgType(22);
				}
				msg.setContent(lastFax.getPhoneNumber());
				msg.setServerTime(lastFax.getCreateTime());
				msg.setStatus(String.valueOf(lastFax.getStatus()));
				notReadMsgCountMap.put(_ID_, count);
				lastMsgMap.put(_ID_, msg);
				chatRooms.add(chatRoom);
			} else {
				// With no fax on record, a type 20 entry stamped with the current time and zero
				// unread keeps the fax group in the list.
				long now = System.currentTimeMillis();
				ChatRoomInfo chatRoom = new ChatRoomInfo();
				chatRoom.setLastMsgTime(now);
				chatRoom.setChatRoomId(_ID_);
				chatRoom.setOnTop(isFaxOnTop);
				Message msg = new Message();
				msg.setMsgType(20);
				msg.setServerTime(now);
				notReadMsgCountMap.put(_ID_, 0);
				lastMsgMap.put(_ID_, msg);
				chatRooms.add(chatRoom);
			}
		}

		List<ChatRoomInfo> tmpChatRoom = new ArrayList<ChatRoomInfo>();
		int roomSearchCount = 0;
		int msgSearchCount = 0;
		// Every kept room gets a search count of 1, so roomSearchCount equals chatRooms.size().
		if (!chatRooms.isEmpty()) {
			for (ChatRoomInfo info : chatRooms) {
				info.setSearchCount(1);
				roomSearchCount += 1;
				tmpChatRoom.add(info);
			}
		}
		if (!tmpChatRoom.isEmpty()) {
			Collections.sort(tmpChatRoom, new ChatRoomTimeSorter());
		}
		List<ChatRoomInfo> tmpMessageChatRoom = new ArrayList<ChatRoomInfo>();
		if (result.isDoSearch() && msgMatchMap != null) {
			// These are the same ChatRoomInfo objects used in tmpChatRoom, so setting a match
			// count here also changes the count of that room in the room list.
			for (Object element : msgMatchMap.keySet()) {
				String key = (String) element;
				Integer cnt = (Integer) msgMatchMap.get(key);
				ChatRoomInfo info = idMappingChatRoomMap.get(key);
				if (info != null) {
					// A room with a null count is still listed, but it adds nothing to
					// msgSearchCount.
					if (cnt != null) {
						info.setSearchCount(cnt);
						msgSearchCount += cnt;
					}
					tmpMessageChatRoom.add(info);
				}
			}
		}
		// This pass also sets times on message-matched rooms that were filtered out of chatRooms,
		// so the sort below sees their last message time.
		for (String key : lastMsgMap.keySet()) {
			Message lastMsg2 = lastMsgMap.get(key);
			if (lastMsg2 == null) {
				continue;
			}
			for (ChatRoomInfo info : tmpMessageChatRoom) {
				if (key.equals(info.getChatRoomId())) {
					info.setLastMsgTime(lastMsg2.getServerTime());
					break;
				}
			}
		}
		if (!tmpMessageChatRoom.isEmpty()) {
			Collections.sort(tmpMessageChatRoom, new ChatRoomTimeSorter());
		}
		// Outside search mode msgMatchMap is passed on as null, and the message-room list is
		// empty.
		result.updateData(tmpChatRoom, tmpMessageChatRoom, contactMap, roomParticipantMap);
		result.setNotReadMsgCountMap(notReadMsgCountMap);
		result.setHasMeCountMap(hasMeMap);
		result.setLastMsgMap(lastMsgMap);
		result.setMsgMatchMap(msgMatchMap);
		result.setConferenceRoomMap(conferenceRoomMap);
		result.setConferenceRoomCountMap(conferenceRoomCountMap);
		result.setRoomSearchCount(roomSearchCount);
		result.setMsgSearchCount(msgSearchCount);
		result.setPandingTextMap(UserDatabaseManager.getPendingMessage(mCtx, allJids));
		return result;
	}
}
