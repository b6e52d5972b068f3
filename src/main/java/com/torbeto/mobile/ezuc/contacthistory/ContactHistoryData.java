/*
 * Collects one load of the conversation list in a mutable holder. updateData sets the room lists,
 * contacts and participants together, while the counts, unread and mention maps, last messages,
 * drafts, conference rooms and the match map each have their own setter. Until these are called,
 * those fields are null and the counts are 0. The customer, personal contact and channel maps are
 * final and start empty, and they are filled through the add methods. Each add puts one entry
 * under its jid, and a later add for the same jid replaces the earlier one. The getters hand out
 * the stored lists and maps themselves, with no copying.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MessageChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One load of the conversation list (ContactHistoryTask): the rooms, in search mode also the rooms
 * whose messages match, and what their rows show, keyed by room jid. The customers, personal
 * contacts and message channels are added while the rows are prepared, for the rows' photos.
 */
public class ContactHistoryData {
    /**
     * True when the load was made for a search, which is when the message result list applies.
     */
    private boolean mDoSearch;
    private List<ChatRoomInfo> mRoomSearchResultList;
    private List<ChatRoomInfo> mMsgSearchResultList;
    private Map<String, LiteContact> mContactMap;
    /**
     * Room jid to the jids of its participants.
     */
    private Map<String, List<String>> mParticipantJidMap;
    /**
     * Room jid to its number of unread messages.
     */
    private Map<String, Integer> mNotReadMsgCountMap;
    private Map<String, Integer> mHasMeCountMap;
    /**
     * Room jid to the newest message shown in its row.
     */
    private Map<String, Message> mLastMsgMap;
    @SuppressWarnings("rawtypes")
    private Map mMsgMatchMap;
    private Map<String, LiteConferenceRoom> mConferenceRoomMap;
    private Map<String, Integer> mConferenceRoomCountMap;
    /**
     * Set on their own and not derived from the list sizes.
     */
    private int mRoomSearchCount;
    private int mMsgSearchCount;
    private Map<String, String> mPandingTextMap;
    /**
     * Filled row by row through addCustomer, with one entry per jid.
     */
    private final Map<String, LiteCustomer> mCustomerMap = new HashMap<>();
    private final Map<String, LiteMyContact> mMyContactMap = new HashMap<>();
    private final Map<String, MessageChannel> mMessageChannelMap = new HashMap<>();

    public boolean isDoSearch() {
        return mDoSearch;
    }

    public void setDoSearch(boolean doSearch) {
        mDoSearch = doSearch;
    }

    /**
     * All four references are stored as given, so the caller's lists and maps become this object's
     * state.
     */
    public void updateData(List<ChatRoomInfo> roomList, List<ChatRoomInfo> msgList, Map<String, LiteContact> contactMap,
            Map<String, List<String>> participantJidMap) {
        mRoomSearchResultList = roomList;
        mMsgSearchResultList = msgList;
        mContactMap = contactMap;
        mParticipantJidMap = participantJidMap;
    }

    /** The rooms listed, or in search mode the rooms that match by name. */
    public List<ChatRoomInfo> getRoomSeacrhResultList() {
        return mRoomSearchResultList;
    }

    /** In search mode, the rooms with matching messages. */
    public List<ChatRoomInfo> getMsgSearchResultList() {
        return mMsgSearchResultList;
    }

    public LiteContact getContact(String jid) {
        // Needs updateData to have stored a non-null map first; an unknown jid gives null.
        return mContactMap.get(jid);
    }

    public Map<String, LiteContact> getContactMap() {
        return mContactMap;
    }

    public Map<String, List<String>> getParticipantJidMap() {
        return mParticipantJidMap;
    }

    public Map<String, Integer> getNotReadMsgCountMap() {
        return mNotReadMsgCountMap;
    }

    public void setNotReadMsgCountMap(Map<String, Integer> notReadMsgCountMap) {
        mNotReadMsgCountMap = notReadMsgCountMap;
    }

    /** Room jid to its unread messages that mention the user. */
    public Map<String, Integer> getHasMeCountMap() {
        return mHasMeCountMap;
    }

    public void setHasMeCountMap(Map<String, Integer> hasMeCountMap) {
        mHasMeCountMap = hasMeCountMap;
    }

    public Map<String, Message> getLastMsgMap() {
        return mLastMsgMap;
    }

    public void setLastMsgMap(Map<String, Message> lastMsgMap) {
        mLastMsgMap = lastMsgMap;
    }

    @SuppressWarnings("rawtypes")
    public void setMsgMatchMap(Map msgMatchMap) {
        mMsgMatchMap = msgMatchMap;
    }

    public Map<String, LiteConferenceRoom> getConferenceRoomMap() {
        return mConferenceRoomMap;
    }

    public void setConferenceRoomMap(Map<String, LiteConferenceRoom> conferenceRoomMap) {
        mConferenceRoomMap = conferenceRoomMap;
    }

    public Map<String, Integer> getConferenceRoomCountMap() {
        return mConferenceRoomCountMap;
    }

    public void setConferenceRoomCountMap(Map<String, Integer> conferenceRoomCountMap) {
        mConferenceRoomCountMap = conferenceRoomCountMap;
    }

    public int getRoomSearchCount() {
        return mRoomSearchCount;
    }

    public void setRoomSearchCount(int roomSearchCount) {
        mRoomSearchCount = roomSearchCount;
    }

    public int getMsgSearchCount() {
        return mMsgSearchCount;
    }

    public void setMsgSearchCount(int msgSearchCount) {
        mMsgSearchCount = msgSearchCount;
    }

    /** Room jid to the draft the user left in it. */
    public Map<String, String> getPandingTextMap() {
        return mPandingTextMap;
    }

    public void setPandingTextMap(Map<String, String> pandingTextMap) {
        mPandingTextMap = pandingTextMap;
    }

    public void addCustomer(String jid, LiteCustomer customer) {
        mCustomerMap.put(jid, customer);
    }

    /**
     * Null for a jid that addCustomer never stored.
     */
    public LiteCustomer getCustomer(String jid) {
        return mCustomerMap.get(jid);
    }

    public void addMyContact(String jid, LiteMyContact contact) {
        mMyContactMap.put(jid, contact);
    }

    /**
     * Null for a jid that addMyContact never stored.
     */
    public LiteMyContact getMyContact(String jid) {
        return mMyContactMap.get(jid);
    }

    public void addMessageChannel(String jid, MessageChannel channel) {
        mMessageChannelMap.put(jid, channel);
    }

    /**
     * Null for a jid that addMessageChannel never stored.
     */
    public MessageChannel getMessageChannel(String jid) {
        return mMessageChannelMap.get(jid);
    }
}
