package com.torbeto.mobile.ezuc.adapter;

import android.widget.BaseExpandableListAdapter;

import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the address book lists: the groups of an AddressBookData shown in an ExpandableListView.
 * Subclasses draw the rows and may save each group's expanded state while saving is enabled; the
 * screens turn saving off while they collapse and expand groups themselves.
 */
public abstract class BaseGroupListAdapter<T> extends BaseExpandableListAdapter {
    private List<AddressBookGroup<T>> mGroupList = new ArrayList<>();
    private boolean mShowGroup = true;
    private boolean mEnableExpandSave = false;

    /** A null list empties the adapter. */
    public void setContent(List<AddressBookGroup<T>> groupList) {
        mGroupList = groupList != null ? groupList : new ArrayList<>();
    }

    public List<AddressBookGroup<T>> getGroupList() {
        return mGroupList;
    }

    public void setShowGroup(boolean showGroup) {
        mShowGroup = showGroup;
    }

    /** True when the group headers are hidden, as for a search result. */
    public boolean isHideGroup() {
        return !mShowGroup;
    }

    /** Whether the A-Z index bar fits this list: only lists grouped by initial. */
    public boolean enableIndexBar() {
        return false;
    }

    public boolean isEnableExapndSave() {
        return mEnableExpandSave;
    }

    public void setEnableExapndSave(boolean enableExpandSave) {
        mEnableExpandSave = enableExpandSave;
    }

    /** Drops the content when the screen goes away. */
    public void destroy() {
        mGroupList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList.get(groupPosition).getDataList().size();
    }

    @Override
    public AddressBookGroup<T> getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getDataList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
