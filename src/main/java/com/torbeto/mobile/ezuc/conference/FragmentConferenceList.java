/*
 * Shows the user's conference rooms in a list, filling a ConferenceAdapter from a
 * ConferenceDataTask. On resume the task runs synchronously, while EventBus events start it again
 * through a TaskRunner. Tapping a row asks a lazily created ConferenceHelper to verify that room
 * for the current user, and its verifyComplete callback opens the chat conference only if this
 * fragment's activity is still the top activity. A one-time global layout pass measures a hidden
 * panel to give the adapter its maximum text width and then hides the panel. EventBus registration
 * is tied to onCreateView and onDestroyView, and the helper and task runner are released in
 * onDestroy.
 */
package com.torbeto.mobile.ezuc.conference;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.CustomActivityManager;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.adapter.ConferenceAdapter;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.MeetmeJoinEvent;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ConferenceHelper;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConferenceList extends BaseFragment implements ConferenceHelper.VerifyComplete {
    /**
     * Makes the measuring layout listener act only once per created view; onCreateView resets it
     * to false.
     */
    private boolean mIntialed;
    private ListView conferencelistListView;
    /**
     * Serializes the click handler's update of mRoomId and the lazy creation of conferenceHelper.
     */
    private final Object lock = new Object();
    private ConferenceAdapter mListAdapter;
    /**
     * Room id of the most recently tapped row, set before verification starts.
     */
    private long mRoomId;
    /**
     * Created on the first row click with this fragment as its callback, then reused; null until
     * then.
     */
    private ConferenceHelper conferenceHelper;

    public FragmentConferenceList() {

    }

    /**
     * Does nothing before onCreateView has assigned the list view.
     */
    public void scrollToTop() {
        if (conferencelistListView != null) {
            conferencelistListView.setSelection(0);
        }
    }

    /**
     * At most one runner is kept; refreshList destroys the previous runner before creating a new
     * one.
     */
    private TaskRunner mUpdateTaskRunner;

    private Long getRoomId(int position) {
        return mListAdapter.getItem(position).getRoomId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads synchronously so the list is filled as soon as the fragment becomes visible,
        // without waiting for an event.
        refreshListNoDelay();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is still null if no row was ever clicked.
        if (conferenceHelper != null) {
            conferenceHelper.destroy();
        }

        if (mUpdateTaskRunner != null) {
            mUpdateTaskRunner.onDestroy();
            mUpdateTaskRunner = null;
        }
    }

    /**
     * If the adapter does not exist yet (before onCreateView), the loaded data is dropped.
     */
    public void onLoadFinished(ConferenceData data) {
        if (mListAdapter != null) {
            mListAdapter.setContent(data.getMeetmeList(), data.getJoinChatRoomSet(), data.getChairmanContactMap(), data.getConfRoomCountMap());
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asynchronous reload used by the event handlers, delivering its result to onLoadFinished.
     */
    private void refreshList() {

        if (mUpdateTaskRunner != null) {
            mUpdateTaskRunner.onDestroy();
            mUpdateTaskRunner = null;
        }

        // May be null when the fragment is detached; it is passed to the task unchanged.
        FragmentActivity activity = getActivity();
        mUpdateTaskRunner = MyApplication.newTaskRunner();
        mUpdateTaskRunner.executeAsync(new ConferenceDataTask(activity), this::onLoadFinished);
    }

    /**
     * Runs the task's call() on the calling thread and applies the result immediately.
     */
    private void refreshListNoDelay() {
        FragmentActivity activity = getActivity();
        ConferenceDataTask task = new ConferenceDataTask(activity);
        onLoadFinished(task.call());
    }

    @Override
    public void verifyComplete(String chairmanNickName, long roomId, String groupId) {
        // Verification finishes after a delay, so the user may have moved to another screen by
        // then.
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();

        if (topActivity == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String className = activity.getClass().getCanonicalName();
        String topClassName = topActivity.getComponentName().getClassName();
        Log.i("ConferenceList", "ConferenceList:" + className + ", topActivity:" + topClassName);

        // The fragment's activity class name must match the top activity's component class; on a
        // mismatch, for example when another activity was opened meanwhile, no conference is
        // started.
        if (!Objects.equals(className, topClassName)) {
            return;
        }

        AppUtils.startChatConference(getActivity(), groupId, null, chairmanNickName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MeetmeJoinEvent event) {
        // Join events without a room id do not trigger a reload.
        if (event.getRoomId() == null) {
            return;
        }

        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage event) {
        // Tags 4202 and 4205 reload only when event.noLongData() is false, the other listed tags
        // always reload, and any other tag is ignored.
        switch (event.getTag()) {
            case 4202:
            case 4205:
                if (event.noLongData()) {
                    break;
                }
                // falls through
            case 4200:
            case 4201:
            case 4203:
            case 8202:
                refreshList();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_list, container, false);
        // Reset so that the newly inflated measuring panel is measured again.
        mIntialed = false;

        clearGlobalView();
        initialGlobalView();

        mListAdapter = new ConferenceAdapter();
        conferencelistListView = view.findViewById(R.id.listview);
        conferencelistListView.setAdapter(mListAdapter);

        conferencelistListView.setOnItemClickListener((AdapterView<?> parent, View child, int position, long id) -> {
            Log.d("FragmentConferenceList", "======= onItemClick =======");
            synchronized (lock) {
                // The row's room id is read inside the lock so that it and the helper call use the
                // same value.
                mRoomId = getRoomId(position);
                FragmentActivity ctx = getActivity();
                long employeeId = PreferencesUtil.getUserId(ctx);

                if (conferenceHelper == null) {
                    conferenceHelper = new ConferenceHelper(ctx, this);
                }

                conferenceHelper.verifyChatRoomInfo(mRoomId, employeeId);
            }
        });

        View measurepanel = view.findViewById(R.id.measurepanel);

        // The listener stays registered, and later layout passes return at once because of
        // mIntialed.
        measurepanel.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (mIntialed) {
                return;
            }

            mIntialed = true;

            View txtSummary2 = measurepanel.findViewById(R.id.txtSummary2);
            // The measured width of txtSummary2 becomes the adapter's maximum width, then the
            // panel is removed from layout and the rows are redrawn with that width.
            mListAdapter.setMaxWidth(txtSummary2.getMeasuredWidth());
            measurepanel.setVisibility(View.GONE);
            mListAdapter.notifyDataSetChanged();
        });

        // Registered once per view and unregistered in onDestroyView, so events trigger reloads
        // only while the view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearGlobalView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the title bar's right buttons and the search bar only when the host is a
     * UCBaseActivity; other hosts are left as they are.
     */
    private void initialGlobalView() {
        Log.i("FragmentConferenceList", "FragmentConferenceList initialGlobalView");
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity ucBaseActivity = (UCBaseActivity) activity;
            ucBaseActivity.getTitleBarController().hideRightBtnGroup();
            ucBaseActivity.getSearchBarController().showSearch(false);
        }
    }

    private void clearGlobalView() {
        Log.i("FragmentConferenceList", "FragmentConferenceList clearGlobalView");
    }
}
