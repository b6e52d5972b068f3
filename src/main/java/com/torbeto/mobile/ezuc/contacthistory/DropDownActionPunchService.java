package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Intent;

import com.torbeto.mobile.ezuc.util.DropDownAction;

/**
 * "Punch in / out", offered with the punch licence: opens the punch screen (PunchActivity).
 */
public class DropDownActionPunchService extends DropDownAction {
    private final FragmentContactHistory mFragment;

    public DropDownActionPunchService(FragmentContactHistory fragment, String name, int icon) {
        super(name, icon);
        mFragment = fragment;
    }

    @Override
    public void execute() {
        mFragment.startActivity(new Intent(mFragment.getActivity(), PunchActivity.class));
    }
}
