/*
 * Feeds fax rows to a list view and keeps the delete-mode marks on the faxes it holds. Batches
 * arrive through setData, and getView draws each row through updateItem, while deleteFaxDoc and
 * updateFaxDoc change single entries in place. mDeleteCount counts the marked faxes: a full reload
 * and cancelDelete reset it, removing a marked fax lowers it, and any other change comes from the
 * caller through setDeleteCount.
 */
package com.torbeto.mobile.ezuc.fax;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.view.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the fax list, highest id first: number (bold while a received fax is unread), direction
 * and status, time, and in delete mode the check mark. The list's type changes no row.
 */
public class FaxDocAdapter extends BaseAdapter {
    private final int mLayoutId;
    private final List<FaxDoc> mList = new ArrayList<>();
    private boolean mDeleteMode;
    private int mDeleteCount;

    public FaxDocAdapter(int layoutId, int type) {
        mLayoutId = layoutId;
    }

    /** Mode 1 replaces the list, 2 puts newer faxes on top and 3 adds older ones below. */
    public void setData(int mode, List<FaxDoc> list) {
        if (mode == 1) {
            mList.clear();
            mDeleteCount = 0;
        }
        if (list != null) {
            // Mode 2 inserts at index 0 and every other mode appends. With ids [9, 8, 7] loaded,
            // mode 2 with [12, 11, 10] gives [12, 11, 10, 9, 8, 7], and mode 3 with [6, 5] then
            // adds 6 and 5 at the end. A null list only redraws, or empties the view in mode 1.
            mList.addAll(mode == 2 ? 0 : mList.size(), list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FaxDoc getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound field by field in updateItem, so nothing from the fax it
        // showed before stays visible.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        updateItem(view, mList.get(position));
        return view;
    }

    public void updateItem(View view, FaxDoc faxDoc) {
        Context context = view.getContext();
        CheckBox check = view.findViewById(R.id.markDeletedCheck);
        check.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);
        // The mark is set even while the box is hidden, so turning delete mode on shows each fax's
        // real mark.
        check.setChecked(faxDoc.isMarkDeleted());

        TextView number = view.findViewById(R.id.faxNumber);
        number.setText(faxDoc.getPhoneNumber());
        number.setTypeface(null, faxDoc.getDirection() == 0 && !faxDoc.isReadFlag() ? Typeface.BOLD : Typeface.NORMAL);

        TextView status = view.findViewById(R.id.faxStatus);
        status.setText(faxDoc.getDirection() == 0 ? context.getString(R.string.fax_status_received)
                : context.getResources().getStringArray(R.array.fax_status_sent)[faxDoc.getStatus()]);

        TextView time = view.findViewById(R.id.faxTime);
        time.setText(DateTimeUtil.getTimeStr(context, faxDoc.getCreateTime(), true));
    }

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
    }

    public int getDeleteCount() {
        return mDeleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        mDeleteCount = deleteCount;
    }

    public void cancelDelete() {
        for (FaxDoc faxDoc : mList) {
            faxDoc.setMarkDeleted(false);
        }
        mDeleteCount = 0;
    }

    public List<FaxDoc> getDelteList() {
        List<FaxDoc> list = new ArrayList<>();
        for (FaxDoc faxDoc : mList) {
            if (faxDoc.isMarkDeleted()) {
                list.add(faxDoc);
            }
        }
        return list;
    }

    public void deleteFaxDoc(long faxDocId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId() == faxDocId) {
                // remove returns the removed fax, and its mark decides whether the count drops; an
                // id that is not loaded leaves both the list and the count as they are.
                if (mList.remove(i).isMarkDeleted()) {
                    mDeleteCount--;
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Rereads the faxes of these ids from the database; a row keeps its check mark. */
    public void updateFaxDoc(Context context, String[] ids) {
        for (String id : ids) {
            FaxDoc faxDoc = UCDBFaxDoc.getFaxDoc(context, Long.parseLong(id));
            // A fax that getFaxDoc no longer returns is skipped and its row stays. The fresh copy
            // takes over the old row's mark, so the selection and mDeleteCount still agree.
            for (int i = 0; faxDoc != null && i < mList.size(); i++) {
                if (mList.get(i).getId() == faxDoc.getId()) {
                    faxDoc.setMarkDeleted(mList.get(i).isMarkDeleted());
                    mList.set(i, faxDoc);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
