/*
 * Renders grouped contacts for an expandable list. Headers show the group name with its child
 * count, and child rows show a contact's icon, display name and colored phone status. The current
 * Mode picks the header icon and the preference list that records expanded group ids. Expand and
 * collapse events add or remove the group id there, but only when the base class enables saving.
 * setMode only changes the field, so the caller has to rebuild or redraw the list to see the new
 * mode.
 */
package com.torbeto.mobile.ezuc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;

/**
 * The company address book: employees and locations grouped by initial, department or phone
 * status (Mode). Each mode saves its groups' expanded state in its own preference list.
 */
public class CompanyAddressBookAdapter extends BaseGroupListAdapter<Object> {

    public enum Mode {
        Alphabet,
        Department,
        PhoneStatus
    }

    private final Context mCtx;
    /**
     * Alphabet also stands for the fallback: any mode other than Department or PhoneStatus saves
     * to the company expand list.
     */
    private Mode mMode = Mode.Alphabet;

    public CompanyAddressBookAdapter(Context context) {
        mCtx = context;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : View.inflate(parent.getContext(), R.layout.adapter_item_list_header, null);
        TextView title = v.findViewById(R.id.txtTitle);
        AddressBookGroup<Object> group = getGroup(groupPosition);
        int count = getChildrenCount(groupPosition);
        // Clears any icon first, because a recycled header may have been drawn in Department mode;
        // without this an icon would stay on headers of other modes.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Hidden or empty groups keep their view but lose the title, so the header takes no room.
        if (isHideGroup() || count == 0) {
            title.setVisibility(View.GONE);
            return v;
        }
        if (mMode == Mode.Department) {
            // A group whose id is "location" (in any case) gets the public phone icon; every other
            // department group gets the department icon.
            title.setCompoundDrawablesWithIntrinsicBounds("location".equalsIgnoreCase(group.getId())
                    ? R.drawable.company_publicphone : R.drawable.company_department, 0, 0, 0);
        }
        // For example, name "Sales" and 5 children are formatted by common_item_with_count.
        title.setText(mCtx.getString(R.string.common_item_with_count, group.getDispName(), count));
        title.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View v = convertView != null ? convertView
                : View.inflate(parent.getContext(), R.layout.adapter_item_contact_list, null);
        // The first child of a group gets an edge-to-edge top divider and later children an inset
        // one; only the last child shows a bottom divider.
        v.findViewById(R.id.divider_view_top).setBackgroundResource(childPosition == 0
                ? R.drawable.divider_with_no_padding : R.drawable.divider_with_padding);
        v.findViewById(R.id.divider_view_bottom).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        // This list has no selection, so the tick box of the shared row layout is always hidden.
        v.findViewById(R.id.imageCheckbox).setVisibility(View.GONE);
        // Children must be LiteContact even though the adapter's type is Object, because the cast
        // would throw otherwise.
        LiteContact contact = (LiteContact) getChild(groupPosition, childPosition);
        ImageView image = v.findViewById(R.id.imgIcon);
        ViewUtils.setContactIcon(mCtx, contact, image);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(ContactManager.getContactDispName(mCtx, contact));
        ViewUtils.setColoredPhoneStatusTextView(contact, mCtx, v.findViewById(R.id.txtStatus));
        return v;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // The group id is the key in the expand list that the current mode picks; nothing is
        // written when saving is off.
        if (isEnableExapndSave()) {
            String id = getGroup(groupPosition).getId();
            if (mMode == Mode.Department) {
                PreferencesUtil.removeFromOrgAddressBookExpandList(mCtx, id);
            }
            else if (mMode == Mode.PhoneStatus) {
                PreferencesUtil.removeFromStatusAddressBookExpandList(mCtx, id);
            }
            else {
                PreferencesUtil.removeFromCompanyAddressBookExpandList(mCtx, id);
            }
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (isEnableExapndSave()) {
            // Mirrors onGroupCollapsed: the same mode picks which list receives the id.
            String id = getGroup(groupPosition).getId();
            if (mMode == Mode.Department) {
                PreferencesUtil.addToOrgAddressBookExpandList(mCtx, id);
            }
            else if (mMode == Mode.PhoneStatus) {
                PreferencesUtil.addToStatusAddressBookExpandList(mCtx, id);
            }
            else {
                PreferencesUtil.addToCompanyAddressBookExpandList(mCtx, id);
            }
        }
    }
}
