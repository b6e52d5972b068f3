/*
 * A base fragment for an expandable, searchable address book; subclasses supply the layout and
 * adapter and perform the loading. onCreateView takes the search box from the host activity,
 * inflates the list, and wires an IndexBarController whose list height follows the index bar's
 * layout. Search edits store the text in that controller and start a fresh TaskRunner through
 * getRefreshAsyncTask, destroying the previous runner. onResume reloads through
 * refreshDataListNoDelayInternal instead. Results arrive in onLoadFinished, which collapses the
 * old groups, lets the subclass install the new data, and then expands groups again.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.adapter.CompanyAddressBookAdapter;
import com.torbeto.mobile.ezuc.util.IndexBarController;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.view.ExEditText;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentSearchableAddressBook<T> extends BaseFragment implements
    ExpandableListView.OnChildClickListener, SearchBarController.ISearchAction, AbsListView.OnScrollListener {

  private BaseGroupListAdapter<T> mAdapter;
  private ExEditText mInputSearch;
  private IndexBarController mIndexController;
  /**
   * The index bar height last passed to the controller; it starts at 0 and changes only in the
   * layout listener.
   */
  private int mListHieght;
  private ExpandableListView mListView;
  private LinearLayout mIndexBar;
  /**
   * The runner for the latest search refresh; it is replaced on each refresh and destroyed in
   * onDestroy.
   */
  private TaskRunner mUpdateTaskRunner;

  public void scrollToTop() {
    if (mListView != null) {
      mListView.setSelection(0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The Activity Result API requires the launcher to be registered before the fragment is
    // started, so it is done in onCreate. Only the first recognition match is used, and a
    // cancelled or empty result leaves the search box unchanged.
    speakerLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        (ActivityResult result) -> {
          if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && ! matches.isEmpty()) {
              String searchText = matches.get(0);
              mInputSearch.setText(searchText);
            }
          }
        }
    );
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      FragmentActivity activity = getActivity();
      // The search box comes from the activity's layout, not the fragment's view, so the host
      // activity must contain R.id.inputSearch or later setText calls hit null.
      mInputSearch = (ExEditText) activity.findViewById(R.id.inputSearch);
      // The view is inflated with no parent, so its root gets no layout params from a container.
      View root = inflater.inflate(getViewLayoutId(), null);
      mListView = (ExpandableListView) root.findViewById(R.id.listview);
      mListView.setOnChildClickListener(this);
      mListView.setOnScrollListener(this);
      // The subclass's adapter is set on the list before IndexBarController is built, so both use
      // the same adapter.
      mAdapter = initial(savedInstanceState);
      mListView.setAdapter(mAdapter);
      TextView clickView = (TextView) root.findViewById(R.id.clickview);
      mIndexBar = (LinearLayout) root.findViewById(R.id.indexbar);
      mIndexController = new IndexBarController(activity, mIndexBar, clickView, mListView,
          mAdapter, mInputSearch);

      mIndexBar.addOnLayoutChangeListener((view, l, t, r, b, l1, t1, r1, b1) -> {
        synchronized (BaseFragmentSearchableAddressBook.this) {
          // The height is b minus t of the index bar. The controller hears only about changes: the
          // first layout at, say, 1200 updates it, and a later layout at the same 1200 does not.
          int listHeight = b - t;
          if (mListHieght != listHeight) {
            mListHieght = listHeight;
            mIndexController.updateListHeight(mListHieght);
          }
        }
      });

    return root;
  }

  public ExEditText getEdit() {
    return mInputSearch;
  }

  public void setEdit(ExEditText mEdit) {
    this.mInputSearch = mEdit;
  }

  public BaseGroupListAdapter<T> getAdapter() {
    return mAdapter;
  }

  public void setAdapter(BaseGroupListAdapter<T> mAdapter) {
    this.mAdapter = mAdapter;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume reloads straight away through the subclass hook, without creating a TaskRunner.
    refreshDataListNoDelay();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The adapter is nulled before super.onDestroy, so a load result that arrives later returns
    // early in onLoadFinished.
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

  public abstract int getViewLayoutId();
  public abstract BaseGroupListAdapter<T> initial(Bundle savedInstanceState);

  /**
   * This needs onCreateView to have run first, since it uses both mAdapter and mListView without
   * null checks.
   */
  public void collpaseAll() {
    for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
      mListView.collapseGroup(i);
    }
  }

  public ExpandableListView getListView() {
    return mListView;
  }

  public void setListView(ExpandableListView mListView) {
    this.mListView = mListView;
  }

  public IndexBarController getIndexController() {
    return mIndexController;
  }

  public void setIndexController(IndexBarController mIndexController) {
    this.mIndexController = mIndexController;
  }

  @Override public void searchAction(String text) {
    // The text is stored on the controller before the refresh, so onLoadFinished can tell a search
    // from the plain list.
    getIndexController().setSearchText(text);
    refreshDataList();
  }

  @Override public void deleteSearchAction() {
    getIndexController().setSearchText("");
    refreshDataList();
  }

  @Override public void speakSearchAction() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    try {
      // The box is cleared before launching. If no speech activity exists, a toast is shown and
      // the box stays empty.
      mInputSearch.setText("");
      speakerLauncher.launch(intent);
    }
    catch (ActivityNotFoundException a) {
      Toast.makeText(getContext(), "Opps! Your device doesn't support Speech to Text",
          Toast.LENGTH_SHORT).show();
    }
  }

  public abstract void dataLoadFinish(BaseGroupListAdapter<T> adapter, AddressBookData<T> loadRtn);
  protected abstract void getRefreshAsyncTask(TaskRunner taskRunner, BaseGroupListAdapter<T> adapter);
  protected abstract void refreshDataListNoDelayInternal(BaseGroupListAdapter<T> adapter);
  public abstract boolean isGroupCollapsed(String key);

  protected void refreshDataList() {
      if (mUpdateTaskRunner != null) {
          // The previous runner is destroyed before a new one is made, so fast typing replaces the
          // pending refresh instead of stacking them.
          mUpdateTaskRunner.onDestroy();
      }
      mUpdateTaskRunner = MyApplication.newTaskRunner();
      getRefreshAsyncTask(mUpdateTaskRunner, mAdapter);
  }

  public void onLoadFinished(AddressBookData<T> loadRtn) {
    if ( mAdapter == null) {
      return;
    }
    // This is read before the subclass installs new data, so it reflects the search that produced
    // this result.
    boolean noSearch = TextUtils.isEmpty(getIndexController().getSearchText());

    ((CompanyAddressBookAdapter) mAdapter).setEnableExapndSave(false);

    // Expand-state saving is turned off until the end of this method, so these programmatic
    // collapses and expands are not stored; the cast requires a CompanyAddressBookAdapter. The
    // collapse uses the old group list, before dataLoadFinish replaces it.
    List<AddressBookGroup<T>> groups = mAdapter.getGroupList();
    if (groups != null && !groups.isEmpty()) {
        for (int i = 0, size = groups.size(); i < size; i++) {
            mListView.collapseGroup(i);
        }
    }

    dataLoadFinish(mAdapter, loadRtn);
    if (loadRtn.getGroupList() != null) {
        // With no search, a group expands unless isGroupCollapsed reports its key as collapsed.
        // For example, with three groups and the second stored as collapsed, groups 0 and 2
        // expand. During a search every group expands so all matches are visible.
        if (noSearch) {
            for (int i = 0, size = loadRtn.getGroupList().size(); i < size; i++) {
                if (!isGroupCollapsed(loadRtn.getGroupList().get(i).getId())) {
                    mListView.expandGroup(i);
                }
            }
        } else {
            for (int i = 0, size = loadRtn.getGroupList().size(); i < size; i++) {
                mListView.expandGroup(i);
            }
        }
    }
    mAdapter.notifyDataSetChanged();

    ((CompanyAddressBookAdapter) mAdapter).setEnableExapndSave(true);

  }
  protected void refreshDataListNoDelay() {
    refreshDataListNoDelayInternal(mAdapter);
  }

  /**
   * This launcher is assigned in onCreate, and speakSearchAction depends on that having happened.
   */
  private ActivityResultLauncher<Intent> speakerLauncher;

}
