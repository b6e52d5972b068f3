/*
 * Loads the search result for one chat in a single static call. load reads the matching messages,
 * wraps each one in a detail with its top and bottom flags, collects the chat id and the senders'
 * jids, and looks up their contacts. The resulting object only offers getters afterwards.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.bean.ChatMsgSearchSingleDetail;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The messages of one room that contain the search key, newest first, and their senders. */
public class ChatMsgSearchData {
    private final String mSearchKey;
    private final List<ChatMsgSearchSingleDetail> mDetailList;
    private final Map<String, LiteContact> mContactMap;

    private ChatMsgSearchData(String searchKey, List<ChatMsgSearchSingleDetail> detailList, Map<String, LiteContact> contactMap) {
        mSearchKey = searchKey;
        mDetailList = detailList;
        mContactMap = contactMap;
    }

    /** Reads the database; not on the main thread. */
    public static ChatMsgSearchData load(Context ctx, String chatId, String searchKey) {
        // The messages keep the order in which findContentMsgs returns them.
        List<Message> msgs = UCDBMessage.findContentMsgs(ctx, chatId, searchKey);
        List<ChatMsgSearchSingleDetail> list = new ArrayList<>();
        Set<String> jids = new HashSet<>();
        // The chat's own jid is always looked up, even when no message matched.
        jids.add(chatId);
        for (int i = 0; i < msgs.size(); i++) {
            ChatMsgSearchSingleDetail detail = new ChatMsgSearchSingleDetail();
            detail.setMsg(msgs.get(i));
            // With three messages, the first is top and the third is bottom; a single message is
            // both; an empty result gives no details.
            detail.setTop(i == 0);
            detail.setBottom(i == msgs.size() - 1);
            list.add(detail);
            // Senders without a jid are skipped, and the set keeps one entry for each sender.
            if (msgs.get(i).getFromJid() != null) {
                jids.add(msgs.get(i).getFromJid());
            }
        }
        return new ChatMsgSearchData(searchKey, list, UCDBContact.findAllRelatedContactsByJids(ctx, jids));
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public List<ChatMsgSearchSingleDetail> getDetailList() {
        return mDetailList;
    }

    public Map<String, LiteContact> getContactMap() {
        return mContactMap;
    }
}
