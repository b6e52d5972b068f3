package com.torbeto.mobile.ezuc.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ContactReadTime;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MsgReaderTime;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBReaderLog;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen listing who has and has not read one message, as a "read" tab and an "unread" tab. The
 * tab labels carry the counts of readList and unreadList.
 */
public class MsgReadUnreadInformationActivity extends UCBaseActivity implements View.OnClickListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FragmentTabHost mTabHost;
    private String mPacketId;
    private String mChatRoomId;

    private final ArrayList<ContactReadTime> readList = new ArrayList<>();
    private final ArrayList<LiteContact> unreadList = new ArrayList<>();

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_tab_list;
    }

    @Override
    public void initialView(Bundle bundle) {
        initialGlobalView();

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mPacketId = getIntent().getStringExtra("chatPacketId");
        mChatRoomId = getIntent().getStringExtra("roomJID");

        // This must run before the tabs are added, because the two indicator labels are built from
        // readList.size() and unreadList.size().
        loadData(true);
        mTabHost.addTab(mTabHost.newTabSpec("UC_MSG_READ").setIndicator(getString(R.string.chat_title_msg_read_with_count_2, readList.size())), MsgReadFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("UC_MSG_UNREAD").setIndicator(getString(R.string.chat_title_msg_unread_with_count_2, unreadList.size())), MsgUnreadFragment.class, null);

        TabWidget tabWidget = mTabHost.getTabWidget();
        // This assumes exactly the two tabs added above, in that order: child 0 is read and child
        // 1 is unread.
        for (int i = 0; i < 2; i++) {
            LinearLayout wrapper = (LinearLayout) tabWidget.getChildAt(i);
            wrapper.setBackgroundResource(R.drawable.tab_indicator_ab_uc);
            TextView text = (TextView) wrapper.findViewById(android.R.id.title);
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            text.setTextSize(18);
            text.setTextColor(Color.BLACK);
            text.setTypeface(null, Typeface.NORMAL);
            text.setSingleLine();
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 0, 0, 20);
        }
    }

    private void updateRead() {
        TabWidget tabWidget = mTabHost.getTabWidget();
        if (tabWidget != null) {
            LinearLayout wrapper = (LinearLayout) tabWidget.getChildAt(0);
            if (wrapper != null) {
                TextView text = (TextView) wrapper.findViewById(android.R.id.title);
                text.setText(getString(R.string.chat_title_msg_read_with_count_2, readList.size()));
            }
        }
    }

    private void updateUnread() {
        TabWidget tabWidget = mTabHost.getTabWidget();
        if (tabWidget != null) {
            LinearLayout wrapper = (LinearLayout) tabWidget.getChildAt(1);
            if (wrapper != null) {
                TextView text = (TextView) wrapper.findViewById(android.R.id.title);
                if (text != null) {
                    text.setText(getString(R.string.chat_title_msg_unread_with_count_2, unreadList.size()));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        // Only an event whose string data equals this screen's packet id triggers a reload. It
        // passes false so that handling a server answer never schedules another request.
        if (message.getTag() == 8508) {
            if (!message.noStringData() && message.getStringData().equals(mPacketId)) {
                loadData(false);
                notifyReload();
            }
        }
    }

    private void initialGlobalView() {
        TitleBarController titleBarController = getTitleBarController();
        titleBarController.reset();
        titleBarController.enableNaviBackGroup(v -> back());
        titleBarController.enableMainTitle(R.string.chat_fun_show_read_unread_title);
        getSearchBarController().showSearch(false);
    }

    private void back() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Rebuilds both lists from scratch on each call. Passing true may also schedule a server fetch
     * of reader times, which later comes back through onMessage.
     */
    private void loadData(boolean requestUpdate) {
        // The lock is held for the whole rebuild, so the lists are never seen half cleared.
        synchronized (this) {
            readList.clear();
            unreadList.clear();

            // The list starts as every room participant, or just the peer in a one-to-one chat.
            // Each reader found below is removed, and whoever is left is unread.
            List<String> jidsWithJid = new ArrayList<>();
            boolean isRoom = JidUtil.isChatConfJid(mChatRoomId);
            if (isRoom) {
                jidsWithJid = UCDBChatRoom.findChatRoomParticipants(this, mChatRoomId);
            } else {
                jidsWithJid.add(mChatRoomId);
            }

            //用來做快取
            List<String> cacheJids = new ArrayList<>();
            List<Long> empIds = new ArrayList<>();
            List<LiteContact> cacheContactsWithName =
                    UCDBChatRoom.findChatRoomParticipantsWithoutNumber(this,
                            mChatRoomId, cacheJids, empIds);

            long loginUserId = PreferencesUtil.getUserId(this);
            String loginUserJid = PreferencesUtil.getUserJid(this);

            Message msg = UCDBMessage.findMsgByPacketId(this, mPacketId);

            //API 14 以後使用已讀紀錄的時間資料，之前則使用訊息中的已讀清單。
            if (ApiVersion.isApi14Later(this)) {
                List<MsgReaderTime> readerTimeList =
                        UCDBReaderLog.getMsgReaderTimeList(this, mPacketId, false);
                if (readerTimeList != null && !readerTimeList.isEmpty()) {
                    for (int i = 0; i < readerTimeList.size(); i++) {
                        MsgReaderTime readerTime = readerTimeList.get(i);
                        try {
                            LiteContact contact = getContactFromCacheFirst(readerTime.getReaderEmpId(), cacheContactsWithName, empIds);
                            if (contact != null) {
                                // The reader's jid is removed even when the reader is the login
                                // user, so the user never appears as unread.
                                jidsWithJid.remove(contact.getJid());
                                if (readerTime.getReaderEmpId() != loginUserId) {
                                    ContactReadTime contactReadTime = new ContactReadTime();
                                    contactReadTime.setContact(contact);
                                    contactReadTime.setReaderEmpId(readerTime.getReaderEmpId());
                                    contactReadTime.setReadTimestamp(readerTime.getReaderTimestamp());
                                    readList.add(contactReadTime);
                                }
                            } else {
                                if (readerTime.getReaderEmpId() != loginUserId) {
                                    contact = UCDBContact.getContactByEmpId(this, readerTime.getReaderEmpId());
                                    ContactReadTime contactReadTime = new ContactReadTime();
                                    contactReadTime.setContact(contact);
                                    contactReadTime.setReaderEmpId(readerTime.getReaderEmpId());
                                    contactReadTime.setReadTimestamp(readerTime.getReaderTimestamp());
                                    readList.add(contactReadTime);
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            } else {
                if (msg != null) {
                    if (msg.getReaderList() != null) {
                        // The reader list is comma-separated emp ids. For example, "12,,34" yields
                        // 12 and 34, and the empty entry is skipped.
                        String[] readerEmpIds = msg.getReaderList().split(",");
                        for (String readerEmpIdStr : readerEmpIds) {
                            if (StringUtils.isBlank(readerEmpIdStr)) {
                                continue;
                            }

                            long readerEmpId = Long.parseLong(readerEmpIdStr);
                            LiteContact contact = getContactFromCacheFirst(readerEmpId, cacheContactsWithName, empIds);
                            if (contact != null) {
                                jidsWithJid.remove(contact.getJid());
                                if (readerEmpId != loginUserId) {
                                    ContactReadTime contactReadTime = new ContactReadTime();
                                    contactReadTime.setContact(contact);
                                    contactReadTime.setReaderEmpId(contact.getId());
                                    readList.add(contactReadTime);
                                }
                            } else {
                                if (readerEmpId != loginUserId) {
                                    contact = UCDBContact.getContactByEmpId(this, readerEmpId);
                                    ContactReadTime contactReadTime = new ContactReadTime();
                                    contactReadTime.setContact(contact);
                                    contactReadTime.setReaderEmpId(readerEmpId);
                                    readList.add(contactReadTime);
                                }
                            }
                        }
                    }
                }
            }

            // Blank jids, the login user, and jids that resolve to no contact are all left out of
            // the unread list.
            for (int i = 0; i < jidsWithJid.size(); i++) {
                String jid = jidsWithJid.get(i);
                if (StringUtils.isBlank(jid)) {
                    continue;
                }

                try {
                    if (!loginUserJid.equalsIgnoreCase(jid)) {
                        LiteContact contact = getContactFromCacheFirst(jid, cacheContactsWithName, cacheJids);
                        if (contact != null) {
                            unreadList.add(contact);
                        }
                    }
                } catch (Throwable e) {
                }

            }

            updateRead();
            updateUnread();
            if (requestUpdate) {
                // The server is only asked for reader times when someone still counts as unread.
                // The 500 ms delay comes before the request.
                if (ApiVersion.isApi14Later(this) && !unreadList.isEmpty()) {
                    getWebAgent().schedule(() -> WebAgent.getInstance(MsgReadUnreadInformationActivity
                            .this).getReaderTime(mPacketId), 500L);
                }
            }
        }
    }

    private void notifyReload() {
        // Pending tab transactions are flushed so that findFragmentByTag can see fragments already
        // added. A fragment that is still missing gets one retry after 50 ms, and is then skipped.
        getSupportFragmentManager().executePendingTransactions();
        MsgReadFragment msgReadFragment = (MsgReadFragment) getSupportFragmentManager().findFragmentByTag("UC_MSG_READ");
        if (msgReadFragment != null) {
            msgReadFragment.loadData();
        } else {
            mHandler.postDelayed(() -> {
                MsgReadFragment msgReadFragment1 = (MsgReadFragment) getSupportFragmentManager()
                        .findFragmentByTag("UC_MSG_READ");
                if (msgReadFragment1 != null) {
                    msgReadFragment1.loadData();
                }
            }, 50);
        }

        MsgUnreadFragment msgUnreadFragment =
                (MsgUnreadFragment) getSupportFragmentManager().findFragmentByTag
                        ("UC_MSG_UNREAD");
        if (msgUnreadFragment != null) {
            msgUnreadFragment.loadData();
        } else {
            mHandler.postDelayed(() -> {
                MsgUnreadFragment msgUnreadFragment1 =
                        (MsgUnreadFragment) getSupportFragmentManager().findFragmentByTag("UC_MSG_UNREAD");
                if (msgUnreadFragment1 != null) {
                    msgUnreadFragment1.loadData();
                }
            }, 50);
        }
    }

    /**
     * This looks the contact up in the room cache by emp id first. The size check stops an index
     * from the id list from reaching past the contact list. Ids not found in the cache fall back
     * to ContactManager.
     */
    private LiteContact getContactFromCacheFirst(Long empId, List<LiteContact> pCacheContactsWithName, List<Long> pEmpIds) {
        int size = pCacheContactsWithName.size();
        LiteContact contact = null;
        int index = pEmpIds.indexOf(empId);
        if (index >= 0 && index < size) {
            contact = pCacheContactsWithName.get(index);
        }

        //聊天室裡找不到時改由 ContactManager 取得
        if (contact == null) {
            contact = ContactManager.getContact(this, empId);
        }

        return contact;
    }

    /**
     * The same cache-first lookup, keyed by jid and using the parallel jid list.
     */
    private LiteContact getContactFromCacheFirst(String pJid, List<LiteContact> pCacheContactsWithName, List<String> pCacheJids) {
        int size = pCacheContactsWithName.size();
        LiteContact contact = null;
        int index = pCacheJids.indexOf(pJid);
        if (index >= 0 && index < size) {
            contact = pCacheContactsWithName.get(index);
        }

        //聊天室裡找不到時改由 ContactManager 取得
        if (contact == null) {
            contact = ContactManager.getContact(this, pJid);
        }

        return contact;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the live list, which loadData clears and refills.
     */
    public List<ContactReadTime> getReadList() {
        return readList;
    }

    public List<LiteContact> getUnreadList() {
        return unreadList;
    }
}
