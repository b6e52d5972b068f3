package com.torbeto.mobile.ezuc.manager;

import android.app.Activity;

import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.event.CallBlockedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on EventBus by a call screen that waits for the outbound filter: when the server says
 * the call is blocked, the call is hung up and the screen closes. The screen unregisters it.
 */
public class DialBlockedInfoReceiver {
    private final Activity mAct;

    public DialBlockedInfoReceiver(Activity act) {
        mAct = act;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CallBlockedEvent event) {
        PhoneAgent.getInstance(mAct).hangupCall();
        mAct.finish();
    }
}
