/*
 * Shows conference rooms in a ListView from four inputs handed to setContent: the rooms, the chat
 * room ids the user has joined, contacts by id, and member counts by chat room id. getView
 * combines them per row: the icon and count from the count map, the joined mark from the join set,
 * and chairman names looked up by id. setContent does not notify the list, so the caller must.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The conference room list: each room's name with its dial number and member count, a mark when
 * the user is a member, and its chairmen (else its manager). The name is kept within the width
 * measured for it, so the mark after it stays in view.
 */
public class ConferenceAdapter extends BaseAdapter {
    /**
     * Starts empty so getView works before setContent. setContent then keeps the caller's
     * collections as given.
     */
    private List<LiteConferenceRoom> mList = new ArrayList<>();
    private Set<String> mJoinSet = new HashSet<>();
    private Map<Long, LiteContact> mChairmanMap = new HashMap<>();
    private Map<String, Integer> mCountMap = new HashMap<>();
    /**
     * Zero or less means no width limit is applied to the name.
     */
    private int mMaxWidth;

    public void setContent(List<LiteConferenceRoom> list, Set<String> joinSet, Map<Long, LiteContact> chairmanMap,
            Map<String, Integer> countMap) {
        mList = list;
        mJoinSet = joinSet;
        mChairmanMap = chairmanMap;
        mCountMap = countMap;
    }

    /** The width of the name column, in pixels. */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LiteConferenceRoom getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        View v = convertView != null ? convertView
                : LayoutInflater.from(ctx).inflate(R.layout.adapter_item_conference_list, parent, false);
        LiteConferenceRoom room = getItem(position);
        // A room missing from the count map counts as idle: it gets the idle icon and no count
        // after its name.
        Integer count = mCountMap.get(room.getChatRoomId());

        ((ImageView) v.findViewById(R.id.imgIcon)).setImageResource(count != null ? R.drawable.conference_using : R.drawable.conference_idle);
        TextView name = v.findViewById(R.id.txtSummary2);
        // For example, room "Sales" with number 301 becomes "Sales (" plus the meetme prefix plus
        // "301)".
        String title = room.getName() + " (" + OutboundPrefixManager.getMeetmePrefix(ctx) + room.getRoomNo() + ")";
        name.setText(count != null ? ctx.getString(R.string.common_item_with_count, title, count) : title);
        View joined = v.findViewById(R.id.imgCheck);
        joined.setVisibility(mJoinSet.contains(room.getChatRoomId()) ? View.VISIBLE : View.GONE);
        if (mMaxWidth > 0) {
            // Leaves room for the check mark by subtracting its layout width, for example 600 - 48
            // = 552 pixels. This is done even when the mark is hidden.
            name.setMaxWidth(mMaxWidth - joined.getLayoutParams().width);
        }

        // The LinkedHashSet keeps the chairmen's order and drops duplicate ids.
        Set<Long> chairmanIds = new LinkedHashSet<>();
        if (room.getChairmanIds() != null) {
            chairmanIds.addAll(room.getChairmanIds());
        }
        // The manager is shown only when the room lists no chairmen.
        if (chairmanIds.isEmpty() && room.getManagerId() != null) {
            chairmanIds.add(room.getManagerId());
        }
        List<String> names = new ArrayList<>();
        for (Long id : chairmanIds) {
            LiteContact contact = mChairmanMap.get(id);
            // Ids with no contact in the map are skipped; if none are found, the chairman line is
            // hidden.
            if (contact != null) {
                names.add(ContactManager.getContactFullName(contact));
            }
        }
        TextView chairman = v.findViewById(R.id.txtSummary);
        chairman.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        // The text is set even when hidden, with names joined by ", ".
        chairman.setText(ctx.getString(R.string.history_conf_chairman, StringUtils.join(names, ", ")));
        return v;
    }
}
