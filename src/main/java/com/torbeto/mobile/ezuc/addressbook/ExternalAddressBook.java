/*
 * Shows the user's external contacts as a grouped, searchable expandable list and lets them add,
 * import or delete contacts. Data is loaded by ExternalAddressBookDataTask, either inline or
 * through a TaskRunner, and dataLoadFinish fills the adapter, switches the empty-state views and
 * rebuilds itemList. Deletion has two paths: a long press on one contact, or a multi-select delete
 * mode entered from the add menu. Both paths share deleteIds, selectList and deleteMode, and
 * doDelete picks the single or batch path by whether selectList is null. Event bus messages on the
 * main thread trigger reloads.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.action.ShowImportContactAction;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.adapter.ExternalAddressBookAdapter;
import com.torbeto.mobile.ezuc.contact.ContactInfoActivity;
import com.torbeto.mobile.ezuc.db.UCDBGroup;
import com.torbeto.mobile.ezuc.event.ChatMsgChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.DropDownUtils;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExternalAddressBook extends BaseSearchableAddressBook<LiteMyContact> implements AdapterView.OnItemClickListener {
    private ExternalAddressBookAdapter mAdapter;

    private Dialog mDeleteMenuDialog;

    private Dialog mDelConfirmDialog;

    /**
     * Id of the contact picked by the last long press; showDeleteMenu copies it into deleteIds.
     */
    private long contactDeleteId = 0;

    private Dialog mDialog;

    private DropDownUtils mDropDownMenu;

    private View mAddContactBtn;

    /**
     * Ids checked in delete mode, shared by reference with the adapter so toggles here show up
     * after notifyDataSetChanged; null outside delete mode and while a single long-press delete is
     * pending.
     */
    private List<Long> selectList;

    /**
     * Every contact id currently loaded, flattened across groups by dataLoadFinish; select-all
     * copies it and changeDeleteCount compares sizes against it.
     */
    private List<Long> itemList;

    private boolean deleteMode = false;

    private ViewGroup mToolbarDelete;

    private Button mBtnCancel;

    private Button mBtnDelete;

    private TextView mNoDataView;

    private RelativeLayout mNoDataViewLayout;

    /**
     * Positions of the entries in the add-contact drop-down, matched against the clicked position
     * in onItemClick.
     */
    private static class DropDown {
        static final int INDEX_ADDCONTACT = 0;
        static final int INDEX_ADDCONTACT_IMPORT = 1;
        static final int INDEX_DELETE_CONTACTS = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarDelete = findViewById(R.id.toolbar_delete);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The title bar button has two roles: outside delete mode it opens the add menu, and
        // inside it toggles select-all according to selectAllFlag.
        switch (v.getId()) {
            case R.id.addBtn:
            case R.id.actionBtn:
                if (!deleteMode) {
                    // The drop-down reports clicks back to onItemClick, since this activity is
                    // passed as its item listener.
                    mDropDownMenu = new DropDownUtils(this, mAddContactBtn, getResources().getStringArray(R.array.addcontact_menu), this, false);
                    mDropDownMenu.show();
                } else {
                    // selectAllFlag is true while not every item is checked, so this press selects
                    // all; otherwise it clears the selection.
                    if (selectAllFlag) {
                        selectList.clear();
                        selectList.addAll(itemList);
                    } else {
                        selectList.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                    changeDeleteCount(selectList.size());
                }
                break;

            case R.id.btn_delete:
                if (deleteMode) {
                    // Builds a comma-separated id string, e.g. a selection of 5, 9 and 12 gives
                    // "5,9,12"; an empty selection shows no dialog and deletes nothing.
                    deleteIds = "";
                    if (!selectList.isEmpty()) {
                        boolean isFirst = true;
                        for (Long id : selectList) {
                            if (!isFirst) {
                                deleteIds += ",";
                            }
                            deleteIds += id.toString();
                            isFirst = false;
                        }
                        showDeleteConfirmDialog();
                    }
                }
                break;

            case R.id.btn_cancel:
                if (deleteMode) {
                    // Leaving delete mode puts the add button back and hides the toolbar;
                    // selectList is left as is, and entering delete mode again replaces it with a
                    // new list.
                    mAddContactBtn = getTitleBarController().switchFromActionBtnToAddContactBtn(this);
                    deleteMode = false;
                    mAdapter.setEnableSelection(deleteMode);
                    mAdapter.notifyDataSetChanged();
                    mToolbarDelete.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Comma-separated ids for the pending delete, consumed by doDelete and reset to null
     * afterwards.
     */
    private String deleteIds = null;

    /**
     * When true, the next title bar press selects every item; when false, it deselects all. Set by
     * changeDeleteCount.
     */
    private boolean selectAllFlag = false;

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // In delete mode a child click toggles that contact's selection; otherwise it opens the
        // contact's detail view.
        ExternalAddressBookAdapter adapter = (ExternalAddressBookAdapter) parent.getExpandableListAdapter();
        LiteMyContact child = adapter.getChild(groupPosition, childPosition);
        if (child != null) {
            if (deleteMode) {
                Long itemId = child.getId();
                if (selectList.contains(itemId)) {
                    // itemId is a Long, so this calls remove(Object) and removes the id value, not
                    // the element at an index.
                    selectList.remove(itemId);
                } else {
                    selectList.add(itemId);
                }
                mAdapter.notifyDataSetChanged();
                changeDeleteCount(selectList.size());
            } else {
                AppUtils.startViewContact(this, child.getId());
            }
        }
        // Returning false leaves the click unconsumed by this handler.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Any drop-down item click closes the menu first.
        if (mDropDownMenu != null) {
            mDropDownMenu.dismiss();
        }

        Log.i(getClass().getSimpleName(), R.id.listview + "");
        Log.i(getClass().getSimpleName(), "onItemClick:" + parent.getId() + " p" + position);

        // Only clicks from a view with the listview id are handled, and their position selects the
        // DropDown action.
        if (parent.getId() == R.id.listview) {
            if (position == DropDown.INDEX_ADDCONTACT) {
                Intent intent = new Intent(this, ContactInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (DropDown.INDEX_ADDCONTACT_IMPORT == position) {
                // 選到：Import contacts
                setPermissionAction(new ShowImportContactAction(this));
                checkContactsPermission();
            } else if (DropDown.INDEX_DELETE_CONTACTS == position) {
                //刪除聯絡人
                deleteMode = true;
                // A fresh list is handed to the adapter so it starts with nothing checked; the
                // count label starts at 0.
                selectList = new ArrayList<Long>();
                mAdapter.setSelectList(selectList);
                mAdapter.setEnableSelection(deleteMode);
                mAdapter.notifyDataSetChanged();
                mToolbarDelete.setVisibility(View.VISIBLE);
                changeDeleteCount(0);
            }
        }
    }

    /**
     * Updates the delete button count and the select-all label. This relies on selectList and
     * itemList both being non-null, so a load must have finished first. Example: with 3 loaded
     * contacts and 3 selected, the button reads deselect all and selectAllFlag becomes false; with
     * 2 selected, it reads select all.
     */
    private void changeDeleteCount(int count) {
        mBtnDelete.setText(getString(R.string.abook_btn_delete_with_count, count));
        TitleBarController titleBarController = getTitleBarController();
        if(selectList.size() == itemList.size()) {
            selectAllFlag = false;
            titleBarController.switchFromAddContactToActionBtn(R.string.abook_btn_deselect_all,
                    ExternalAddressBook.this);
        } else {
            selectAllFlag = true;
            titleBarController.switchFromAddContactToActionBtn(R.string.abook_btn_select_all,
                    ExternalAddressBook.this);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_external_address_book;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage msg) {
        // Each tag reloads the list. Tag 8007 also replaces any dialog still open with one showing
        // the message's text, if the message has any.
        switch (msg.getTag()) {
            case 8007: {
                refreshDataList();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (!msg.noStringData()) {
                    mDialog = DialogUtil.showSimpleDialog(this, msg.getStringData());
                    // The OK button dismisses the dialog and clears mDialog, so the next message
                    // does not dismiss a stale reference.
                    DialogUtil.setButton(mDialog, null, null, getString(R.string.common_btn_ok), v -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    });
                }
                break;
            }
            case 8008: {
                Log.d(getClass().getSimpleName(), " onReceive EXTERNALCONTACT_LIST_CHANGED_ACTION");
                refreshDataList();
                break;
            }
            case 8009: {
                refreshDataList();
                break;
            }
        }
    }

    @Override
    public BaseGroupListAdapter<LiteMyContact> initial(Bundle savedState) {
        mAdapter = new ExternalAddressBookAdapter(this);

        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataViewLayout = findViewById(R.id.no_data_view_layout);

        initialGlobalView();

        // Long press offers deleting a single contact. Only child rows react and consume the
        // event; group headers return false.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ExpandableListView listView = getListView();
                final long packedPos = listView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(id);
                // only child items are long-clickable
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                    int childPos = ExpandableListView.getPackedPositionChild(packedPos);

                    // set menu
                    ExternalAddressBookAdapter adapter = (ExternalAddressBookAdapter) getAdapter();
                    LiteMyContact contact = adapter.getChild(groupPos, childPos);
                    if (contact != null) {
                        Log.i(getClass().getSimpleName(), "contact:" + contact.getName() + " id:" + contact.getId());
                        // Remembered here because the menu callback runs later and needs the
                        // chosen id.
                        contactDeleteId = contact.getId();
                        showDeleteMenu();
                    }
                    return true;
                }

                return false;
            }
        });

        return mAdapter;
    }

    @Override
    protected void refreshDataListNoDelayInternal(BaseGroupListAdapter<LiteMyContact> adapter) {
        // Runs the load on the calling thread with the current search text and passes the result
        // straight to onLoadFinished.
        final String q = getIndexController().getSearchText();
        AddressBookData<LiteMyContact> data = new ExternalAddressBookDataTask(this, q).call();
        onLoadFinished(data);
    }

    @Override
    protected void getRefreshAsyncTask(TaskRunner taskRunner, BaseGroupListAdapter<LiteMyContact> adapter) {
        final String q = getIndexController().getSearchText();
        // Same query as the inline path, but the task runs through the TaskRunner and
        // onLoadFinished receives the result as its callback.
        taskRunner.executeAsync(new ExternalAddressBookDataTask(this, q), this::onLoadFinished);
    }

    @Override
    public void dataLoadFinish(BaseGroupListAdapter<LiteMyContact> adapter, AddressBookData<LiteMyContact> data) {
        adapter.setContent(data.getGroupList());
        adapter.setShowGroup(data.isShowGroup());
        // bHas becomes true as soon as any group has at least one contact. Empty groups alone
        // still count as no data.
        boolean bHas = false;
        if(data.getGroupList() != null) {
            for(AddressBookGroup<LiteMyContact> group : data.getGroupList()) {
                if(!group.getDataList().isEmpty()) {
                    bHas = true;
                    break;
                }
            }
        }
        if(bHas) {
            mNoDataViewLayout.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
        } else {
            mNoDataViewLayout.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.VISIBLE);
            // The empty-state text depends on whether a search is active: a blank search text
            // means there are no contacts at all, otherwise there are no search matches.
            if(StringUtils.isBlank(getIndexController().getSearchText())) {
                mNoDataView.setText(R.string.common_no_item_all);
            } else {
                mNoDataView.setText(R.string.common_no_item_search);
            }
        }
        // Rebuilt on every load so select-all and the count comparison match the rows now shown; a
        // null group list leaves it empty.
        itemList = new ArrayList<Long>();
        if(data.getGroupList() != null) {
            for(AddressBookGroup<LiteMyContact> group : data.getGroupList()) {
                for(LiteMyContact c : group.getDataList()) {
                    itemList.add(c.getId());
                }
            }
        }
    }

    private void initialGlobalView() {
        TitleBarController titleBarController = getTitleBarController();
        titleBarController.reset();
        // The back control closes this activity.
        titleBarController.enableNaviBackGroup(v -> finish());
        titleBarController.enableMainTitle(R.string.abook_mycontact_list);
        // The returned button is kept as the anchor for the add drop-down.
        mAddContactBtn = titleBarController.enableAddBtn(this, false);

        getSearchBarController().showSearch(true);

        getSearchBarController().setSearchListener(this);
    }

    private void showDeleteMenu() {
        List<String> menuItems = new ArrayList<>(3);
        menuItems.add(getString(R.string.common_btn_delete));

        mDeleteMenuDialog = DialogUtil.createSimpleListViewDialog(this,
                getString(R.string.common_title_selection),
                menuItems,
                (parent, view, position, id) -> {
                    // show confirm

                    if (mDeleteMenuDialog != null) {
                        mDeleteMenuDialog.dismiss();
                        mDeleteMenuDialog = null;
                    }

                    // A single long-press delete: selectList is stashed and set to null so
                    // doDelete takes its single-id path.
                    deleteIds = String.valueOf(contactDeleteId);
                    final List<Long> keptList = selectList;
                    selectList = null;

                    showDeleteConfirmDialog();
                    // If the confirmation is cancelled while still in delete mode, the earlier
                    // selection is put back.
                    mDelConfirmDialog.setOnCancelListener(d -> {
                        if (deleteMode && selectList == null) {
                            selectList = keptList;
                        }
                    });
                });
    }

    private void showDeleteConfirmDialog() {
        mDelConfirmDialog = DialogUtil.showSimpleDialog(this,
                getString(R.string.common_delete_confirm));

        // Both buttons close the dialog through noShowDeleteConfirmDialog. OK runs doDelete first,
        // while deleteIds and selectList still hold the pending delete.
        DialogUtil.setButton(null, mDelConfirmDialog,
                getString(R.string.common_btn_cancel),
                v -> noShowDeleteConfirmDialog(),
                getString(R.string.common_btn_ok),
                v -> {
                    doDelete();
                    noShowDeleteConfirmDialog();
                });
    }

    private void noShowDeleteConfirmDialog() {
        if (mDelConfirmDialog != null) {
            // cancel() is used rather than dismiss() so the cancel listener set in showDeleteMenu
            // runs.
            mDelConfirmDialog.cancel();
            mDelConfirmDialog = null;
        }
    }

    private void doDelete() {
        // Before deleting, each affected id is removed from favorites when it is present there.
        // With selectList null, deleteIds holds a single id; otherwise each selected id is checked
        // on its own.
        if(selectList == null) {
            if(ContactManager.isInMyFavorite(this, deleteIds, UCDBGroup.MEMBER_EXTERNAL_CONTACT)) {
                getWebAgent().removeFavorite(deleteIds, UCDBGroup.MEMBER_EXTERNAL_CONTACT);
            }
        } else {
            for(Long id : selectList) {
                String idStr = id.toString();
                if(ContactManager.isInMyFavorite(this, idStr, UCDBGroup.MEMBER_EXTERNAL_CONTACT)) {
                    getWebAgent().removeFavorite(idStr, UCDBGroup.MEMBER_EXTERNAL_CONTACT);
                }
            }
        }
        // One call deletes every id in deleteIds. All delete state is then reset, and other
        // screens are notified that contact history and chat data may have changed.
        getWebAgent().deleteExternalContact(deleteIds);
        mAddContactBtn = getTitleBarController().switchFromActionBtnToAddContactBtn(this);
        deleteIds = null;
        selectList = null;
        deleteMode = false;
        mAdapter.setEnableSelection(deleteMode);
        mAdapter.setSelectList(null);
        mToolbarDelete.setVisibility(View.GONE);
        EventBus.getDefault().post(new ContactHistoryChangedEvent());
        EventBus.getDefault().post(new ChatMsgChangedEvent());
    }

    @Override
    public boolean isGroupCollapsed(String key) {
        // Collapse state is read per group key from preferences.
        return PreferencesUtil.isMyAddressBookGroupCollapsed(this, key);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
