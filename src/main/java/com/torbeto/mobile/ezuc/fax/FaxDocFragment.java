/*
 * Shows a scrolling list of fax documents for the type passed in the fragment arguments, with
 * paging, viewing, a per-item action menu and a multi-select delete mode. Loads are asynchronous:
 * loadData either restarts from scratch or asks for documents newer than the highest loaded id,
 * and scrolling to the bottom asks for documents older than the lowest loaded id. Every result
 * passes through handleFaxDocLimit, which widens that id window, then goes to the adapter and
 * finally checkNoDataView. The title bar edit button toggles delete mode, and the delete button
 * opens a confirmation dialog that calls back into doDeleteList.
 */
package com.torbeto.mobile.ezuc.fax;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.fax.menu.CancelFaxMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.CopyNumberMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.DeleteFaxMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.DisplayOriginalMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.DisplayPdfMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.DisplayTiffMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ExportFaxOriginalMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ExportFaxPdfMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ExportFaxTiffMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.FaxDocMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.FaxDocMenuResultHandler;
import com.torbeto.mobile.ezuc.fax.menu.ForwardFaxOriginalMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ForwardFaxPdfMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ForwardFaxTiffMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.NewFaxMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.ResendFaxMenuItem;
import com.torbeto.mobile.ezuc.fax.menu.SearchNumberMenuItem;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FaxDocFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * loadData reloads from scratch for NONE, DELETE and SEARCH; only FETCH_NEW with an unchanged
     * search key and a non-empty id window appends newer documents instead.
     */
    public static final int RELOAD_TYPE_NONE = 0;
    public static final int RELOAD_TYPE_FETCH_NEW = 1;
    public static final int RELOAD_TYPE_DELETE = 2;
    public static final int RELOAD_TYPE_SEARCH = 3;

    private ListView mListView;
    private FaxDocAdapter mAdapter;

    private TextView mNoDataView;
    private RelativeLayout mNoDataViewLayout;

    /**
     * One runner per kind of load; before a new load of a kind starts, the previous runner of that
     * kind is destroyed and replaced.
     */
    private TaskRunner mInitTaskRunner;
    private TaskRunner mLoadPrevTaskRunner;
    private TaskRunner mLoadLastTaskRunner;

    private static final String DELETE_ALL_DIALOG = "delete_all_dialog";



    private Dialog mMultiItemDialog;

    private String numberToSearch;
    private ActivityResultLauncher<Intent> mLauncher;
    /**
     * Menu item chosen last in the long-press dialog; the launcher callback registered in onCreate
     * hands activity results to it.
     */
    private FaxDocMenuItem mTargetMenuItem;
    /**
     * Whether checkNoDataView jumps to the first row after a load; cleared when a scroll reaches
     * the bottom so appended older rows do not pull the list back to the top.
     */
    private boolean scrollTop = true;

    /**
     * Lowest and highest document ids seen since the last full reload, with -1 meaning none yet;
     * they serve as the cursors for loading older and newer documents.
     */
    private long startFaxDocId = -1;
    private long endFaxDocId = -1;
    /**
     * Set from the type in onCreate and passed to every load task; it stays 0 for any type other
     * than 1 or 2.
     */
    private int mFaxDocOption = 0;
    private int mType = -1;
    private List<FaxDocMenuItem> menuList = null;
    private TextView mEditClearBtn = null;
    private RelativeLayout mFaxDocBottomRow = null;
    private Button mDeleteBtn;

    private AddFloatingActionButton mNewFaxButton = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments to be set; a missing "type" key reads as 0 and leaves mFaxDocOption at
        // 0.
        mType = getArguments().getInt("type");
        if (mType == 1){
            mFaxDocOption = 21;
        } else if (mType == 2){
            mFaxDocOption = 11;
        }

        mAdapter = new FaxDocAdapter(R.layout.fax_doc_list_item, mType);

        // Registered in onCreate because an activity result launcher has to be registered before
        // the fragment is started.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // If no menu item has been chosen yet, or the chosen one is not a
                    // FaxDocMenuResultHandler, the result is dropped.
                    if (mTargetMenuItem != null) {
                        if (mTargetMenuItem instanceof FaxDocMenuResultHandler) {
                            ((FaxDocMenuResultHandler) mTargetMenuItem)
                                    .onActivityResult(result.getResultCode(), result.getData());
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fax_doc, container, false);

        // The title bar edit button gets this fragment as its listener; onClick treats the id
        // actionBtn as the edit toggle.
        initialGlobalView();

        mNoDataView = root.findViewById(R.id.fax_doc_no_data_view);
        mNoDataViewLayout = root.findViewById(R.id.fax_doc_no_data_view_layout);


        mNewFaxButton = (AddFloatingActionButton) root.findViewById(R.id.newFaxBtn);
        mNewFaxButton.setOnClickListener(FaxDocFragment.this);

        mFaxDocBottomRow = root.findViewById(R.id.faxDocBottomRow);
        mFaxDocBottomRow.setVisibility(View.GONE);

        mDeleteBtn = root.findViewById(R.id.faxDocDeleteBtn);
        // Starts with a count of 0 and hidden; updateBtn shows it only in delete mode.
        mDeleteBtn.setText(getString(R.string.generic_history_btn_delete, 0));
        mDeleteBtn.setVisibility(View.INVISIBLE);
        mDeleteBtn.setOnClickListener(FaxDocFragment.this);

        mListView = root.findViewById(R.id.fax_doc_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, older documents are requested;
                // for example with 20 rows, a last visible position of 19 triggers the fetch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mListView.getLastVisiblePosition();
                    if (lastVisibleItem == mAdapter.getCount() - 1) {
                        fetchPreviousMessages();
                        scrollTop = false;
                    } else {
                        scrollTop = mListView.getFirstVisiblePosition() == 0;
                    }
                } else {
                    // A fling that reaches the last row also fetches older documents, but other
                    // scroll states leave scrollTop as it was.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        int lastVisibleItem = mListView.getLastVisiblePosition();
                        if (lastVisibleItem == mAdapter.getCount() - 1) {
                            fetchPreviousMessages();
                            scrollTop = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadData(RELOAD_TYPE_NONE);
        return root;
    }

    /**
     * Only a UCBaseActivity host supplies the title bar edit button; with any other host
     * mEditClearBtn stays null.
     */
    private void initialGlobalView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            mEditClearBtn = ((UCBaseActivity) activity).getTitleBarController().enableActionBtn(R.string.common_btn_edit,
                    this);
        }
    }

    /**
     * Does nothing before the view exists or while the list is empty.
     */
    public void scrollOnTop() {
        if (mListView != null && mAdapter.getCount() != 0) {
            mListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Asks for documents older than startFaxDocId; the result arrives in appendPrevDataTaskDone.
     * Nothing is done once the fragment has no context.
     */
    private void fetchPreviousMessages() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (mLoadPrevTaskRunner != null) {
            mLoadPrevTaskRunner.onDestroy();
        }

        mLoadPrevTaskRunner = MyApplication.newTaskRunner();
        mLoadPrevTaskRunner.executeAsync(
                new FaxDocAppendPrevDataTask(context, mFaxDocOption, numberToSearch, startFaxDocId), this::appendPrevDataTaskDone);
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, otherwise String.equals
     * decides.
     */
    private boolean compareTwoString(String str1, String str2) {
        if (str1 == null && str2 != null) {
            return false;
        } else

            if (str1 != null && str2 == null) {
                return false;
            } else
                return (str1 != null && str2 != null) ? str1.equals(str2) : true;
    }



    public synchronized void loadData(int type) {
        // Assumes the host activity is a FaxDocActivity.
        FaxDocActivity faxDocActivity = (FaxDocActivity) getActivity();

        // Java evaluates arguments left to right, so the old search key is passed first and the
        // assignment then stores the activity's current key. A changed key or any type but
        // FETCH_NEW forces a full reload.
        boolean init = !compareTwoString(numberToSearch, (numberToSearch = faxDocActivity.getSearchKey()))
                || (type == RELOAD_TYPE_NONE || type == RELOAD_TYPE_SEARCH || type == RELOAD_TYPE_DELETE);
        // With no document loaded yet there is no newer-than cursor, so even FETCH_NEW falls back
        // to a full reload.
        init = (endFaxDocId != -1) ? init : true;

        if (init) {  // 0:none, 1:fetch new, 2:delete, 3:search
            // Cleared so handleFaxDocLimit rebuilds the window only from the fresh result.
            startFaxDocId = -1;
            endFaxDocId = -1;


            if (mInitTaskRunner != null) {
                mInitTaskRunner.onDestroy();
            }

            mInitTaskRunner = MyApplication.newTaskRunner();
            mInitTaskRunner.executeAsync(new FaxDocInitDataTask(faxDocActivity, mFaxDocOption, numberToSearch), this::refreshListInit);

        } else {
            if (mLoadLastTaskRunner != null) {
                mLoadLastTaskRunner.onDestroy();
            }

            mLoadLastTaskRunner = MyApplication.newTaskRunner();
            // Asks for documents newer than endFaxDocId; the result arrives in
            // refreshListContinueFetch.
            mLoadLastTaskRunner.executeAsync(new FaxDocAppendLastDataTask(faxDocActivity, mFaxDocOption, numberToSearch, endFaxDocId),
                    this::refreshListContinueFetch);
        }
    }

    /**
     * Unlike the append callbacks, an empty or null list still goes to setData, with mode 1 unless
     * the result reports itself as an append, in which case mode 2.
     */
    private synchronized void refreshListInit(FaxDocMsgData result) {
        if (mAdapter == null) {
            return;
        }

        List<FaxDoc> insertMsgList = result.getFaxDocList();

        if (insertMsgList != null && !insertMsgList.isEmpty()) {
            for (int i = 0; i < insertMsgList.size(); i++) {
                handleFaxDocLimit(insertMsgList.get(i));
            }
        }

        mAdapter.setData(result.isAppend() ? 2 : 1,
                insertMsgList);

        checkNoDataView();
    }

    /**
     * Shows the no-items text when the adapter is empty; otherwise hides it and, if scrollTop is
     * set, selects row 0.
     */
    private void checkNoDataView() {
        if (mAdapter == null) {
            return;
        }

        int count = mAdapter.getCount();

        if (count == 0) {
            mNoDataViewLayout.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setText(R.string.common_no_item_all);
        } else {
            mNoDataViewLayout.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            if (scrollTop) {
                mListView.setSelection(0);
            }
        }
    }

    /**
     * Only a non-empty list reaches the adapter, with mode 2, so an empty fetch leaves the rows as
     * they are.
     */
    private synchronized void refreshListContinueFetch(FaxDocMsgData result) {
        if (mAdapter == null) {
            return;
        }

        List<FaxDoc> updateMsgList = result.getFaxDocList();

        if (updateMsgList != null && !updateMsgList.isEmpty()) {
            for (int i = 0; i < updateMsgList.size(); i++) {
                handleFaxDocLimit(updateMsgList.get(i));
            }

            mAdapter.setData(2, updateMsgList);
        }

        checkNoDataView();
    }

    /**
     * Older documents are handed to the adapter with mode 3; an empty result changes no rows.
     */
    private synchronized void appendPrevDataTaskDone(FaxDocMsgData result) {
        if (mAdapter == null) {
            return;
        }

        List<FaxDoc> fetchObjects = result.getFaxDocList();

        if (fetchObjects != null && !fetchObjects.isEmpty()) {
            for (int i = 0; i < fetchObjects.size(); i++) {
                handleFaxDocLimit(fetchObjects.get(i));
            }

            mAdapter.setData(3, fetchObjects);
        }

        checkNoDataView();
    }

    /**
     * Widens the id window to cover this document. Example: starting at -1/-1 with ids 105, 98 and
     * 110 in turn gives start 105 then 98, and end 105 then 110.
     */
    private void handleFaxDocLimit(LiteFaxDoc faxDoc) {
        long limit = faxDoc.getId();
        if (startFaxDocId == -1) {
            startFaxDocId = limit;
        } else {
            startFaxDocId = (limit < startFaxDocId) ? limit : startFaxDocId;
        }

        if (endFaxDocId == -1) {
            endFaxDocId = limit;
        } else {
            endFaxDocId = (limit > endFaxDocId) ? limit : endFaxDocId;
        }
    }

    /**
     * Leaves delete mode first, clearing marks and restoring the buttons, then destroys and drops
     * every runner so later loads create new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        switchMode(false);
        if (mLoadPrevTaskRunner != null) {
            mLoadPrevTaskRunner.onDestroy();
            mLoadPrevTaskRunner = null;
        }

        if (mLoadLastTaskRunner != null) {
            mLoadLastTaskRunner.onDestroy();
            mLoadLastTaskRunner = null;
        }

        if (mInitTaskRunner != null) {
            mInitTaskRunner.onDestroy();
            mInitTaskRunner = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        FaxDoc faxDoc = (FaxDoc) parent.getItemAtPosition(position);
        // In delete mode a tap toggles the mark; the count moves by one in the matching direction
        // before the flag flips, e.g. 3 marked and tapping a marked row gives 2.
        if (mAdapter.isDeleteMode()) {
            boolean isMarkDeleted = faxDoc.isMarkDeleted();
            if (isMarkDeleted) {
                mAdapter.setDeleteCount(mAdapter.getDeleteCount() - 1);
            } else {
                mAdapter.setDeleteCount(mAdapter.getDeleteCount() + 1);
            }

            faxDoc.setMarkDeleted(!isMarkDeleted);
            mAdapter.updateItem(view, faxDoc);
            updateBtn();
        } else {
            // Opening a fax is refused while the current call line is not IDLE.
            CallState state = getPhoneAgent().getCurrentCallLine().getState();
            if (state != CallState.IDLE) {
                ToastUtil.show(context,
                        context.getString(R.string.chat_notice_incall_cannot_play_record),
                        Toast.LENGTH_SHORT);
                return;
            }

            // Hides the check box of the tapped row.
            view.findViewById(R.id.markDeletedCheck).setVisibility(View.GONE);
            // Direction 0 opens the PDF if it has a size, else the TIFF; other directions open the
            // original, else the TIFF. With all sizes 0 nothing opens.
            if (faxDoc.getDirection() == 0) {
                if (faxDoc.getPdfFileSize() != 0) {
                    new DisplayPdfMenuItem(this, faxDoc).execute();
                } else {
                    if (faxDoc.getFileSize() != 0) {
                        new DisplayTiffMenuItem(this, faxDoc).execute();
                    }
                }
            } else {
                if (faxDoc.getOriginalFileSize() != 0) {
                    new DisplayOriginalMenuItem(this, faxDoc).execute();
                } else {
                    if (faxDoc.getFileSize() != 0) {
                        new DisplayTiffMenuItem(this, faxDoc).execute();
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        FaxDoc faxDoc = (FaxDoc) parent.getItemAtPosition(position);
        // Rebuilt on every long press; the order of the adds is the order shown in the dialog, and
        // the dialog maps a tapped position back by index.
        menuList = new ArrayList<>();

        menuList.add(new CopyNumberMenuItem(this, faxDoc));

        menuList.add(new SearchNumberMenuItem(this, faxDoc));

        menuList.add(new NewFaxMenuItem(this, faxDoc));

        if (faxDoc.getFileSize() > 0) {
            menuList.add(new DisplayTiffMenuItem(this, faxDoc));
        }

        if (faxDoc.getDirection() == 0) {
            if (faxDoc.getPdfFileSize() > 0) {
                menuList.add(new ExportFaxPdfMenuItem(this, faxDoc));
            }

            if (faxDoc.getFileSize() > 0) {
                menuList.add(new ExportFaxTiffMenuItem(this, faxDoc));
            }
        } else {
            if (faxDoc.getOriginalFileSize() > 0) {
                menuList.add(new ExportFaxOriginalMenuItem(this, faxDoc));
            }

            if (faxDoc.getFileSize() > 0) {
                menuList.add(new ExportFaxTiffMenuItem(this, faxDoc));
            }
        }

        // Forward items get the launcher so their activity results come back through the callback
        // set in onCreate.
        if (PreferencesUtil.hasChatActionPermission(getContext())) {
            if (faxDoc.getDirection() == 0) {
                if (faxDoc.getPdfFileSize() > 0) {
                    menuList.add(new ForwardFaxPdfMenuItem(this, faxDoc, mLauncher));
                }

                if (faxDoc.getFileSize() > 0) {
                    menuList.add(new ForwardFaxTiffMenuItem(this, faxDoc, mLauncher));
                }
            } else {
                if (faxDoc.getOriginalFileSize() > 0) {
                    menuList.add(new ForwardFaxOriginalMenuItem(this, faxDoc, mLauncher));
                }

                if (faxDoc.getFileSize() > 0) {
                    menuList.add(new ForwardFaxTiffMenuItem(this, faxDoc, mLauncher));
                }
            }
        }

        if (faxDoc.canResend()) {
            menuList.add(new ResendFaxMenuItem(this, faxDoc));
        }

        if (faxDoc.canCancel()) {
            menuList.add(new CancelFaxMenuItem(this, faxDoc));
        }

        if (faxDoc.canDelete()) {
            menuList.add(new DeleteFaxMenuItem(this, faxDoc));
        }

        // Returning true consumes the long press so it is not also handled as a click.
        if (!menuList.isEmpty()) {
            showMutiItemDialog();
        }
        return true;
    }

    /**
     * Replaces any open selection dialog and lists the names of menuList in order.
     */
    public void showMutiItemDialog() {
        if (mMultiItemDialog != null) {
            mMultiItemDialog.dismiss();
            mMultiItemDialog = null;
        }

        List<String> items = new ArrayList<>();
        for (FaxDocMenuItem faxDocItem : menuList) {
            items.add(faxDocItem.getName());
        }

        mMultiItemDialog = DialogUtil.createSimpleListViewDialog(getActivity(),
                getString(R.string.common_title_selection),
                items,
                (parent, view, position, id) -> {
                    // Stored before execute so a result from an activity the item starts can be
                    // routed back to it.
                    mTargetMenuItem = menuList.get(position);
                    mTargetMenuItem.execute();
                    if (mMultiItemDialog != null) {
                        mMultiItemDialog.dismiss();
                        mMultiItemDialog = null;
                    }
                });
    }

    /**
     * Removes the row with this id from the adapter; does nothing before the adapter exists.
     */
    public void deleteFaxDoc(long faxDocId) {
        if (mAdapter != null) {
            mAdapter.deleteFaxDoc(faxDocId);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // The new-fax button is handled by the host activity; a detached fragment only logs.
        if (id == R.id.newFaxBtn) {
            FaxDocActivity faxDocActivity = (FaxDocActivity) getActivity();
            if (faxDocActivity == null) {
                Log.e(getClass().getSimpleName(), "onClick failed: faxDocActivity is null");
                return;
            }

            faxDocActivity.onNewFaxBtnClick();
        } else
            if (id == R.id.actionBtn) {
                // The edit button leaves delete mode, or enters it only when the list has rows.
                if (mAdapter.isDeleteMode()) {
                    switchMode(false);
                } else if (mAdapter.getCount() > 0) {
                        switchMode(true);
                        mAdapter.notifyDataSetChanged();
                    }
            }  else
                if (id == R.id.faxDocDeleteBtn) {
                    // The confirmation dialog opens only in delete mode with at least one marked
                    // row, and gets this fragment so it can call back.
                    if (mAdapter.isDeleteMode()) {
                        if (mAdapter.getDeleteCount() > 0) {
                            FragmentManager fm = getParentFragmentManager();
                            FaxDocDeleteConfirmAll faxDocDeleteConfirmAll = new FaxDocDeleteConfirmAll();
                            faxDocDeleteConfirmAll.setFaxDocFragment(this);
                            faxDocDeleteConfirmAll.show(fm, DELETE_ALL_DIALOG);
                        }
                    }
                }
    }

    /**
     * Leaving delete mode clears the marks through cancelDelete; entering hides the new-fax
     * button. The list is redrawn and the buttons resynced either way.
     */
    public void switchMode(boolean deleteMode) {
        if (deleteMode) {
            mAdapter.setDeleteMode(true);
            mNewFaxButton.setVisibility(View.GONE);
        } else {
            mAdapter.setDeleteMode(false);
            mAdapter.cancelDelete();
            mNewFaxButton.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        updateBtn();
    }

    /**
     * In delete mode the delete button shows the marked count and the edit button reads cancel;
     * otherwise the count returns to 0, the bottom row is hidden and the button reads edit again.
     */
    private void updateBtn() {

        if (mAdapter.isDeleteMode()) {
            String text;
            text = getString(R.string.generic_history_btn_delete, mAdapter.getDeleteCount());
            mDeleteBtn.setText(text);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mFaxDocBottomRow.setVisibility(View.VISIBLE);
            text = getString(R.string.generic_history_btn_cancel);
            mEditClearBtn.setText(text);
        } else {
            String text;
            text = getString(R.string.generic_history_btn_delete, 0);
            mDeleteBtn.setText(text);
            mDeleteBtn.setVisibility(View.INVISIBLE);
            mFaxDocBottomRow.setVisibility(View.GONE);
            mEditClearBtn.setText(R.string.common_btn_edit);
        }
    }

    /**
     * The adapter updates the rows matching these ids and is given the context to do so.
     */
    public void updateFaxDoc(String[] ids) {
        mAdapter.updateFaxDoc(getContext(), ids);
    }

    /**
     * For each marked document, in order: the activity removes it, the local database row is
     * deleted, a remote mark of kind 14 is recorded under its id, and a server delete is
     * requested. Delete mode is not left here.
     */
    public void doDeleteList(){
        FaxDocActivity fa = (FaxDocActivity) getActivity();
        List<FaxDoc> deleteList = mAdapter.getDelteList();
        if (deleteList != null) {
            for(FaxDoc f1 : deleteList){
                long remoteId = f1.getId();
                fa.deleteFaxDoc(remoteId);
                UCDBFaxDoc.deleteFaxDoc(fa, f1.getId());
                UCDBRemoteMark.addRemoteMark(fa, 14, remoteId);
                WebAgent.getInstance(fa).deleteFaxDoc(remoteId);
            }
        }
    }

}
