package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Brings the local data up to date after a login: asks for everything changed since the last
 * sync (each reply stores its data and its cursor), then starts the chat history sync: its first
 * step when the old history was never imported, else the page after the newest stored event.
 * A first sync (WebAgent.isSyncData) posts 8100, so the end of the import (8102) is announced.
 */
public class GetDataTask extends BaseTask {

    public GetDataTask(Context ctx) {
        super(ctx);
    }

    @Override
    void runTask() {
        // controllers a logout stopped come back with the next login; the checks run once logged in
        PhotoTaskController.getInstance(mCtx);
        PhotoEmpCheckController.getInstance(mCtx).wake();
        PhotoContactCheckController.getInstance(mCtx).wake();
        ChatMsgQueueController.getInstance(mCtx);
        FetchEmpTaskController.getInstance(mCtx).wake();

        if (WebAgent.isSyncData) {
            EventBus.getDefault().post(new EventBusMessage(8100));
        }
        WebAgent webAgent = WebAgent.getInstance(mCtx);
        webAgent.getAllDepartmentList();
        webAgent.getEmployeeList();
        webAgent.getLocationList();
        webAgent.getDeletedJidList();
        webAgent.getGroupList();
        webAgent.getMyContactList();
        webAgent.getMeetMeList();
        webAgent.getApiUserList();
        webAgent.getCustomerInfoList();
        if (PreferencesUtil.isBulletinApiEnabled(mCtx)) {
            webAgent.getPublishBulletinList();
        }
        if (PreferencesUtil.isFaxEnabled(mCtx)) {
            webAgent.getFaxDocList();
        }
        if (PreferencesUtil.isPunchEnabled(mCtx)) {
            webAgent.getPunchRecordsList();
        }
        webAgent.getVoiceAndRecordMessageList();
        webAgent.getDisableChatRoomNoticeList();
        webAgent.getVoiceConfig();
        webAgent.getDeviceInfo();
        webAgent.queryPhoneEmpStatusList();
        webAgent.queryPhoneLocStatusList();

        if (!PreferencesUtil.isSyncOldChatEventDone(mCtx)) {
            webAgent.getChatEventBeginTime();
        }
        else {
            GetOldChatHistoryPageEventIdTask.requestPage(mCtx, false);
        }
    }
}
