package com.torbeto.mobile.ezuc.action;

import com.torbeto.mobile.ezuc.phone.PhoneIncomeActivity;

/** Answers the ringing call once the mic (and, for video, the camera) may be used. */
public class AnsweredPhoneAction implements PermissionAction {
    private final PhoneIncomeActivity mAct;
    private final boolean mVideo;

    public AnsweredPhoneAction(PhoneIncomeActivity act, boolean video) {
        mAct = act;
        mVideo = video;
    }

    @Override
    public void execute() {
        mAct.doAnswerAfterPermisisonCheck(mVideo);
    }

    @Override
    public void reject() {
        mAct.doAnswerAfterPermisisonCheckCancel();
    }
}
