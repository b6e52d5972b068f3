/*
 * Both public constructors lead into the private one, which builds the adapter, list and focusable
 * popup. The action constructor fills mIcons only afterwards; this works because getView reads the
 * list only when rows are drawn. execute of the actions is not called here, so the listener must
 * map the position back to its action. Callers then use show, dismiss and isShow, and setFocusItem
 * moves the check mark.
 */
package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu that drops below its anchor view. Its list has the id R.id.listview, so a listener shared
 * with other lists can tell its clicks apart; the listener gets the item's position and closes the
 * menu itself. With showFocus, the focused item carries a check mark.
 */
public class DropDownUtils {
    private final PopupWindow mPopup;
    private final View mAnchor;
    private final ArrayAdapter<String> mAdapter;
    /**
     * One icon resource id per row, filled only by the action constructor; with the string
     * constructor it stays empty, so no row gets an icon.
     */
    private final List<Integer> mIcons = new ArrayList<>();
    private final boolean mShowFocus;
    /**
     * -1 matches no row, so no check mark shows until setFocusItem is called.
     */
    private int mFocusItem = -1;

    public DropDownUtils(Activity activity, View anchor, String[] items, AdapterView.OnItemClickListener listener,
            boolean showFocus) {
        this(activity, anchor, Arrays.asList(items), listener, showFocus);
    }

    public DropDownUtils(Activity activity, View anchor, List<DropDownAction> actions, AdapterView.OnItemClickListener listener) {
        this(activity, anchor, names(actions), listener, false);
        for (DropDownAction action : actions) {
            mIcons.add(action.getIcon());
        }
    }

    private DropDownUtils(Activity activity, View anchor, List<String> names, AdapterView.OnItemClickListener listener,
            boolean showFocus) {
        mAnchor = anchor;
        mShowFocus = showFocus;
        mAdapter = new ArrayAdapter<String>(activity, R.layout.adapter_item_dropdown, R.id.txtTitle, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ImageView icon = v.findViewById(R.id.imgIcon);
                // For example, icons [R.drawable.x, 0] give row 0 an icon and hide it on row 1; 0
                // means no icon.
                int iconId = position < mIcons.size() ? mIcons.get(position) : 0;
                icon.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
                if (iconId != 0) {
                    icon.setImageResource(iconId);
                }
                // Action menus pass showFocus false, so they never show a check mark.
                v.findViewById(R.id.imgCheck).setVisibility(mShowFocus && position == mFocusItem ? View.VISIBLE : View.GONE);
                return v;
            }
        };
        View content = LayoutInflater.from(activity).inflate(R.layout.dropdown_menu, null);
        ListView list = content.findViewById(R.id.listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(listener);
        // The width is fixed by the dimension and the height wraps the rows; true makes the popup
        // focusable, so it takes the Back key and closes on it.
        mPopup = new PopupWindow(content, activity.getResources().getDimensionPixelSize(R.dimen.history_dropdown_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the menu close it.
        mPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mPopup.setElevation(8);
    }

    private static List<String> names(List<DropDownAction> actions) {
        List<String> list = new ArrayList<>();
        for (DropDownAction action : actions) {
            list.add(action.getName());
        }
        return list;
    }

    public void show() {
        // The popup's top-left corner goes at the anchor's bottom-left.
        mPopup.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public boolean isShow() {
        return mPopup.isShowing();
    }

    public void setFocusItem(int position) {
        mFocusItem = position;
        // The list redraws its visible rows, so the mark moves even while the menu is open.
        mAdapter.notifyDataSetChanged();
    }
}
