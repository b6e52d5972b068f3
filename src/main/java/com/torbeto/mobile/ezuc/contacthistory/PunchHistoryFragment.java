/*
 * Lists the stored punch records in a ListView, with an icon, an in or out label and a formatted
 * time per row, and shows the no-data view when there are none. The list is filled from the
 * database when the view is made. It is refilled whenever one of the punch events arrives on the
 * EventBus, for as long as the view exists.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.PunchRecord;
import com.torbeto.mobile.ezuc.db.UCDBPunchRecord;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.DateFormat;
import java.util.Date;

/**
 * The "history" tab of PunchActivity: the stored punch records, newest first. It reloads when
 * records are fetched (9050), a punch is refused (9051) or stored (9052), or records are deleted
 * (9053).
 */
public class PunchHistoryFragment extends BaseFragment {
    private ArrayAdapter<PunchRecord> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_punch_history, container, false);
        // Rows are recycled through convertView, and each one is fully rebound, so no stale icon
        // or text carries over. A punchType other than 0 is shown as a punch out.
        mAdapter = new ArrayAdapter<PunchRecord>(requireContext(), R.layout.punch_history_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.punch_history_list_item, parent, false);
                }
                PunchRecord record = getItem(position);
                boolean in = record.getPunchType() == 0;
                ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageResource(in ? R.drawable.punch_in : R.drawable.punch_out);
                ((TextView) convertView.findViewById(R.id.txtTitle)).setText(in ? R.string.punch_btn_in : R.string.punch_btn_out);
                ((TextView) convertView.findViewById(R.id.txtTime)).setText(DateFormat
                        .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(record.getPunchTime())));
                return convertView;
            }
        };
        ListView list = view.findViewById(R.id.listView);
        list.setEmptyView(view.findViewById(R.id.no_data_view));
        list.setAdapter(mAdapter);
        // mAdapter must already exist here because loadData uses it, and the list is filled before
        // any event can arrive.
        loadData();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here, paired with the register in onCreateView, stops events from reaching
        // a fragment whose list is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter is only ever changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchEvent(EventBusMessage message) {
        switch (message.getTag()) {
            case 9050:
            case 9051:
            case 9052:
            case 9053:
                loadData();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Clears before adding, so a reload replaces the rows instead of appending duplicates; the
        // ArrayAdapter then refreshes the list by itself.
        mAdapter.clear();
        mAdapter.addAll(UCDBPunchRecord.fetchAll(requireContext()));
    }
}
