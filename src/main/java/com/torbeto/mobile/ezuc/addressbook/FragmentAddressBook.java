/*
 * Hosts one of three address book tabs (enterprise, conference list, personal) in the
 * AddressBook_frames container, chosen with radio buttons from the host activity's title bar.
 * onCreateView resets the shared title, search and status bars, wires the tab buttons, then opens
 * the tab named in the activity intent, defaulting to enterprise. switchTab writes the chosen tab
 * back into that intent extra so a recreated view reopens the same tab. The current child fragment
 * is tracked so scrollToTop can forward to it and onDestroyView can remove it.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.conference.FragmentConferenceList;
import com.torbeto.mobile.ezuc.util.TitleBarController;

public class FragmentAddressBook extends BaseFragment implements View.OnClickListener {

    /**
     * Intent extra key that stores the last shown tab name on the host activity.
     */
    private static final String KEY_TABNAME = "addressBook_tabName";

    private static final String TAB_PERSONAL = "personal";
    private static final String TAB_CONFERENCE_LIST = "conference_list";
    private static final String TAB_ENTERPRISE = "enterprise";

    private RadioButton mPersonalBtn;
    private RadioButton mConferenceRoomBtn;
    private RadioButton mEnterpriseBtn;

    private Fragment currentFragment = null;

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // Local Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////

    private void initialGlobalView() {
        Log.i("FragmentAddressBook", "FragmentAddressBook initialGlobalView:");

        // Title and search bar setup only happens when the host is a UCBaseActivity, since those
        // controllers come from it.
        FragmentActivity fa = getActivity();
        if (fa instanceof UCBaseActivity) {
            UCBaseActivity ucActivity = (UCBaseActivity) fa;
            TitleBarController titleBarController = ucActivity.getTitleBarController();
            titleBarController.reset();
            titleBarController.enableContactListOptionGroup();
            // Each button's listener reacts only when its button becomes checked, so the button
            // being unchecked by the group does not switch tabs.
            mEnterpriseBtn = titleBarController.getEnterpriseBtn((buttonView, isChecked) -> {
                if (isChecked) {
                    switchTab(TAB_ENTERPRISE);
                }
            });
            mConferenceRoomBtn = titleBarController.getConferenceRoomBtn((buttonView, isChecked) -> {
                if (isChecked) {
                    switchTab(TAB_CONFERENCE_LIST);
                }
            });
            mPersonalBtn = titleBarController.getPersonalBtn((buttonView, isChecked) -> {
                if (isChecked) {
                    switchTab(TAB_PERSONAL);
                }
            });
            ucActivity.getSearchBarController().showSearch(true);
        }
    }

    private void clearGlobalView() {
        Log.i("FragmentAddressBook", "FragmentAddressBook clearGlobalView:");
        // Resets shared bars that an earlier screen may have configured, before this fragment sets
        // its own.
        FragmentActivity fa = getActivity();
        if (fa instanceof UCBaseActivity) {
            UCBaseActivity ucActivity = (UCBaseActivity) fa;
            ucActivity.getTitleBarController().reset();
            ucActivity.getSearchBarController().reset();
            ucActivity.getStatusBarController().reset();
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //
    // implements Fragment override methods
    //
    //////////////////////////////////////////////////////////////////////////////////////


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_address_book, container, false);

        // Clearing must come before initialGlobalView, because both reset the title bar and the
        // initial step would otherwise be undone.
        clearGlobalView();
        initialGlobalView();
        FragmentActivity fa = getActivity();
        String tabName = TAB_ENTERPRISE;
        // Without the extra, the enterprise tab is shown.
        if (fa.getIntent().hasExtra(KEY_TABNAME)) {
            tabName = fa.getIntent().getStringExtra(KEY_TABNAME);
        }
        switchTab(tabName);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The child was added through the activity's fragment manager, not a child manager, so it
        // is removed explicitly or it would stay in the container after this view is gone.
        if(currentFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);
            ft.commitAllowingStateLoss();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // implements OnClickListener override methods
    //
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //
    // UI Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////

    private void switchTab(String tabName) {

        // Storing the tab name in the intent is what lets onCreateView restore the same tab later.
        getActivity().getIntent().putExtra(KEY_TABNAME, tabName);
        // Unknown tab names match no branch, so nothing is shown and currentFragment is unchanged.
        if (TAB_ENTERPRISE.equals(tabName)) {
            mEnterpriseBtn.setChecked(true);
            switchFragment(new FragmentCompanyAddressBook());
            return;
        }

        if (TAB_CONFERENCE_LIST.equals(tabName)) {
            mConferenceRoomBtn.setChecked(true);
            switchFragment(new FragmentConferenceList());
            return;
        }

        if (TAB_PERSONAL.equals(tabName)) {
            mPersonalBtn.setChecked(true);
            switchFragment(new FragmentPersonalAddressBook());
            return;
        }
    }

    private void switchFragment(final Fragment fragment) {
        // Recorded before committing so scrollToTop and onDestroyView see the new fragment.
        currentFragment = fragment;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.AddressBook_frames, fragment);
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    public void scrollToTop() {
        // Forwards to whichever tab type is current; with no current fragment nothing happens.
        if(currentFragment instanceof FragmentCompanyAddressBook) {
            ((FragmentCompanyAddressBook)currentFragment).scrollToTop();
        } else if(currentFragment instanceof FragmentConferenceList) {
            ((FragmentConferenceList)currentFragment).scrollToTop();
        } else if(currentFragment instanceof FragmentPersonalAddressBook) {
            ((FragmentPersonalAddressBook)currentFragment).scrollToTop();
        }
    }
}
