/*
 * Records are loaded by a background TaskRunner task and handed to a callback that swaps them into
 * mRecords and refreshes the list. Every ContactHistoryChangedEvent starts a new full load. The
 * adapter, the click listener and getView all read mRecords by position, so the list position is
 * the index in it. Loading also changes state, because ChatRoomManager marks the rooms that hold
 * unread records.
 */
package com.torbeto.mobile.ezuc.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.inboundfilter.AddNumToInboundBlackListDialog;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.LastMsg;
import com.torbeto.mobile.ezuc.util.MsgUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The external (trunk) call records, newest first: the number, what the call was and when. Each
 * load marks them read. A tap opens the number's chat, where a record offers a call back; with the
 * permission, Block puts the number on the inbound black list.
 */
public class PhoneHistoryActivity extends UCBaseActivity {
    /**
     * The adapter's only data; refresh's callback replaces it as a whole.
     */
    private final List<Message> mRecords = new ArrayList<>();
    private RecordAdapter mAdapter;
    private View mNoData;
    /**
     * Created in initialView and stopped in onDestroy.
     */
    private TaskRunner mTaskRunner;

    @Override
    public int getViewLayoutId() {
        return R.layout.fragment_phone_history;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        TitleBarController titleBar = getTitleBarController();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(R.string.phone_history_label_external);
        mNoData = findViewById(R.id.no_data_view);
        mAdapter = new RecordAdapter();
        ListView list = findViewById(R.id.historyListView);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                AppUtils.startChat(this, mRecords.get(position).getChatRoomJid(), null));
        mTaskRunner = MyApplication.newTaskRunner();
        // First load; later loads come only from history change events.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runner is stopped so that loads still pending are dropped along with the screen.
        mTaskRunner.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ContactHistoryChangedEvent event) {
        // Each event reloads the whole list, so a burst of events starts one load per event.
        refresh();
    }

    private void refresh() {
        // Only the application context goes into the background lambda, so the Activity is not
        // held by it.
        Context ctx = getApplicationContext();
        mTaskRunner.executeAsync(() -> loadRecords(ctx), records -> {
            mRecords.clear();
            mRecords.addAll(records);
            mAdapter.notifyDataSetChanged();
            // An empty result shows the no-data view in place of the list.
            mNoData.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /** The records, after marking read the rooms of those still unread. */
    private static List<Message> loadRecords(Context ctx) {
        List<Message> records = UCDBMessage.findExternalCallMsgs(ctx);
        // A LinkedHashSet marks each room once. For example, three unread records in rooms A, A
        // and B give two calls, A and then B.
        Set<String> unreadRooms = new LinkedHashSet<>();
        for (Message record : records) {
            if (!record.isRead()) {
                unreadRooms.add(record.getChatRoomJid());
            }
        }
        for (String room : unreadRooms) {
            ChatRoomManager.markRoomMsgAsRead(ctx, room);
        }
        return records;
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Message getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position; records have no stable id here.
            return position;
        }

        /** A record's room is "site_@@_number"; the number is masked when outbound numbers are. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhoneHistoryActivity act = PhoneHistoryActivity.this;
            // A recycled row is rebound in full below, including the click listener.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(act).inflate(R.layout.phone_history_list_item, parent, false);
            Message record = getItem(position);
            // substringAfter returns "" when the separator is missing; for example "abc_@@_12345"
            // gives "12345".
            String number = StringUtils.substringAfter(record.getChatRoomJid(), "_@@_");
            // Read for every row, so a change to the setting shows at the next bind.
            boolean fuzzy = PreferencesUtil.isFuzzyOutboundNumber(act);
            ((TextView) v.findViewById(R.id.callNumber)).setText(fuzzy ? getWebAgent().fuzzyNum(number) : number);
            // The same fuzzy flag masks the number inside the summary; a null summary clears the
            // status text.
            LastMsg summary = MsgUtil.getLastMsgUtil(act, record, Collections.emptyMap(), false, fuzzy);
            ((TextView) v.findViewById(R.id.callStatus)).setText(summary != null ? summary.getDispContent() : null);
            ((TextView) v.findViewById(R.id.callTime)).setText(DateTimeUtil.getTimeStr(act, record.getServerTime(), true));
            View block = v.findViewById(R.id.addToBlackListBtn);
            // The Block button is hidden unless this preference is true, which is also its default
            // when missing.
            block.setVisibility(PreferencesUtil.getBoolean(act, "PERMISSION_ADD_TO_INBOUND_BLACKLIST", false)
                    ? View.VISIBLE : View.GONE);
            // Set on every bind because rows are reused, so each button captures its own row's
            // number.
            block.setOnClickListener(view -> new AddNumToInboundBlackListDialog(act, number).show());
            return v;
        }
    }
}
