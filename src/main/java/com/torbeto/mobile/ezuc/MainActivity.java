/*
 * Keeps the chosen tab in mCurrentTab, which decides both which fragment fills the main frame and
 * which tab label is blue. A fresh start or a new intent picks the tab from the intent and builds
 * a new fragment for it. A recreated activity only reads the saved tab back and recolors the
 * labels, because the framework restores the old fragment itself. Tab clicks, back presses and
 * keypad keys are passed on to whatever fragment the frames currently hold, after a type check.
 */
package com.torbeto.mobile.ezuc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torbeto.mobile.ezuc.addressbook.FragmentAddressBook;
import com.torbeto.mobile.ezuc.addressbook.FragmentCompanyAddressBook;
import com.torbeto.mobile.ezuc.addressbook.FragmentPersonalAddressBook;
import com.torbeto.mobile.ezuc.bulletin.FragmentBulletin;
import com.torbeto.mobile.ezuc.contacthistory.FragmentContactHistory;
import com.torbeto.mobile.ezuc.personal.FragmentPersonal;

/**
 * The main screen: a tab bar over MainActivity_MainFrame with the recent conversations (tab "0"),
 * the address book ("1"), the bulletins ("2") and "more" ("3"); the extra "tab" picks one. A call intent (tel:) or the
 * main-page action opens the conversations, whose keypad takes the number, and "findContactByMail"
 * opens the address book, which shows that contact's card. Tapping the open tab again scrolls it
 * to the top.
 */
public class MainActivity extends UCBaseActivity {
    /**
     * Tab ids are strings so that they can travel unchanged in the "tab" extra and in the saved
     * state.
     */
    private static final String TAB_UCLIST = "0";
    private static final String TAB_ADDRESS_BOOK = "1";
    private static final String TAB_BULLETIN = "2";
    private static final String TAB_MORE = "3";

    /**
     * Set in initialView before any click can arrive, and afterwards only by switchTab.
     */
    private String mCurrentTab;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        findViewById(R.id.btn_uc_list).setOnClickListener(v -> onTabClicked(TAB_UCLIST));
        findViewById(R.id.btn_address_book).setOnClickListener(v -> onTabClicked(TAB_ADDRESS_BOOK));
        findViewById(R.id.btn_bulletin).setOnClickListener(v -> onTabClicked(TAB_BULLETIN));
        findViewById(R.id.btn_setting).setOnClickListener(v -> onTabClicked(TAB_MORE));
        // After recreation the fragment manager has already put the old fragment back, so building
        // another one here would replace it needlessly.
        if (savedInstanceState == null) {
            switchTab(getTabOfIntent(getIntent()));
        }
        else {
            // Falls back to the conversations when no tab was saved.
            mCurrentTab = savedInstanceState.getString("tab", TAB_UCLIST);
            updateTabViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mCurrentTab);
        super.onSaveInstanceState(outState);
    }

    /** The new intent's tab is opened anew, so its fragment reads the intent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the first intent, and the fragment
        // built by switchTab would read stale extras.
        setIntent(intent);
        switchTab(getTabOfIntent(intent));
    }

    /** Back first closes an open contact card of the address book. */
    @Override
    public void onBackPressed() {
        // When that frame is empty, or neither address book fragment has a card to close
        // (dismiss() returns false), back goes on to the default handling.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.AddressBook_frames);
        if (page instanceof FragmentCompanyAddressBook && ((FragmentCompanyAddressBook) page).dismiss()) {
            return;
        }
        if (page instanceof FragmentPersonalAddressBook && ((FragmentPersonalAddressBook) page).dismiss()) {
            return;
        }
        super.onBackPressed();
    }

    /** The conversations' keypad (include_keypad) sends its keys to its host activity. */
    public void onClickKeypadNumberButton(View view) {
        // Keys are forwarded only while the conversations fragment is in the main frame; on any
        // other page they are dropped.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.MainActivity_MainFrame);
        if (page instanceof FragmentContactHistory) {
            ((FragmentContactHistory) page).onClickKeypadNumberButton(view);
        }
    }

    public void onClickKeypadBackspace(View view) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.MainActivity_MainFrame);
        if (page instanceof FragmentContactHistory) {
            ((FragmentContactHistory) page).onClickKeypadBackspace(view);
        }
    }

    private String getTabOfIntent(Intent intent) {
        // The order of checks sets precedence: a contact lookup beats a call intent, which beats
        // the "tab" extra. For example, ACTION_CALL with tab "2" still opens "0".
        if ("findContactByMail".equals(intent.getStringExtra("action"))) {
            return TAB_ADDRESS_BOOK;
        }
        if (Intent.ACTION_CALL.equals(intent.getAction())) {
            return TAB_UCLIST;
        }
        String tab = intent.getStringExtra("tab");
        // A missing or unknown value, such as null or "7", falls back to the conversations.
        return TAB_ADDRESS_BOOK.equals(tab) || TAB_BULLETIN.equals(tab) || TAB_MORE.equals(tab) ? tab : TAB_UCLIST;
    }

    private void onTabClicked(String tab) {
        if (!tab.equals(mCurrentTab)) {
            switchTab(tab);
            return;
        }
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.MainActivity_MainFrame);
        // FragmentPersonal has no branch here, so tapping "more" again does nothing.
        if (page instanceof FragmentContactHistory) {
            ((FragmentContactHistory) page).scrollToTop();
        }
        else if (page instanceof FragmentAddressBook) {
            ((FragmentAddressBook) page).scrollToTop();
        }
        else if (page instanceof FragmentBulletin) {
            ((FragmentBulletin) page).scrollToTop();
        }
    }

    private void switchTab(String tab) {
        // Each switch builds a new fragment, so the previous page's fragment is replaced, not
        // reused.
        mCurrentTab = tab;
        Fragment page;
        if (TAB_ADDRESS_BOOK.equals(tab)) {
            page = new FragmentAddressBook();
        }
        else if (TAB_BULLETIN.equals(tab)) {
            page = new FragmentBulletin();
        }
        else if (TAB_MORE.equals(tab)) {
            page = new FragmentPersonal();
        }
        else {
            page = new FragmentContactHistory();
        }
        // Allowing state loss lets onNewIntent switch tabs even after onSaveInstanceState; the
        // cost is that such a switch may be missing from the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.MainActivity_MainFrame, page).commitAllowingStateLoss();
        updateTabViews();
    }

    private void updateTabViews() {
        markTab(R.id.btn_uc_list, TAB_UCLIST);
        markTab(R.id.btn_address_book, TAB_ADDRESS_BOOK);
        markTab(R.id.btn_bulletin, TAB_BULLETIN);
        markTab(R.id.btn_setting, TAB_MORE);
    }

    private void markTab(int viewId, String tab) {
        TextView view = findViewById(viewId);
        // The open tab's label is blue and all the others are gray.
        view.setTextColor(ContextCompat.getColor(this, tab.equals(mCurrentTab) ? R.color.DodgerBlue : R.color.DimGray));
    }
}
