package com.torbeto.mobile.ezuc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The options of a picker dialog (DialogUtil.createSimpleListViewDialog), one row of layoutId each,
 * its text in @android:id/text1. The pickers of a call (kind 0) and of a forward (kind 1) show
 * their options alike.
 */
public class PickerDialogListAdapter extends BaseAdapter {
    private final int mLayoutId;
    private ArrayList<String> mContent = new ArrayList<>();

    public PickerDialogListAdapter(int layoutId, int kind) {
        mLayoutId = layoutId;
    }

    public void setContent(ArrayList<String> content) {
        mContent = content;
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public String getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : View.inflate(parent.getContext(), mLayoutId, null);
        ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position));
        return v;
    }
}
