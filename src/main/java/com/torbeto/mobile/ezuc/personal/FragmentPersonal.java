/*
 * Hosts one child fragment at a time in R.id.Personal_frames and swaps it between the personal
 * data, settings and phone-editing screens. switchTab picks the child and records the tab name in
 * the activity intent so a recreated view can reopen it. The phone editor calls completeEditPhone
 * or cancelEditPhone to come back. A server result arriving through EventBus with tag 5001 closes
 * the editor's wait dialog and returns to the data tab. The fragment is subscribed to EventBus
 * only between onCreateView and onDestroyView.
 */
package com.torbeto.mobile.ezuc.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.setting.FragmentSetting;
import com.torbeto.mobile.ezuc.util.TitleBarController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPersonal extends BaseFragment implements View.OnClickListener {

	public final static String TAB_DATA = "data";
	public final static String TAB_SETTING = "setting";
	public final static String TAB_EDIT_PHONE = "edit_phone";

	public final static String KEY_TABNAME = "personal_tabName";

	/**
	 * Delivered on the main thread, so it may touch the editor's views and run fragment
	 * transactions.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventBusMessage message) {
		final int tag = message.getTag();
		// only the personal phone update result is handled here
		if (tag != 5001) {
			return;
		}
		Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.Personal_frames);
		// The editor may already be gone, for example after the user backed out; the data tab is
		// shown either way.
		if (fragment instanceof FragmentEditPhone) {
			FragmentEditPhone phone = (FragmentEditPhone) fragment;
			phone.actionCompleted();
		}
		completeEditPhone();
	}

	private void initialGlobalView() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof UCBaseActivity) {
			UCBaseActivity activity = (UCBaseActivity) fragmentActivity;
			TitleBarController titleBarController = activity.getTitleBarController();
			titleBarController.reset();
			titleBarController.enableMainTitle(R.string.tab_more);
			activity.getSearchBarController().showSearch(false);
		}
	}

	private void clearGlobalView() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof UCBaseActivity) {
			UCBaseActivity activity = (UCBaseActivity) fragmentActivity;
			activity.getTitleBarController().reset();
			activity.getSearchBarController().reset();
			activity.getStatusBarController().reset();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_personal, container, false);
		// Reset first, then set the tab title; the editor child resets the title bar again when it
		// builds its own view.
		clearGlobalView();
		initialGlobalView();

		// The last tab is kept in the activity intent, so a recreated view reopens it. The
		// edit-phone tab's arguments are not kept, so it reopens as the data tab. The data
		// tab is the default.
		String tabName = getActivity().getIntent().hasExtra(KEY_TABNAME)?getActivity().getIntent().getStringExtra(KEY_TABNAME):TAB_DATA;
		if (TAB_EDIT_PHONE.equals(tabName)) {
			tabName = TAB_DATA;
		}
		switchTab(tabName, null);
		// Paired with unregister in onDestroyView, so each created view registers once.
		EventBus.getDefault().register(this);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		EventBus.getDefault().unregister(this);
	}

	public void switchTab(String tabTag, Bundle bundle) {
		Fragment fragment = null;
		// Recorded before the lookup, so even an unrecognised tag is saved in the intent, though
		// no child is switched.
		getActivity().getIntent().putExtra(KEY_TABNAME, tabTag);
		if (TAB_DATA.equals(tabTag)) {
			fragment = new FragmentPersonalData();
		} else if (TAB_SETTING.equals(tabTag)) {
			fragment = new FragmentSetting();
		} else if (TAB_EDIT_PHONE.equals(tabTag)) {
			fragment = new FragmentEditPhone();
		}
		if (fragment != null) {
			fragment.setArguments(bundle);
			switchFragment(fragment);
		}
	}

	private void switchFragment(Fragment fragment) {
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.replace(R.id.Personal_frames, fragment);
		// Allows the switch after the state has been saved, such as when an event arrives then; in
		// that case the change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
	}

	public void startSetting() {
		switchTab(TAB_SETTING, null);
	}

	public void cancelSetting() {
		switchTab(TAB_DATA, null);
	}
	/**
	 * The bundle keys match what FragmentEditPhone reads; cell becomes its "callType" flag, which
	 * chooses between sending to the server and returning at once.
	 */
	public void startEditPhone(String numbers, String text, String type, boolean cell) {
		Bundle bundle = new Bundle();
		bundle.putString("number", numbers);
		bundle.putString("type", type);
		bundle.putString("text", text);
		bundle.putBoolean("callType", cell);

		switchTab(TAB_EDIT_PHONE, bundle);
	}

	public void completeEditPhone() {
		switchTab(TAB_DATA, null);
	}

	public void cancelEditPhone() {
		switchTab(TAB_DATA, null);
	}
}
