package com.torbeto.mobile.ezuc.contacthistory;

import com.torbeto.mobile.ezuc.util.DropDownAction;

/**
 * "Punch in / out", offered with the punch licence. It is to open the punch screen, which is not
 * written yet; until then it does nothing.
 */
public class DropDownActionPunchService extends DropDownAction {

    public DropDownActionPunchService(FragmentContactHistory fragment, String name, int icon) {
        super(name, icon);
    }

    @Override
    public void execute() {
    }
}
