/*
 * Runs a grouped, searchable address book screen. initialView wires the list, the subclass's
 * adapter, the index bar and the speech launcher. onResume and every search or cleared search
 * start a load through the subclass. onLoadFinished takes a loaded result and redraws the groups,
 * restoring saved expanded states only when there is no search text. mAdapter and
 * mUpdateTaskRunner are shared with the loads and are cleared in onDestroy.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.util.IndexBarController;
import com.torbeto.mobile.ezuc.util.SearchBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity twin of BaseFragmentSearchableAddressBook: an expandable list (R.id.listview) with
 * an A-Z index bar and a text or voice search in the shared search bar. Subclasses supply the
 * layout, the adapter (initial) and the loading task; every resume reloads the list.
 */
public abstract class BaseSearchableAddressBook<T> extends UCBaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, SearchBarController.ISearchAction {
    private BaseGroupListAdapter<T> mAdapter;
    private ExpandableListView mListView;
    private IndexBarController mIndexController;
    private TaskRunner mUpdateTaskRunner;
    /**
     * Last index bar height given to the index controller; it starts at 0, so the first layout
     * always reports.
     */
    private int mListHeight;
    /**
     * Registered in initialView because an activity result launcher must exist before the activity
     * is started; speakSearchAction launches it.
     */
    private ActivityResultLauncher<Intent> mSpeechLauncher;

    public abstract BaseGroupListAdapter<T> initial(Bundle savedInstanceState);

    /**
     * onLoadFinished calls this after collapsing the old groups and before expanding by loadRtn's
     * indexes, so the adapter must show loadRtn's groups in that order once it returns.
     */
    public abstract void dataLoadFinish(BaseGroupListAdapter<T> adapter, AddressBookData<T> loadRtn);

    /**
     * Gets a fresh runner from refreshDataList on each call, and the adapter current at that
     * moment.
     */
    protected abstract void getRefreshAsyncTask(TaskRunner taskRunner, BaseGroupListAdapter<T> adapter);

    protected abstract void refreshDataListNoDelayInternal(BaseGroupListAdapter<T> adapter);

    /**
     * Saved collapse state by group id; onLoadFinished asks it only when the search text is empty.
     */
    public abstract boolean isGroupCollapsed(String key);

    @Override
    public void initialView(Bundle savedInstanceState) {
        mSpeechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && !matches.isEmpty()) {
                    // Only the first match goes into the search field; a cancelled or empty result
                    // leaves the field as speakSearchAction cleared it.
                    getSearchBarController().getInputSearch().setText(matches.get(0));
                }
            }
        });
        // The list exists before initial(), which may set its listeners.
        mListView = findViewById(R.id.listview);
        mListView.setOnChildClickListener(this);
        mListView.setOnScrollListener(this);
        mAdapter = initial(savedInstanceState);
        mListView.setAdapter(mAdapter);
        LinearLayout indexBar = findViewById(R.id.indexbar);
        TextView clickView = findViewById(R.id.clickview);
        // The controller keeps the search text that searchAction sets and onLoadFinished reads.
        mIndexController = new IndexBarController(this, indexBar, clickView, mListView, mAdapter,
                getSearchBarController().getInputSearch());
        // Layout changes fire often, so the height b - t is passed on only when it differs, e.g. 0
        // to 1200 on first layout, then not again until a resize.
        indexBar.addOnLayoutChangeListener((view, l, t, r, b, l1, t1, r1, b1) -> {
            if (mListHeight != b - t) {
                mListHeight = b - t;
                mIndexController.updateListHeight(mListHeight);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads, so changes made while it was hidden show up.
        refreshDataListNoDelay();
    }

    @Override
    protected void onDestroy() {
        // A load finishing after this finds no adapter and is dropped.
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mUpdateTaskRunner != null) {
            mUpdateTaskRunner.onDestroy();
            mUpdateTaskRunner = null;
        }
        super.onDestroy();
    }

    public ExpandableListView getListView() {
        return mListView;
    }

    public BaseGroupListAdapter<T> getAdapter() {
        return mAdapter;
    }

    public IndexBarController getIndexController() {
        return mIndexController;
    }

    /** Loads in the background; only the latest load delivers. */
    protected void refreshDataList() {
        if (mUpdateTaskRunner != null) {
            mUpdateTaskRunner.onDestroy();
        }
        mUpdateTaskRunner = MyApplication.newTaskRunner();
        getRefreshAsyncTask(mUpdateTaskRunner, mAdapter);
    }

    protected void refreshDataListNoDelay() {
        refreshDataListNoDelayInternal(mAdapter);
    }

    /**
     * Shows the loaded groups: without a search each group gets its saved expanded state back, with
     * one every group is expanded. Saving is off meanwhile, so these changes are not saved.
     */
    public void onLoadFinished(AddressBookData<T> loadRtn) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setEnableExapndSave(false);
        List<AddressBookGroup<T>> oldGroups = mAdapter.getGroupList();
        // Groups are collapsed by their old indexes before the data changes; otherwise an open
        // index would stay open on whichever new group takes that place.
        for (int i = 0, size = oldGroups.size(); i < size; i++) {
            mListView.collapseGroup(i);
        }
        // Enabled from the adapter before dataLoadFinish and made visible or not after it, so
        // visibility follows the new data.
        mIndexController.setEnable(mAdapter.enableIndexBar());
        dataLoadFinish(mAdapter, loadRtn);
        mIndexController.updateVisibility();
        // Null or empty search text counts as no search.
        boolean noSearch = TextUtils.isEmpty(mIndexController.getSearchText());
        List<AddressBookGroup<T>> groups = loadRtn.getGroupList();
        if (groups != null) {
            for (int i = 0, size = groups.size(); i < size; i++) {
                // Without search text, a group whose id is saved as collapsed stays closed; with
                // text such as "an", every group i is expanded whatever was saved.
                if (!noSearch || !isGroupCollapsed(groups.get(i).getId())) {
                    mListView.expandGroup(i);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setEnableExapndSave(true);
    }

    @Override
    public void searchAction(String text) {
        mIndexController.setSearchText(text);
        refreshDataList();
    }

    @Override
    public void deleteSearchAction() {
        // An empty text makes the next onLoadFinished treat the list as unsearched, so saved
        // collapse states come back.
        mIndexController.setSearchText("");
        refreshDataList();
    }

    @Override
    public void speakSearchAction() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            // Cleared before launching, so the old query does not stay if recognition gives
            // nothing.
            getSearchBarController().getInputSearch().setText("");
            mSpeechLauncher.launch(intent);
        }
        catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no app on the device handles
            // ACTION_RECOGNIZE_SPEECH.
            Toast.makeText(this, "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }
}
