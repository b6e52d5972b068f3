package com.torbeto.mobile.ezuc.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.DateTimeUtil;

/**
 * The "read" tab of MsgReadUnreadInformationActivity: the readers of the message from the host's
 * read list, each with the time read when it is known.
 */
public class MsgReadFragment extends Fragment {
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read, container, false);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return getContact(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.msg_read_list_item, parent, false);
                }
                LiteContact contact = getContact(position);
                long readTime = getReadTime(position);
                ViewUtils.setContactIcon(requireContext(), contact, (ImageView) convertView.findViewById(R.id.imgIcon));
                ((TextView) convertView.findViewById(R.id.txtTitle)).setText(contact != null
                        ? ContactManager.getContactShortName(requireContext(), contact) : "");
                ((TextView) convertView.findViewById(R.id.txtTime)).setText(readTime > 0
                        ? DateTimeUtil.getTimeStr(requireContext(), readTime, true) : "");
                return convertView;
            }
        };
        ((ListView) view.findViewById(R.id.listView)).setAdapter(mAdapter);
        return view;
    }

    /** Shows the host's lists as they are now. */
    public void loadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected MsgReadUnreadInformationActivity getInfoActivity() {
        return (MsgReadUnreadInformationActivity) requireActivity();
    }

    protected int getItemCount() {
        return getInfoActivity().getReadList().size();
    }

    protected LiteContact getContact(int position) {
        return getInfoActivity().getReadList().get(position).getContact();
    }

    /** 0 when not known. */
    protected long getReadTime(int position) {
        return getInfoActivity().getReadList().get(position).getReadTimestamp();
    }
}
