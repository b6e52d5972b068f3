package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.view.ExEditText;

/**
 * The A-Z index bar beside an address book grouped by initial: touching a letter shows it large in
 * the click view and scrolls the list to the first group at or after that letter ("#" is the group
 * of names that start with no letter). The bar shows only while enabled and no search text is set.
 */
public class IndexBarController implements View.OnTouchListener {
    private static final String INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private static final float MAX_TEXT_SP = 14f;

    private final Activity mActivity;
    private final LinearLayout mIndexBar;
    private final TextView mClickView;
    private final ExpandableListView mListView;
    private final ExpandableListAdapter mAdapter;
    private final ExEditText mInputSearch;
    private boolean mEnable = true;
    private String mSearchText = "";

    public IndexBarController(Activity activity, LinearLayout indexBar, TextView clickView,
            ExpandableListView listView, ExpandableListAdapter adapter, ExEditText inputSearch) {
        mActivity = activity;
        mIndexBar = indexBar;
        mClickView = clickView;
        mListView = listView;
        mAdapter = adapter;
        mInputSearch = inputSearch;
        for (int i = 0; i < INDEX.length(); i++) {
            TextView letter = new TextView(activity);
            letter.setText(String.valueOf(INDEX.charAt(i)));
            letter.setGravity(Gravity.CENTER);
            letter.setTextColor(Color.GRAY);
            indexBar.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        indexBar.setOnTouchListener(this);
        updateVisibility();
    }

    /** Fits the letters to the bar's height, at most MAX_TEXT_SP each. */
    public void updateListHeight(int height) {
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SP, mActivity.getResources().getDisplayMetrics());
        float size = Math.min(max, height * 0.7f / INDEX.length());
        for (int i = 0; i < mIndexBar.getChildCount(); i++) {
            ((TextView) mIndexBar.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String text) {
        mSearchText = text == null ? "" : text;
        updateVisibility();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void updateVisibility() {
        mIndexBar.setVisibility(mEnable && mSearchText.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mClickView.setVisibility(View.GONE);
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The keyboard would cover the list being scrolled.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputSearch.getWindowToken(), 0);
        }
        int index = (int) (event.getY() * INDEX.length() / Math.max(1, v.getHeight()));
        char letter = INDEX.charAt(Math.max(0, Math.min(INDEX.length() - 1, index)));
        mClickView.setText(String.valueOf(letter));
        mClickView.setVisibility(View.VISIBLE);
        int group = findGroup(letter);
        if (group >= 0) {
            mListView.setSelectedGroup(group);
        }
        return true;
    }

    /** The first group whose name starts at or after the letter; for "#", the first that starts with no letter. */
    private int findGroup(char letter) {
        for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
            String name = ((AddressBookGroup<?>) mAdapter.getGroup(i)).getDispName();
            char initial = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
            boolean isLetter = initial >= 'A' && initial <= 'Z';
            if (letter == '#' ? !isLetter : isLetter && initial >= letter) {
                return i;
            }
        }
        return -1;
    }
}
