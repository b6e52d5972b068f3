/*
 * Builds and displays a flat RecyclerView list of chat-history rows from a ContactHistoryData
 * snapshot. setData stores the snapshot and calls arrangeData, which builds a new item list, diffs
 * it against the current one with DiffUtil and dispatches the changes. In search mode the list
 * holds a room section and a message section, each with a header, rows and an optional "more"
 * footer. Otherwise it holds only room rows. getItemViewType maps each item's class to a view
 * type, onCreateViewHolder picks a layout and holder for it, and onBindViewHolder hands the item,
 * plus the snapshot for data rows, to that holder. The two prepare methods fill each row's title,
 * photo time, status and preview, and cache some lookups back into the snapshot.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.adapter.holder.ChatFooterHolder;
import com.torbeto.mobile.ezuc.adapter.holder.ChatHistoryHolder;
import com.torbeto.mobile.ezuc.adapter.holder.ChatMsgCountHolder;
import com.torbeto.mobile.ezuc.adapter.holder.ChatTitleHolder;
import com.torbeto.mobile.ezuc.bean.ChatMsgSearch;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ChatRoomSearch;
import com.torbeto.mobile.ezuc.bean.ContactHistoryFooter;
import com.torbeto.mobile.ezuc.bean.ContactHistoryHeader;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.contacthistory.ContactHistoryData;
import com.torbeto.mobile.ezuc.contacthistory.HistoryViewCache;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.CustomerManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.util.ChatRoomUtil;
import com.torbeto.mobile.ezuc.util.CustomerUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.LastMsg;
import com.torbeto.mobile.ezuc.util.MsgUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class ChatHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header and footer types come in pairs chosen by the item's getType(): 0 selects the
     * room-section type and any other value selects the message-section type. TYPE_MSG_SEARCH is
     * also the fallback for any item that is not a header, a footer or a ChatRoomSearch.
     */
    public static final int TYPE_TITLE_ROOM_SEARCH = 0;
    public static final int TYPE_TITLE_MSG_SEARCH = 1;
    public static final int TYPE_FOOTER_ROOM_SEARCH = 2;
    public static final int TYPE_FOOTER_MSG_SEARCH = 3;
    public static final int TYPE_ROOM_SEARCH = 4;
    public static final int TYPE_MSG_SEARCH = 5;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    /**
     * Replaced as a whole by arrangeData and never edited in place, so the old list can serve as
     * the "before" side of the diff.
     */
    private ArrayList<Object> mItemList = new ArrayList<>();
    /**
     * Stays null until setData is first called. While it is null, arrangeData produces an empty
     * list.
     */
    private ContactHistoryData mHistoryData;

    private final OnItemClickListener itemClickListener;
    private final OnItemLongClickListener longItemClickListener;

    /**
     * moreRoomsFlag expands the room section and moreMessagesFlag the message section. When false,
     * a section shows at most 5 rows plus a footer.
     */
    private boolean moreRoomsFlag;
    private boolean moreMessagesFlag;


    /**
     * Both listeners are handed to every holder the adapter creates, so clicks are reported by the
     * holders and not by the adapter.
     */
    public ChatHistoryAdapter(Activity activity, OnItemClickListener itemClickListener,
                              OnItemLongClickListener longItemClickListener) {
        super();
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.itemClickListener = itemClickListener;
        this.longItemClickListener = longItemClickListener;
    }

    /**
     * Returns the raw element at the adapter position, which may be a header, footer,
     * ChatRoomSearch or ChatMsgSearch, so callers must check its type. Throws
     * IndexOutOfBoundsException outside 0..getItemCount()-1.
     */
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two title types share one layout and holder class, as do the two footer types. They
        // still get separate type numbers, so RecyclerView recycles their views in separate pools.
        if (viewType == TYPE_TITLE_ROOM_SEARCH) {
            View me = mInflater.inflate(R.layout.contact_history_header, parent, false);
            return new ChatTitleHolder(me, mActivity, itemClickListener, longItemClickListener);
        } else if (viewType == TYPE_TITLE_MSG_SEARCH) {
            View me = mInflater.inflate(R.layout.contact_history_header, parent, false);
            return new ChatTitleHolder(me, mActivity, itemClickListener, longItemClickListener);
        } else if (viewType == TYPE_FOOTER_ROOM_SEARCH) {
            View me = mInflater.inflate(R.layout.contact_history_more, parent, false);
            return new ChatFooterHolder(me, mActivity, itemClickListener, longItemClickListener);
        } else if (viewType == TYPE_FOOTER_MSG_SEARCH) {
            View me = mInflater.inflate(R.layout.contact_history_more, parent, false);
            return new ChatFooterHolder(me, mActivity, itemClickListener, longItemClickListener);
        } else if (viewType == TYPE_ROOM_SEARCH) {
            // A cached view may already exist for room rows. If so, it gets fresh RecyclerView
            // layout params (full width, wrapped height), because it was not inflated against this
            // parent. If the cache returns null, the layout is inflated normally.
            View me = HistoryViewCache.getInstance(mActivity).getView();
            if  (me == null) {
                me = mInflater.inflate(R.layout.contact_history_item, parent, false);
            } else {
                me.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ChatHistoryHolder(me, mActivity, itemClickListener, longItemClickListener);
        } else {
            View me = mInflater.inflate(R.layout.contact_history_msg_search, parent, false);
            return new ChatMsgCountHolder(me, mActivity, itemClickListener, longItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Object o = mItemList.get(position);
        // Uses the holder's own view type rather than re-deriving it from the item. The casts
        // below are only correct if getItemViewType and onCreateViewHolder map types the same way.
        final int type = holder.getItemViewType();

        if (type == TYPE_TITLE_ROOM_SEARCH) {
            ((ChatTitleHolder) holder).bind(o);
        } else if (type == TYPE_TITLE_MSG_SEARCH) {
            ((ChatTitleHolder) holder).bind(o);
        } else if (type == TYPE_FOOTER_ROOM_SEARCH) {
            ((ChatFooterHolder) holder).bind(o);
        } else if (type == TYPE_FOOTER_MSG_SEARCH) {
            ((ChatFooterHolder) holder).bind(o);
        } else if (type == TYPE_ROOM_SEARCH) {
            ((ChatHistoryHolder) holder).bind(o, mHistoryData);
        } else {
            ((ChatMsgCountHolder) holder).bind(o, mHistoryData);
        }
    }

    @Override
    public int getItemCount() {
        return this.mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a header with getType() 0 gives 0, a footer with getType() 1 gives 3, a
        // ChatRoomSearch gives 4, and a ChatMsgSearch or any other object gives 5.
        Object o = mItemList.get(position);

        if (o instanceof ContactHistoryHeader) {
            if (((ContactHistoryHeader) o).getType() == 0) {
                return TYPE_TITLE_ROOM_SEARCH;
            } else {
                return TYPE_TITLE_MSG_SEARCH;
            }
        } else if (o instanceof ContactHistoryFooter) {
            if (((ContactHistoryFooter) o).getType() == 0) {
                return TYPE_FOOTER_ROOM_SEARCH;
            } else {
                return TYPE_FOOTER_MSG_SEARCH;
            }
        } else if (o instanceof ChatRoomSearch) {
            return TYPE_ROOM_SEARCH;
        } else {
            return TYPE_MSG_SEARCH;
        }
    }

    /**
     * Returns true as soon as any id in the list equals the numeric id of any contact in the
     * snapshot's contact map. The labelled break exits both loops at once. Returns false with no
     * snapshot or an empty list. Every entry must parse as a long, or NumberFormatException is
     * thrown. Example: ["42"] with a contact whose id is 42 returns true.
     */
    public boolean hasContactByEmpId(List<String> empIdList) {
        boolean enable = false;

        if (mHistoryData != null) {
            Map<String, LiteContact> contactMap = mHistoryData.getContactMap();

            out:
            for (String empId : empIdList) {
                Set<String> set = contactMap.keySet();

                for (String key : set) {
                    LiteContact contact = contactMap.get(key);

                    if (contact != null && contact.getId() == Long.parseLong(empId)) {
                        enable = true;
                        break out;
                    }
                }
            }
        }

        return enable;
    }

    /**
     * Works like hasContactByEmpId but compares jids case-insensitively, so "A@x" matches "a@x".
     * Each contact in the map must have a non-null jid.
     */
    public boolean hasContactByEmpJid(List<String> empJidList) {
        boolean enable = false;

        if (mHistoryData != null) {
            Map<String, LiteContact> contactMap = mHistoryData.getContactMap();

            out:
            for (String empJid : empJidList) {
                Set<String> set = contactMap.keySet();

                for (String key : set) {
                    LiteContact contact = contactMap.get(key);

                    if (contact != null && contact.getJid().equalsIgnoreCase(empJid)) {
                        enable = true;
                        break out;
                    }
                }
            }
        }

        return enable;
    }

    /**
     * The data must be non-null, because isDoSearch is read first. Outside search mode both
     * sections are forced open. Each flag setter calls arrangeData against the previously stored
     * snapshot, and the final arrangeData uses the new one. In search mode the current flags are
     * kept, so an expanded section stays expanded for new results until cleanFlag is called.
     */
    public void setData(ContactHistoryData data) {
        if (!data.isDoSearch()) {
            enableMoreFlag();
        }

        mHistoryData = data;
        arrangeData();
    }

    /**
     * Collapses both sections. Each setter rebuilds the list, so this dispatches two diffs.
     */
    public void cleanFlag() {
        setMoreRoomsFlag(false);
        setMoreMessagesFlag(false);
    }

    /**
     * Expands both sections, rebuilding the list once per setter.
     */
    public void enableMoreFlag() {
        setMoreRoomsFlag(true);
        setMoreMessagesFlag(true);
    }

    /**
     * Builds the full item list from the snapshot and the two flags. Example in search mode with 8
     * room results collapsed and 3 message results: room header, 5 room rows, room footer, message
     * header, 3 message rows, giving 11 items. A section with a null or empty result list adds
     * nothing, not even its header.
     */
    private void arrangeData() {
        final ArrayList<Object> saveList = new ArrayList<>();

        if  (mHistoryData != null) {
            if (mHistoryData.isDoSearch()) {
                List<ChatRoomInfo> searchRoomList = mHistoryData.getRoomSeacrhResultList();
                if (searchRoomList != null && !searchRoomList.isEmpty()) {
                    ContactHistoryHeader header = new ContactHistoryHeader();
                    // The count in the title comes from getRoomSearchCount(), not from the list
                    // size, so it can differ from the number of rows shown.
                    header.setTitle(String.format(mActivity.getString(R.string.contact_history_room), mHistoryData.getRoomSearchCount()));
                    header.setType(0);
                    saveList.add(header);

                    if (moreRoomsFlag) {
                        //
                        // Show contact history all message
                        //

                        int size = searchRoomList.size();

                        for (int i = 0; i < size; ++i) {
                            ChatRoomInfo ci = searchRoomList.get(i);
                            ChatRoomSearch item = new ChatRoomSearch();
                            item.setChatRoomInfo(ci);
                            // Top marks only the section's first row and bottom only its last
                            // shown row. With a single row, both are true.
                            item.setTop( (i == 0) );
                            item.setBottom( (size - 1) == i );

                            prepareRoomSearchInfo(item);
                            saveList.add(item);
                        }

                    } else {
                        //
                        // Show contact history partial message
                        //

                        int max = 5;
                        // A collapsed section shows at most 5 rows. Example: 3 results give count
                        // 3, and 12 results give count 5.
                        int count = Math.min(max, searchRoomList.size());

                        for (int i = 0; i < count; ++i) {
                            ChatRoomInfo ci = searchRoomList.get(i);
                            ChatRoomSearch item = new ChatRoomSearch();
                            item.setChatRoomInfo(ci);
                            item.setTop( (i == 0) );
                            item.setBottom( (count - 1) == i );

                            prepareRoomSearchInfo(item);
                            saveList.add(item);
                        }

                        // The footer appears only when rows were cut off. With exactly 5 results
                        // the section has no footer.
                        if (count < searchRoomList.size()) {
                            ContactHistoryFooter footer = new ContactHistoryFooter();
                            footer.setType(0);
                            saveList.add(footer);
                        }
                    }
                }

                // Message hits are also ChatRoomInfo entries, but they are wrapped in
                // ChatMsgSearch and labelled with the header of type 1. That makes them bind with
                // ChatMsgCountHolder.
                List<ChatRoomInfo> messageList = mHistoryData.getMsgSearchResultList();
                if (messageList != null && !messageList.isEmpty()) {
                    ContactHistoryHeader header = new ContactHistoryHeader();
                    header.setTitle(String.format(mActivity.getString(R.string.contact_history_msg), mHistoryData.getMsgSearchCount()));
                    header.setType(1);
                    saveList.add(header);

                    if (moreMessagesFlag) {
                        //
                        // Show contact history all message
                        //

                        int size = messageList.size();

                        for (int i = 0; i < size; ++i) {
                            ChatRoomInfo ci = messageList.get(i);
                            ChatMsgSearch item = new ChatMsgSearch();
                            item.setChatRoomInfo(ci);
                            item.setTop( (i == 0) );
                            item.setBottom( (size - 1) == i );

                            prepareMsgSearchInfo(item);
                            saveList.add(item);
                        }
                    } else {
                        //
                        // Show contact history partial message
                        //

                        int max = 5;
                        int count = Math.min(max, messageList.size());

                        for (int i = 0; i < count; ++i) {
                            ChatRoomInfo ci = messageList.get(i);
                            ChatMsgSearch item = new ChatMsgSearch();
                            item.setChatRoomInfo(ci);
                            item.setTop( (i == 0) );
                            item.setBottom( (count - 1) == i );

                            prepareMsgSearchInfo(item);
                            saveList.add(item);
                        }

                        if (count < messageList.size()) {
                            ContactHistoryFooter footer = new ContactHistoryFooter();
                            footer.setType(1);
                            saveList.add(footer);
                        }
                    }
                }
            } else {
                // Outside search mode there is no header or footer, the flags are ignored and
                // every room is shown. The room list must be non-null here, because size() is
                // called without a check.
                List<ChatRoomInfo> searchRoomList = mHistoryData.getRoomSeacrhResultList();
                int size = searchRoomList.size();

                for (int i = 0; i < size; ++i) {
                    ChatRoomInfo ci = searchRoomList.get(i);
                    ChatRoomSearch item = new ChatRoomSearch();
                    item.setChatRoomInfo(ci);
                    item.setTop( (i == 0) );
                    item.setBottom( (size - 1) == i );

                    prepareRoomSearchInfo(item);
                    saveList.add(item);
                }
            }
        }

        // Compares the old and new lists through ChatHistoryDiffCallback. mItemList must be
        // swapped in before dispatching, so that binds triggered by the notifications read the new
        // list. dispatchUpdatesTo notifies the adapter, so this should run on the main thread.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatHistoryDiffCallback(mItemList, saveList));
        mItemList = saveList;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Fills a message-search row: title, photo time, room number, participants and conference user
     * count, chosen by the room's type code. It sets no unread count, status or last-message
     * preview. A type code matching no branch leaves the title unset. Customers, external contacts
     * and message channels found along the way are added to the snapshot so the holder can look
     * them up when binding.
     */
    private void prepareMsgSearchInfo(ChatMsgSearch item) {
        ChatRoomInfo ci = item.getChatRoomInfo();
        int type = ci.getType();
        String chatRoomId = ci.getChatRoomId();

        // The two special jids get a fixed label and skip every other step, including type
        // handling.
        if (JidUtil.isFakeExternalCallJid(ci.getChatRoomId())) {
            item.setTitle(mActivity.getString(R.string.phone_history_label_external));
            return;
        }

        if (JidUtil.isFakeFaxDocJid(ci.getChatRoomId())) {
            item.setTitle(mActivity.getString(R.string.fax_doc_label_external));
            return;
        }

        if (type == 3) {
            // The id is split on the separator into two parts for the phone display. Example:
            // "A_@@_B" gives x[0] "A" and x[1] "B". An id ending in the separator splits into one
            // element, so x[1] would throw ArrayIndexOutOfBoundsException.
            if (chatRoomId.contains("_@@_")) {
                String[] x = chatRoomId.split("_@@_");

                String title = PhoneNoUtil.getPhoneNumDisp(mActivity, x[0] , x[1]);
                item.setTitle(title);
            } else {
                item.setTitle(chatRoomId);
            }
        } else if (type == 0) {
            if (JidUtil.isCustomerJid(chatRoomId)) {
                // The customer is looked up by the converted key. If none is found, that key
                // itself becomes the title and no photo time is set.
                LiteCustomer customer = CustomerManager.getCustomerInfo(mActivity, JidUtil.convertKey(chatRoomId));

                if (customer != null) {
                    mHistoryData.addCustomer(chatRoomId, customer);
                    item.setPhotoTime(customer.getPersonalPhotoTime());
                    item.setTitle(customer.getNickname());
                } else {
                    item.setTitle(JidUtil.convertKey(chatRoomId));
                }
            } else if (JidUtil.isBcAnnouncerJid(chatRoomId)) {
                item.setTitle(mActivity.getString(R.string.app_name));
            } else {
                // The peer comes from the snapshot's contacts. The title builder receives it even
                // when null, but photo time is only set when it exists.
                LiteContact peer = mHistoryData.getContact(chatRoomId);
                item.setTitle(ChatRoomUtil.getEmpRoomTitle(mActivity, ci, peer, chatRoomId));

                if (peer != null) {
                    item.setPhotoTime(peer.getPersonalPhotoTimestamp());
                }
            }
        } else if (type == 5) {
            // The title is built even when no external contact is found. Only a found contact is
            // cached and supplies a photo time.
            LiteMyContact myContact = ContactManager.getExternalContact(mActivity, chatRoomId);

            if (myContact != null) {
                mHistoryData.addMyContact(chatRoomId, myContact);
                item.setPhotoTime(myContact.getPersonalPhotoTimestamp());
            }

            item.setTitle(ChatRoomUtil.getMyContactRoomTitle(mActivity, ci, myContact));
        } else if (type == 7) {
            // The channel is read from the database for each row. A found channel is cached in the
            // snapshot and its icon update time serves as the photo time.
            MessageChannel mc = UCDBMessageChannel.getMessageChannelByJid(mActivity, chatRoomId);

            if (mc != null) {
                mHistoryData.addMessageChannel(chatRoomId, mc);
                item.setPhotoTime(mc.getLastUpdateIcon());
            }

            item.setTitle(ChatRoomUtil.getMessageChannelRoomTitle(mActivity, ci, mc, chatRoomId));
        } else if (type == 6) {
            // The numeric contact id is extracted from the room id and passed to the title
            // builder.
            long mobieContactId = JidUtil.trimMobileContactId(chatRoomId);
            item.setTitle(ChatRoomUtil.getMobileContactRoomTitle(mActivity, ci, mobieContactId));
        } else if (type == 4) {
            LiteContact peer = mHistoryData.getContact(chatRoomId);
            item.setTitle(ChatRoomUtil.getLocationRoomTitle(mActivity, ci, peer, chatRoomId));
        } else if (type == 2 || type == 1) {
            // The participant list may be null. Conference rooms get a room number made by
            // concatenation: prefix "9" and room number "100" give "(9100)".
            List<String> participantList = mHistoryData.getParticipantJidMap().get(ci.getChatRoomId());

            if (JidUtil.isConfJid(ci.getChatRoomId())) {
                LiteConferenceRoom conferenceRoom = mHistoryData.getConferenceRoomMap().get(chatRoomId);
                item.setTitle(ChatRoomUtil.getConfRoomTitle(mActivity, ci, conferenceRoom, false));

                if (conferenceRoom != null) {
                    item.setRoomNo("(" + OutboundPrefixManager.getMeetmePrefix(mActivity) + conferenceRoom.getRoomNo() + ")");
                }

                // With no participants the count is 0. Otherwise it comes from the count map, and
                // it is left at its default when the map has no entry.
                if (participantList == null || participantList.isEmpty()) {
                    item.setConfRoomUserCount(0);
                } else {
                    Integer result = mHistoryData.getConferenceRoomCountMap().get(chatRoomId);

                    if (result != null) {
                        item.setConfRoomUserCount(result);
                    }
                }
            } else {
                // Non-conference rooms of types 1 and 2 show a room number only when a conference
                // room is mapped to the same id. Their title is built from participants resolved
                // through the contact map.
                LiteConferenceRoom conferenceRoom = mHistoryData.getConferenceRoomMap().get(ci.getChatRoomId());
                item.setTitle(ChatRoomUtil.getChatRoomTitleForList(mActivity, ci, participantList, mHistoryData.getContactMap()));

                if (conferenceRoom != null) {
                    item.setRoomNo("(" + OutboundPrefixManager.getMeetmePrefix(mActivity) + conferenceRoom.getRoomNo() + ")");
                }

                item.setParticipants(participantList);
            }
        }
    }

    /**
     * Like prepareMsgSearchInfo, but also sets unread and mention counts, a status line, and
     * either the pending text or a last-message preview. Here the special jids do not return
     * early, so counts, pending text and preview still apply to them. The two room flags set below
     * decide the sender-name and preview handling at the end.
     */
    private void prepareRoomSearchInfo(ChatRoomSearch item) {
        boolean showFuzzy = false;
        boolean isConferenceRoom = false;
        boolean isGroupRoom = false;
        ChatRoomInfo ci = item.getChatRoomInfo();
        int type = ci.getType();
        String chatRoomId = ci.getChatRoomId();

        // Rooms without an entry keep the item's default unread and mention counts.
        Integer count = mHistoryData.getNotReadMsgCountMap().get(chatRoomId);
        if (count != null) {
            item.setUnread(count);
        }

        Integer mentionCount = mHistoryData.getHasMeCountMap().get(chatRoomId);
        if (mentionCount != null) {
            item.setHasMeCount(mentionCount);
        }

        if (JidUtil.isFakeExternalCallJid(ci.getChatRoomId())) {
            item.setTitle(mActivity.getString(R.string.phone_history_label_external));
        } else if (JidUtil.isFakeFaxDocJid(ci.getChatRoomId())) {
            item.setTitle(mActivity.getString(R.string.fax_doc_label_external));
        } else if (type == 3) {
            if (chatRoomId.contains("_@@_")) {
                String[] x = chatRoomId.split("_@@_");

                String title = PhoneNoUtil.getPhoneNumDisp(mActivity, x[0] , x[1]);
                item.setTitle(title);
            } else {
                item.setTitle(chatRoomId);
            }
        } else if (type == 0) {
            if (JidUtil.isCustomerJid(chatRoomId)) {
                LiteCustomer customer = CustomerManager.getCustomerInfo(mActivity, JidUtil.convertKey(chatRoomId));

                if (customer != null) {
                    mHistoryData.addCustomer(chatRoomId, customer);
                    item.setPhotoTime(customer.getPersonalPhotoTime());
                    item.setTitle(customer.getNickname());

                    // Invalid customers show the closed-service label. Otherwise the remaining
                    // time in milliseconds is formatted. Example: an expiry one hour ahead gives
                    // 3,600,000, and an expiry already past gives a negative value.
                    boolean vaild = CustomerManager.isValid(mActivity, customer);
                    if (!vaild) {
                        item.setStatus(mActivity.getString(R.string.wechat_service_is_closed));
                    } else {
                        long remaining = customer.getExpireTime() - System.currentTimeMillis();
                        item.setStatus(CustomerUtils.getExpireTime(mActivity, remaining));
                    }
                } else {
                    item.setTitle(JidUtil.convertKey(chatRoomId));
                }
            } else if (JidUtil.isBcAnnouncerJid(chatRoomId)) {
                item.setTitle(mActivity.getString(R.string.app_name));
            } else {
                LiteContact peer = mHistoryData.getContact(chatRoomId);
                item.setTitle(ChatRoomUtil.getEmpRoomTitle(mActivity, ci, peer, chatRoomId));

                if (peer != null) {
                    item.setPhotoTime(peer.getPersonalPhotoTimestamp());
                    item.setStatus(getPhoneStatus(peer));
                }
            }
        } else if (type == 5) {
            LiteMyContact myContact = ContactManager.getExternalContact(mActivity, chatRoomId);

            if (myContact != null) {
                mHistoryData.addMyContact(chatRoomId, myContact);
                item.setPhotoTime(myContact.getPersonalPhotoTimestamp());
            }

            item.setTitle(ChatRoomUtil.getMyContactRoomTitle(mActivity, ci, myContact));
        } else if (type == 7) {
            MessageChannel mc = UCDBMessageChannel.getMessageChannelByJid(mActivity, chatRoomId);

            if (mc != null) {
                mHistoryData.addMessageChannel(chatRoomId, mc);
                item.setPhotoTime(mc.getLastUpdateIcon());
            }

            item.setTitle(ChatRoomUtil.getMessageChannelRoomTitle(mActivity, ci, mc, chatRoomId));
        } else if (type == 6) {
            long mobieContactId = JidUtil.trimMobileContactId(chatRoomId);
            item.setTitle(ChatRoomUtil.getMobileContactRoomTitle(mActivity, ci, mobieContactId));
        } else if (type == 4) {
            LiteContact peer = mHistoryData.getContact(chatRoomId);
            item.setTitle(ChatRoomUtil.getLocationRoomTitle(mActivity, ci, peer, chatRoomId));

            // Status is set only for location jids. A null peer yields a null status through
            // getPhoneStatus.
            if (JidUtil.isLocationJid(chatRoomId)) {
                item.setStatus(getPhoneStatus(peer));
            }
        } else if (type == 2 || type == 1) {
            List<String> participantList = mHistoryData.getParticipantJidMap().get(ci.getChatRoomId());

            if (JidUtil.isConfJid(ci.getChatRoomId())) {
                // Marks the room kind so the preview below can pass the conference flag and decide
                // whether to show a sender name.
                isConferenceRoom = true;

                LiteConferenceRoom conferenceRoom = mHistoryData.getConferenceRoomMap().get(chatRoomId);
                item.setTitle(ChatRoomUtil.getConfRoomTitle(mActivity, ci, conferenceRoom, false));

                if (conferenceRoom != null) {
                    item.setRoomNo("(" + OutboundPrefixManager.getMeetmePrefix(mActivity) + conferenceRoom.getRoomNo() + ")");
                }

                if (participantList == null || participantList.isEmpty()) {
                    item.setConfRoomUserCount(0);
                } else {
                    Integer result = mHistoryData.getConferenceRoomCountMap().get(chatRoomId);

                    if (result != null) {
                        item.setConfRoomUserCount(result);
                    }
                }
            } else {
                isGroupRoom = true;

                LiteConferenceRoom conferenceRoom = mHistoryData.getConferenceRoomMap().get(ci.getChatRoomId());
                item.setTitle(ChatRoomUtil.getChatRoomTitleForList(mActivity, ci, participantList, mHistoryData.getContactMap()));

                if (conferenceRoom != null) {
                    item.setRoomNo("(" + OutboundPrefixManager.getMeetmePrefix(mActivity) + conferenceRoom.getRoomNo() + ")");
                }

                item.setParticipants(participantList);
            }
        }

        // Non-blank pending text takes priority. In that case no last-message time, content or
        // sender is set.
        item.setPendingText(mHistoryData.getPandingTextMap().get(chatRoomId));

        if (StringUtils.isBlank(item.getPendingText())) {
            Message lastMsg = mHistoryData.getLastMsgMap().get(chatRoomId);

            if (lastMsg != null) {
                // Messages of type 20 get no time display, but their content is still previewed.
                if (lastMsg.getMsgType() != 20) {
                    item.setLastMsgTimeDisp(DateTimeUtil.getTimeStr(mActivity, lastMsg.getServerTime(), false));
                }

                boolean whisperMsg = false;
                // The props are parsed as JSON, and "smask" equal to 1 marks a whisper. Invalid
                // JSON or a non-integer smask throws JSONException, which is printed and leaves
                // whisperMsg false.
                String msgProps = lastMsg.getProps();
                if (StringUtils.isNotBlank(msgProps)) {
                    try {
                        JSONObject jsonProps = new JSONObject(msgProps);
                        if (jsonProps.has("smask")) {
                            int isSmMask = jsonProps.getInt("smask");
                            if (isSmMask == 1) {
                                whisperMsg = true;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                boolean isFakeExternalCall = false;

                if (JidUtil.isFakeExternalCallJid(ci.getChatRoomId()) && PreferencesUtil.isFuzzyOutboundNumber(mActivity)) {
                    isFakeExternalCall = true;
                }

                // The conditional binds looser than ||. Because showFuzzy is false, the flag is
                // true only when the message is not a whisper and the room is the fake
                // external-call jid with the fuzzy-number preference on. Example: whisper true
                // gives false. Whisper false with a fake external call gives true.
                LastMsg lastMsgUtil = MsgUtil.getLastMsgUtil(mActivity, lastMsg, mHistoryData.getContactMap(), isConferenceRoom, whisperMsg || !isFakeExternalCall ? showFuzzy : true);
                if (lastMsgUtil != null) {
                    item.setLastMsgContent(lastMsgUtil.getDispContent());

                    // The sender's short name is shown only in group or conference rooms, and only
                    // when the formatter asks for it.
                    if (lastMsgUtil.isShowMsgSenderName() && (isGroupRoom || isConferenceRoom)) {
                        item.setLastMsgOwnerName(ContactManager.getContactShortName(mActivity, mHistoryData.getContactMap(), lastMsg.getFromJid()));
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null contact or for a jid that is neither an employee nor a location jid.
     * Employee status is looked up by the contact's id as a string, and location status by its
     * jid.
     */
    private String getPhoneStatus(LiteContact contact) {
        if  (contact == null) {
            return null;
        }

        if (JidUtil.isEmployeeJid(contact.getJid())) {
            return ContactManager.getPhoneEmpStatus(String.valueOf(contact.getId()));
        } else if (JidUtil.isLocationJid(contact.getJid())) {
            return ContactManager.getPhoneLocStatus(contact.getJid());
        }

        return null;
    }

    public void destroy() {
    }

    /**
     * Rebuilds and diffs the list immediately, so toggling a section updates the view without
     * another setData.
     */
    public void setMoreRoomsFlag(boolean flag) {
        this.moreRoomsFlag = flag;
        arrangeData();
    }

    /**
     * Same as setMoreRoomsFlag, for the message section.
     */
    public void setMoreMessagesFlag(boolean flag) {
        this.moreMessagesFlag = flag;
        arrangeData();
    }

    /**
     * Implemented by the screen and handed to every holder through the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns a boolean, which holders can pass back as the long-click result.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    /**
     * A blank jid refreshes everything. Otherwise each room or message row is refreshed if its
     * room id equals the jid, or if it is a chat room listing the jid as a participant. Headers
     * and footers are never refreshed. Comparisons are case-sensitive, and several rows may be
     * refreshed.
     */
    public void onPhotoChanged(String jid) {
        if (StringUtils.isBlank(jid)) {
            notifyDataSetChanged(); // Need to refresh all list if key is empty
            return;
        }

        for (int i = 0; i < mItemList.size(); ++i) {
            Object o = mItemList.get(i);

            if (o instanceof ChatRoomSearch) {
                ChatRoomInfo ri = ((ChatRoomSearch) o).getChatRoomInfo();

                if (jid.equals(ri.getChatRoomId())) {
                    notifyItemChanged(i);
                } else if (JidUtil.isChatJid(ri.getChatRoomId()) && existParticipant(ri.getChatRoomId(), jid)) {
                    notifyItemChanged(i);
                }
            } else if (o instanceof ChatMsgSearch) {
                ChatRoomInfo ri = ((ChatMsgSearch) o).getChatRoomInfo();

                if (jid.equals(ri.getChatRoomId())) {
                    notifyItemChanged(i);
                } else if (JidUtil.isChatJid(ri.getChatRoomId()) && existParticipant(ri.getChatRoomId(), jid)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns false when there is no snapshot or no participant list for the room. Otherwise it
     * does an exact, case-sensitive membership check on the list.
     */
    private boolean existParticipant(String roomJid, String participantJid) {
        if  (mHistoryData == null) {
            return false;
        }

        List<String> list = mHistoryData.getParticipantJidMap().get(roomJid);

        if (list != null && list.contains(participantJid)) {
            return true;
        }

        return false;
    }
}
