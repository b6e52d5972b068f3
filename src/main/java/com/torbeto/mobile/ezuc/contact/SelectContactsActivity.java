/*
 * Builds a contact picker on top of the searchable address book base. initial reads the intent
 * extras into fields and sets up the PickerAdapter and the title bar. The base class then loads
 * rows through getRefreshAsyncTask or refreshDataListNoDelayInternal, and dataLoadFinish hands the
 * loaded groups and maps to the adapter. onChildClick either toggles an id in the adapter's
 * selected list or, for a single pick, ends the screen through finishWithPick, sometimes after a
 * voice or video choice. onClick and the phone-state subscriber end the screen with a "result"
 * code instead of a pick, and mCallTypeDialog is shared by the dialog callback and onDestroy.
 */
package com.torbeto.mobile.ezuc.contact;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.adapter.PickerAdapter;
import com.torbeto.mobile.ezuc.addressbook.AddressBookData;
import com.torbeto.mobile.ezuc.addressbook.BaseSearchableAddressBook;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Device;
import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.phone.PhoneActivity;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The contact picker (AppUtils.showContactsPicker). Extras: "type" the PickerMode name, "jid" the
 * current chat or call party, "phoneMode" a pick for the call screen and "selectType" the purpose
 * that decides who is left out (see SelectContactDataTask). A call pick, or a participant, is a
 * single tap; otherwise any number is ticked and confirmed. The result carries "jidList" (jids,
 * or the ids of own contacts, phone contacts and devices), "type" and, for a call, "video";
 * "result" 1 tells the call screen that its call ended meanwhile, "result" 2 that the keypad was chosen.
 */
public class SelectContactsActivity extends BaseSearchableAddressBook<Object> {

    public enum PickerMode {
        UCPlusList,
        UCPlusListEmpOnly,
        ConferenceRoom,
        Favoirte,
        ChatRoomParticipantList,
        MyDevicePhoneList,
        MyChatRoom,
        MyContact,
        Empolyee,
        Department,
        PhoneAddressBook
    }

    public enum SelectionMode {
        None,
        Single,
        Multiple
    }

