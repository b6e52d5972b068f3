/*
 * Shows the device's phone contacts as a grouped, alphabetically sorted list with photos and a
 * search bar, and opens the system contact entry when a row is tapped. Contacts are loaded by
 * ImportContactDataTask using the current search text. getRefreshAsyncTask runs it through a
 * TaskRunner, while refreshDataListNoDelayInternal runs it on the calling thread, and both hand
 * the result to the inherited onLoadFinished. dataLoadFinish fills the adapter, shows or hides an
 * empty-state message and, when the result reports that nothing was loaded, raises a warning
 * dialog. That dialog's OK button is routed back through onClick, which dismisses it.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.adapter.PickerAdapter;
import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;
import com.torbeto.mobile.ezuc.contact.ImportContactDataTask;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DialogUtil;

import org.apache.commons.lang3.StringUtils;

public class PhoneAddressBookActivity<T> extends BaseSearchableAddressBook<Object>{

    /**
     * Created once in initial and reused on later calls, so the list keeps one adapter instance
     * with its photo and sort settings.
     */
    private PickerAdapter myAdapter = null;

    /**
     * The warning dialog currently shown, or null when none is open; closePermissionDialog
     * dismisses it and resets it to null.
     */
    private Dialog mPermissionWarningDialog;

    private TextView mNoDataView;

    private RelativeLayout mNoDataViewLayout;

    /**
     * Tag values put on dialog buttons so onClick can tell which dialog a shared positive-button
     * id belongs to.
     */
    private static class Tag {
        static final String PERMISSION_WARNING = "permissionWarning";
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_phone_address_book;
    }

    @Override
    public BaseGroupListAdapter<Object> initial(Bundle savedInstanceState) {

        if (myAdapter == null) {
            myAdapter = new PickerAdapter(this, SelectContactsActivity.SelectionMode.None, SelectContactsActivity.PickerMode.PhoneAddressBook);
            myAdapter.setShowPhoto(true);
            myAdapter.setSortMode(PickerAdapter.SortMode.Alphabet);
        }

        // Looked up on every initial call; dataLoadFinish relies on these being set before any
        // load result arrives.
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataViewLayout = findViewById(R.id.no_data_view_layout);
        initialGlobalView(R.string.abook_phone_address_book);

        return myAdapter;
    }

    private void initialGlobalView(int resId) {

        TitleBarController mTitleBar = getTitleBarController();
        mTitleBar.reset();
        // The back control in the title bar simply finishes the activity.
        mTitleBar.enableNaviBackGroup(v -> finish());
        mTitleBar.enableMainTitle(resId);

        this.getSearchBarController().showSearch(true);
        // Search input is delivered to this activity, which acts as the search listener.
        this.getSearchBarController().setSearchListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        Object tag = v.getTag();

        // Only the positive button tagged PERMISSION_WARNING is handled; every other click is
        // ignored.
        switch (id) {
            case R.id.positivebtn:
                if (Tag.PERMISSION_WARNING.equals(tag)) {
                    closePermissionDialog();
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Log.i(getClass().getSimpleName(), "onChildClick");
        // Assumes the list's adapter is a PickerAdapter whose children are MobilePhoneContact
        // objects.
        MobilePhoneContact obj = (MobilePhoneContact)((PickerAdapter)parent.getExpandableListAdapter()).getChild(groupPosition, childPosition);
        Log.i(getClass().getSimpleName(), "onChildClick:"+obj.getName());
        // Opens the contact by its id; returning false reports the click as not consumed.
        AppUtils.startPhoneAddressBook(this, obj.getContactId());
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void getRefreshAsyncTask(TaskRunner taskRunner, BaseGroupListAdapter<Object> baseGroupListAdapter) {
        String filter = getIndexController().getSearchText();
        // A null result from the task is ignored, so the list keeps its previous content.
        taskRunner.executeAsync(new ImportContactDataTask(this, filter), data -> {
            if (data != null) {
                onLoadFinished(data);
            }
        });
    }

    @Override
    protected void refreshDataListNoDelayInternal(BaseGroupListAdapter<Object> baseGroupListAdapter) {
        String filter = getIndexController().getSearchText();
        // Blocks the current thread until the task finishes; unlike the async path, the result is
        // passed on without a null check.
        AddressBookData<Object> data = new ImportContactDataTask(this, filter).call();
        onLoadFinished(data);
    }

    private void closePermissionDialog() {
        if (mPermissionWarningDialog != null) {
            mPermissionWarningDialog.dismiss();
            mPermissionWarningDialog = null;
        }
    }

    @Override
    public void dataLoadFinish(BaseGroupListAdapter<Object> baseGroupListAdapter, AddressBookData<Object> outcome) {
        super.getIndexController().setEnable(true);

        baseGroupListAdapter.setContent(outcome.getGroupList());
        baseGroupListAdapter.setShowGroup(outcome.isShowGroup());

        // The empty state appears when the group list is null or every group's data list is empty;
        // for example, two groups that are both empty still show the message.
        if (outcome.getGroupList() == null ||
                !outcome.getGroupList().stream().anyMatch(objectAddressBookGroup -> !objectAddressBookGroup.getDataList().isEmpty())) {
            mNoDataViewLayout.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.VISIBLE);
            // A blank search means the address book itself has no entries, so the general message
            // is used; otherwise the search-specific message is shown.
            if (StringUtils.isBlank(getIndexController().getSearchText())) {
                mNoDataView.setText(R.string.common_no_item_all);
            } else {
                mNoDataView.setText(R.string.common_no_item_search);
            }
        } else {
            mNoDataViewLayout.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
        }

        if (outcome.isNoDataLoad()) {
            // Any earlier dialog is dismissed first, so a repeated load does not leave an older
            // dialog open with no reference to close it.
            closePermissionDialog();
            mPermissionWarningDialog = DialogUtil.createSimpleMessageDialog(this, getString(R.string.common_title_warning), getString(R.string.permission_msg_no_contacts_warning));
            // Tags the OK button with PERMISSION_WARNING and sends its clicks to this activity's
            // onClick.
            DialogUtil.setButton(Tag.PERMISSION_WARNING, mPermissionWarningDialog, null, null, getString(R.string.common_btn_ok), this);
        }
    }

    @Override
    public boolean isGroupCollapsed(String intoKey) {
        // Collapsed state is kept per group key in preferences, so it persists across visits.
        return PreferencesUtil.isPhoneAddressBookGroupCollapsed(this, intoKey);
    }
}
