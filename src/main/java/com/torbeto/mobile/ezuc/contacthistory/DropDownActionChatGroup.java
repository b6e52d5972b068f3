package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.DropDownAction;

/**
 * "Start a chat": picks employees (the user left out, no locations); the fragment's launcher opens
 * a chat with one of them or creates a room for several.
 */
public class DropDownActionChatGroup extends DropDownAction {
    private final FragmentContactHistory mFragment;
    private final ActivityResultLauncher<Intent> mLauncher;

    public DropDownActionChatGroup(FragmentContactHistory fragment, String name, int icon, ActivityResultLauncher<Intent> launcher) {
        super(name, icon);
        mFragment = fragment;
        mLauncher = launcher;
    }

    @Override
    public void execute() {
        AppUtils.showContactsPicker(mFragment, null, SelectContactsActivity.PickerMode.Empolyee.name(), false, 1, mLauncher);
    }
}