    /**
     * Holds the rows and the ticked ids; it is also handed to SelectContactDataTask on each load.
     */
    private PickerAdapter mAdapter;
    /**
     * Decides which load task runs, which collapse preferences apply and whether a video call may
     * be offered.
     */
    private PickerMode mMode;
    private boolean mPhoneMode;
    /**
     * The "selectType" extra, 0 when absent; it is passed to SelectContactDataTask unchanged.
     */
    private int mPurpose;
    private String mChatId;
    /**
     * The voice or video choice while it is showing, null otherwise.
     */
    private Dialog mCallTypeDialog;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_select_contacts;
    }

    @Override
    public BaseGroupListAdapter<Object> initial(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The "type" extra must be an exact PickerMode name, because valueOf throws on an unknown
        // name and on null.
        mMode = PickerMode.valueOf(intent.getStringExtra("type"));
        mPhoneMode = intent.getBooleanExtra("phoneMode", false);
        mPurpose = intent.getIntExtra("selectType", 0);
        mChatId = intent.getStringExtra("jid");
        // For example, a participant pick outside the call screen is still a single tap, because
        // the mode alone makes it Single.
        boolean single = mPhoneMode || mMode == PickerMode.ChatRoomParticipantList;
        mAdapter = new PickerAdapter(this, single ? SelectionMode.Single : SelectionMode.Multiple, mMode);
        // The employees are sorted as the company address book last was.
        int sort = PreferencesUtil.getEmpBookMenuSelection(this);
        // The stored menu choice maps 1 to Department and 2 to PhoneStatus; any other value, 0
        // included, sorts alphabetically.
        mAdapter.setSortMode(sort == 1 ? PickerAdapter.SortMode.Department
                : sort == 2 ? PickerAdapter.SortMode.PhoneStatus : PickerAdapter.SortMode.Alphabet);

        TitleBarController titleBar = getTitleBarController();
        titleBar.reset();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(R.string.chat_contact_selection);
        // Only the multiple pick gets an OK button; a single pick for a chat gets no action button
        // at all.
        if (!single) {
            titleBar.enableActionBtn(R.string.common_btn_ok, this);
        }
        else if (mPhoneMode) {
            // For the call screen's blind transfer: the keypad instead of a pick
            titleBar.enableActionBtn(R.string.picker_btn_keypad, this);
        }
        getSearchBarController().showSearch(true);
        getSearchBarController().setSearchListener(this);

        // Asked here; the list reloads when the screen resumes after the answer.
        if (mMode == PickerMode.PhoneAddressBook) {
            // The permission check runs only for the phone's own address book.
            checkContactsPermission();
        }
        return mAdapter;
    }

    @Override
    protected void onDestroy() {
        if (mCallTypeDialog != null) {
            mCallTypeDialog.dismiss();
            mCallTypeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void getRefreshAsyncTask(TaskRunner taskRunner, BaseGroupListAdapter<Object> adapter) {
        // The search text filters whichever task runs, so the list follows the search bar.
        String key = getIndexController().getSearchText();
        if (mMode == PickerMode.PhoneAddressBook) {
            // The phone's address book has its own loader; every other mode goes through
            // SelectContactDataTask with the purpose, chat id and mode.
            taskRunner.executeAsync(new ImportContactDataTask(this, key), this::onLoadFinished);
        }
        else {
            taskRunner.executeAsync(new SelectContactDataTask(this, key, mAdapter, mPurpose, mChatId, null, mMode),
                    this::onLoadFinished);
        }
    }

    @Override
    protected void refreshDataListNoDelayInternal(BaseGroupListAdapter<Object> adapter) {
        String key = getIndexController().getSearchText();
        // Makes the same choice as getRefreshAsyncTask, but runs the task's call directly on the
        // calling thread.
        onLoadFinished(mMode == PickerMode.PhoneAddressBook ? new ImportContactDataTask(this, key).call()
                : new SelectContactDataTask(this, key, mAdapter, mPurpose, mChatId, null, mMode).call());
    }

    @Override
    public void dataLoadFinish(BaseGroupListAdapter<Object> adapter, AddressBookData<Object> data) {
        // The groups and the flag are always replaced, but each map only when the load produced
        // one, so a load without a map keeps the adapter's earlier map.
        mAdapter.setContent(data.getGroupList());
        mAdapter.setShowGroup(data.isShowGroup());
        if (data.getContactsMap() != null) {
            mAdapter.setContactsMap(data.getContactsMap());
        }
        if (data.getParticipantJidMap() != null) {
            mAdapter.setParticipantJidMap(data.getParticipantJidMap());
        }
        if (data.getChairmanContactMap() != null) {
            mAdapter.setChairmanContactMap(data.getChairmanContactMap());
        }
    }

    @Override
    public boolean isGroupCollapsed(String key) {
        // Employees read the collapse state of whichever company book view matches the current
        // sort mode, so the picker folds the same groups as that view.
        if (mMode == PickerMode.Empolyee) {
            if (mAdapter.isEqualSortMode(PickerAdapter.SortMode.Department)) {
                return PreferencesUtil.isOrgAddressBookGroupCollapsed(this, key);
            }
            if (mAdapter.isEqualSortMode(PickerAdapter.SortMode.PhoneStatus)) {
                return PreferencesUtil.isStatusAddressBookGroupCollapsed(this, key);
            }
            return PreferencesUtil.isCompanyAddressBookGroupCollapsed(this, key);
        }
        if (mMode == PickerMode.PhoneAddressBook) {
            return PreferencesUtil.isPhoneAddressBookGroupCollapsed(this, key);
        }
        if (mMode == PickerMode.MyContact) {
            return PreferencesUtil.isMyAddressBookGroupCollapsed(this, key);
        }
        // The other modes show one group without a header, always open.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String pickId = getPickId(mAdapter.getChild(groupPosition, childPosition));
        // Rows of an unknown type are left unhandled, so the click is not consumed.
        if (pickId == null) {
            return false;
        }
        if (mAdapter.getSelectionMode() == SelectionMode.Multiple) {
            // remove returns true when the id was ticked, so one tap unticks it and the next tap
            // adds it back.
            if (!mAdapter.getSelectedList().remove(pickId)) {
                mAdapter.getSelectedList().add(pickId);
            }
            mAdapter.notifyDataSetChanged();
            return true;
        }
        // In single mode the tapped row is marked, and then the screen closes with that one id.
        mAdapter.setSelectedId(pickId);
        mAdapter.notifyDataSetChanged();
        ArrayList<String> jidList = new ArrayList<>(Arrays.asList(pickId));
        // A call to a person may be a video call, when the licence allows it.
        if (mPhoneMode && mMode != PickerMode.MyDevicePhoneList && PreferencesUtil.hasVideoCallLicense(this)) {
            mCallTypeDialog = DialogUtil.createSimpleListViewDialog(this, getString(R.string.common_title_selection),
                    Arrays.asList(getString(R.string.call_btn_dial), getString(R.string.call_btn_dial_video)),
                    (list, view, position, rowId) -> {
                        mCallTypeDialog.dismiss();
                        mCallTypeDialog = null;
                        finishWithPick(jidList, position == 1);
                    });
        }
        else {
            // Without a video licence, or outside a call pick, the pick returns at once as a voice
            // call.
            finishWithPick(jidList, false);
        }
        return true;
    }

    /** The id a row is picked by, as the callers read it back. */
    private static String getPickId(Object item) {
        // The first matching type wins. Own contacts and phone contacts give their numeric id as
        // text, and the other types give a jid, a room id or a device id.
        if (item instanceof LiteMyContact) {
            return String.valueOf(((LiteMyContact) item).getId());
        }
        if (item instanceof MobilePhoneContact) {
            return String.valueOf(((MobilePhoneContact) item).getContactId());
        }
        if (item instanceof LiteContact) {
            return ((LiteContact) item).getJid();
        }
        if (item instanceof ChatRoomInfo) {
            return ((ChatRoomInfo) item).getChatRoomId();
        }
        if (item instanceof LiteConferenceRoom) {
            return ((LiteConferenceRoom) item).getChatRoomId();
        }
        if (item instanceof Device) {
            return ((Device) item).getDeviceId();
        }
        return null;
    }

    private void finishWithPick(ArrayList<String> jidList, boolean video) {
        // "video" is always present in the result and is false for every pick that is not a video
        // call.
        Intent result = new Intent();
        result.putStringArrayListExtra("jidList", jidList);
        result.putExtra("type", mMode.name());
        result.putExtra("video", video);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The title bar's OK confirms the ticked rows; for the call screen its keypad button returns "result" 2. */
    @Override
    public void onClick(View v) {
        // On the call screen the action button is the keypad, so it returns "result" 2 whatever is
        // selected.
        if (v.getId() == R.id.actionBtn && mPhoneMode) {
            Intent result = new Intent();
            result.putExtra("result", 2);
            setResult(RESULT_OK, result);
            finish();
        }
        else if (v.getId() == R.id.actionBtn && !mAdapter.getSelectedList().isEmpty()) {
            // A tap with nothing ticked does nothing. The ticked ids are copied into a new list
            // for the result.
            finishWithPick(new ArrayList<>(mAdapter.getSelectedList()), false);
        }
    }

    /** While picking for the call screen, the end of its call closes the picker. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhoneStateChangedEvent event) {
        if (!mPhoneMode) {
            // Outside the call screen, phone events are ignored.
            return;
        }
        CallLine line = getPhoneAgent().getCurrentCallLine();
        ComponentName caller = getCallingActivity();
        // All three must hold: the event's line is the current call line, that line is idle, and
        // the picker was started for a result by PhoneActivity. getCallingActivity is null
        // otherwise.
        if (line.getLineId() == event.getLine() && line.getState() == CallState.IDLE
                && caller != null && caller.getClassName().equals(PhoneActivity.class.getName())) {
            Intent result = new Intent();
            result.putExtra("result", 1);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * The picker takes no action on scrolling or on a change of scroll state.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
