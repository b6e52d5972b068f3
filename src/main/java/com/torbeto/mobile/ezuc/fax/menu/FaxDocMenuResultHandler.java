package com.torbeto.mobile.ezuc.fax.menu;

import android.content.Intent;

/** A fax menu item that starts an activity and takes its result. */
public interface FaxDocMenuResultHandler {
    void onActivityResult(int resultCode, Intent data);
}
