/*
 * Renders LiteMyContact groups for an expandable list with an index bar. Headers show the group
 * name and child count. Child rows show the icon, the name, the company when it is not blank, and
 * an optional tick box. Selection is read afresh on every bind from the list given to
 * setSelectList. Expand and collapse events update the personal address book expand list when the
 * base class enables saving.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The user's own (external) contacts grouped by initial. In selection mode every row shows a tick
 * box, ticked when its id is in the shared select list.
 */
public class ExternalAddressBookAdapter extends BaseGroupListAdapter<LiteMyContact> {
    private final Context mCtx;
    /**
     * May be null, which counts as nothing selected.
     */
    private List<Long> mSelectList;
    /**
     * False by default, so tick boxes stay hidden until it is turned on.
     */
    private boolean mEnableSelection;

    public ExternalAddressBookAdapter(Context context) {
        mCtx = context;
    }

    /** The list is shared, not copied: the owner's changes show on the next redraw. */
    public void setSelectList(List<Long> selectList) {
        mSelectList = selectList;
    }

    public void setEnableSelection(boolean enableSelection) {
        mEnableSelection = enableSelection;
    }

    @Override
    public boolean enableIndexBar() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : View.inflate(parent.getContext(), R.layout.adapter_item_list_header, null);
        TextView title = v.findViewById(R.id.txtTitle);
        int count = getChildrenCount(groupPosition);
        // Both visibility and text are set on every call because header views are recycled; the
        // text is filled in even when hidden.
        title.setVisibility(isHideGroup() || count == 0 ? View.GONE : View.VISIBLE);
        title.setText(mCtx.getString(R.string.common_item_with_count, getGroup(groupPosition).getDispName(), count));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View v = convertView != null ? convertView
                : View.inflate(parent.getContext(), R.layout.adapter_item_contact_list, null);
        // The first child gets an edge-to-edge top divider and the others an inset one; only the
        // last child shows a bottom divider.
        v.findViewById(R.id.divider_view_top).setBackgroundResource(childPosition == 0
                ? R.drawable.divider_with_no_padding : R.drawable.divider_with_padding);
        v.findViewById(R.id.divider_view_bottom).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        LiteMyContact contact = getChild(groupPosition, childPosition);
        ViewUtils.setMyContactIcon(mCtx, contact, v.findViewById(R.id.imgIcon));
        ((TextView) v.findViewById(R.id.txtTitle)).setText(contact.getName());
        TextView company = v.findViewById(R.id.txtStatus);
        company.setText(contact.getCompany());
        // A blank company, for example "  ", hides the second line so the name sits alone.
        company.setVisibility(StringUtils.isBlank(contact.getCompany()) ? View.GONE : View.VISIBLE);
        ImageView checkbox = v.findViewById(R.id.imageCheckbox);
        checkbox.setVisibility(mEnableSelection ? View.VISIBLE : View.GONE);
        if (mEnableSelection) {
            // The id is searched in the shared list on every bind, which takes time in proportion
            // to the list's length.
            boolean selected = mSelectList != null && mSelectList.contains(contact.getId());
            // The image is only changed in selection mode; otherwise the box is hidden anyway.
            checkbox.setImageResource(selected ? R.drawable.selecton : R.drawable.selectoff);
        }
        return v;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Nothing is saved unless the base class enables saving; the group id is the stored key.
        if (isEnableExapndSave()) {
            PreferencesUtil.removeFromMyAddressBookExpandList(mCtx, getGroup(groupPosition).getId());
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (isEnableExapndSave()) {
            PreferencesUtil.addToMyAddressBookExpandList(mCtx, getGroup(groupPosition).getId());
        }
    }
}
