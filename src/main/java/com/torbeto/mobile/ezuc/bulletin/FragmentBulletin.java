/*
 * Lists bulletin headers in one of three modes and keeps them current. Changing the mode, running
 * a search, or receiving one of three bus tags all end in loadData. loadData drops any running
 * BulletinTask, starts a new one with the current mode and search key, and showList fills the
 * adapter with the result. The activity's title bar and search bar are shared, so this fragment
 * resets them and installs itself as the search listener when its view is created. It also
 * registers on the event bus there and unregisters in onDestroyView, which ties both to the life
 * of the view.
 */
package com.torbeto.mobile.ezuc.bulletin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DateTimeUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bulletins tab: all bulletins (searchable by subject and summary), the unread ones or the
 * marked ones, newest first, chosen by the row of mode buttons. A tap opens
 * BulletinDetailActivity. The list reloads when bulletins change (6101), go away (6102) or are
 * read or marked (6104).
 */
public class FragmentBulletin extends BaseFragment implements AdapterView.OnItemClickListener, SearchBarController.ISearchAction {

    /** Which bulletins the list shows; a search narrows All only. */
    public enum Mode {
        All, Unread, Mark
    }

    /**
     * The mode starts as All, so the first load and the search bar both use All until a mode
     * button is checked.
     */
    private Mode mMode = Mode.All;
    /**
     * This stays null when there is no search; searchAction stores the trimmed text, or null for
     * blank text.
     */
    private String mSearchKey;
    private ListView mListView;
    private TextView mNoDataView;
    private ArrayAdapter<LiteBulletinHeader> mAdapter;
    /**
     * Holds only the latest load; loadData and onDestroyView destroy it before it is replaced or
     * dropped.
     */
    private TaskRunner mTaskRunner;
    private ActivityResultLauncher<Intent> mSpeechLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because ActivityResult launchers must be
        // registered before the fragment is started.
        mSpeechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The data is null when recognition is cancelled; the recognizer lists its candidates
            // best first, so only the first one is used.
            ArrayList<String> texts = result.getData() == null ? null
                    : result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The text goes into the shared search field only when the host is a UCBaseActivity,
            // the activity that owns the search bar.
            if (texts != null && !texts.isEmpty() && getActivity() instanceof UCBaseActivity) {
                ((UCBaseActivity) getActivity()).getSearchBarController().getInputSearch().setText(texts.get(0));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bulletin, container, false);
        mNoDataView = root.findViewById(R.id.bulletinNoData);
        mListView = root.findViewById(R.id.bulletin_list_view);
        mListView.setEmptyView(mNoDataView);
        mListView.setOnItemClickListener(this);
        // getView is overridden so the adapter binds its own row layout through bindRow instead of
        // the default single-text binding.
        mAdapter = new ArrayAdapter<LiteBulletinHeader>(inflater.getContext(), R.layout.bulletin_list_item) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.bulletin_list_item, parent, false);
                bindRow(view, getItem(position));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);

        RadioGroup modeGroup = root.findViewById(R.id.bulletinModeGroup);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the Unread and Mark buttons maps to All.
            mMode = checkedId == R.id.bulletinModeUnread ? Mode.Unread : checkedId == R.id.bulletinModeMark ? Mode.Mark : Mode.All;
            // The search bar is updated before reloading because it appears only in All mode.
            showSearchBar();
            loadData();
        });

        // The activity's title and search bars are shared: another screen's settings go first.
        if (getActivity() instanceof UCBaseActivity) {
            UCBaseActivity activity = (UCBaseActivity) getActivity();
            TitleBarController titleBarController = activity.getTitleBarController();
            titleBarController.reset();
            titleBarController.enableMainTitle(R.string.bulletin_title);
            activity.getSearchBarController().reset();
            activity.getSearchBarController().setSearchListener(this);
        }
        // This runs even when the host is not a UCBaseActivity, and showSearchBar then does
        // nothing.
        showSearchBar();
        // The fragment registers here and unregisters in onDestroyView, so a recreated view
        // registers only once.
        EventBus.getDefault().register(this);
        loadData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Destroying the runner stops a pending load from calling showList after the views are
        // gone.
        if (mTaskRunner != null) {
            mTaskRunner.onDestroy();
            mTaskRunner = null;
        }
    }

    private void showSearchBar() {
        if (getActivity() instanceof UCBaseActivity) {
            ((UCBaseActivity) getActivity()).getSearchBarController().showSearch(mMode == Mode.All);
        }
    }

    private void bindRow(View view, LiteBulletinHeader header) {
        TextView subject = view.findViewById(R.id.bulletinSubject);
        subject.setText(header.getSubject());
        // Unread bulletins are bold and read ones normal, so read state shows in the subject line.
        subject.setTypeface(null, header.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) view.findViewById(R.id.bulletinTypeName)).setText(header.getTypeName());
        TextView time = view.findViewById(R.id.bulletinTime);
        time.setText(DateTimeUtil.getBulletinTimeStr(view.getContext(), header.getStart()));
        ((TextView) view.findViewById(R.id.bulletinContent)).setText(header.getSummary());
        ((ImageView) view.findViewById(R.id.markStatusImg)).setImageResource(
                header.isMark() ? R.drawable.bulletin_list_marked : R.drawable.bulletin_list_unmarked);
    }

    /** Only the newest load shows: a running one is dropped. */
    private void loadData() {
        // Destroying the old runner keeps its result out of the list, so a quick mode switch
        // followed by a search shows only the result of the search.
        if (mTaskRunner != null) {
            mTaskRunner.onDestroy();
        }
        mTaskRunner = MyApplication.newTaskRunner();
        // The task gets the mode and search key as they are now, so later changes need another
        // loadData call.
        mTaskRunner.executeAsync(new BulletinTask(requireContext(), mMode, mSearchKey), this::showList);
    }

    private void showList(List<LiteBulletinHeader> list) {
        // The adapter is cleared before the new list is added, so the rows replace the earlier
        // ones rather than being appended.
        mAdapter.clear();
        mAdapter.addAll(list);
        // The empty-view text follows the mode, so an empty Unread list says there is nothing
        // unread rather than nothing at all.
        mNoDataView.setText(mMode == Mode.Unread ? R.string.bulletin_no_unread_data
                : mMode == Mode.Mark ? R.string.bulletin_no_marked_data : R.string.bulletin_no_data);
    }

    /** The tab's button tapped again brings the list back to its top. */
    public void scrollToTop() {
        // mListView is null until onCreateView has run, and an empty list has nothing to scroll.
        if (mListView != null && mAdapter.getCount() > 0) {
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BulletinDetailActivity.class);
        // The detail screen receives the bulletin id as the extra "bulletinId".
        intent.putExtra("bulletinId", mAdapter.getItem(position).getId());
        startActivity(intent);
        // The screen slides in from the right, and the transition must be set right after
        // startActivity.
        requireActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        switch (message.getTag()) {
            case 6101:
            case 6102:
            case 6104:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void searchAction(String text) {
        // For example, "  news " becomes "news", and "   " becomes null, which clears the filter.
        mSearchKey = StringUtils.trimToNull(text);
        loadData();
    }

    @Override
    public void deleteSearchAction() {
    }

    @Override
    public void speakSearchAction() {
        // The try block covers devices with no speech recognizer installed, where launch throws
        // ActivityNotFoundException.
        try {
            mSpeechLauncher.launch(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
        }
        catch (ActivityNotFoundException e) {
            // The user gets a short notice instead of a crash.
            ToastUtil.show(requireContext(), R.string.fax_notice_no_app, Toast.LENGTH_SHORT);
        }
    }
}
