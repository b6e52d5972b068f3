/*
 * Shows the company address book as an expandable, grouped list with three orderings
 * (alphabetical, by department, by phone status), picked from a drop-down opened by the title-bar
 * sort button and saved in preferences. Data is loaded by a CompanyAddressBookDataTask, either on
 * the calling thread or through a TaskRunner, and passed to onLoadFinished, which feeds
 * dataLoadFinish. onCreateView creates the sensor manager and contact card and registers with
 * EventBus, so onResume relies on it having run first. Accelerometer shakes collapse every group
 * while no search text is entered. EventBus messages trigger a refresh, and tapping a child opens
 * own info, dials a location or shows a contact card.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.action.DialLocation;
import com.torbeto.mobile.ezuc.action.PermissionCheck;
import com.torbeto.mobile.ezuc.adapter.BaseGroupListAdapter;
import com.torbeto.mobile.ezuc.adapter.CompanyAddressBookAdapter;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ContactCardUtils;
import com.torbeto.mobile.ezuc.util.DropDownUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCompanyAddressBook extends
		BaseFragmentSearchableAddressBook<Object> implements
		AdapterView.OnItemClickListener, SensorEventListener {
	private ImageView mMoreBtn;
	private DropDownUtils mDropDownMenu;

    private String tmpJid;
    private ContactCardUtils mContactCard;

	/**
	 * Total acceleration, measured in g, must go above this for a reading to count as a shake.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2f;
	/**
	 * A shake within 500 ms of the last counted one is ignored, so one physical shake is counted
	 * once.
	 */
	private static final int SHAKE_SLOP_TIME_MS = 500;
	/**
	 * After more than 3000 ms without a counted shake, the running count starts again from one.
	 */
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
	private SensorManager mSensorManager;
	private Sensor mShake;
	/**
	 * Wall-clock time in ms of the last counted shake; it starts at 0, so the first shake is
	 * always counted.
	 */
	private long mShakeTimestamp;
	private int mShakeCount;

	/**
	 * These values are compared with both the tapped drop-down position and the stored selection,
	 * so the order of the menu entries decides which mode each entry selects.
	 */
	private static class Menu {
		public static final int ALPHABET = 0;
		public static final int DEPARTMENT = 1;
		public static final int PHONE_STATUS = 2;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		try {
			if (event != null && event.values != null && event.values.length >= 3) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// Dividing by gravity gives g units, so a phone at rest reads about 1; for values
				// (20, 0, 9.81), gX is about 2.04 and gAll about 2.27, which is above 2 and counts
				// as a shake.
				double gX = x / SensorManager.GRAVITY_EARTH;
				float gY = y / SensorManager.GRAVITY_EARTH;
				float gZ = z / SensorManager.GRAVITY_EARTH;

				float gAll = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
				boolean isShaking = gAll > SHAKE_THRESHOLD_GRAVITY;
				if (isShaking) {
					long now = System.currentTimeMillis();
					// Debounce, for example: last shake at 1000 and now 1300 gives 1500 > 1300, so
					// the reading is dropped.
					if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
						return;
					}

					// For example, last shake at 1000 and now 4500 gives 4000 < 4500, so the count
					// resets before this shake is added.
					if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
						mShakeCount = 0;
					}

					mShakeTimestamp = now;
					mShakeCount = mShakeCount + 1;
					onShake(mShakeCount);
				}
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The count is not used; groups collapse only when the search box is empty, so a filtered
	 * result stays expanded.
	 */
	public void onShake(int count) {
		String text = getIndexController().getSearchText();
		if(TextUtils.isEmpty(text)) {
			super.collpaseAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with the unregister in onPause, so the sensor is listened to only while
		// the fragment is resumed.
		mSensorManager.registerListener(this, mShake,
				SensorManager.SENSOR_DELAY_NORMAL);


		// The host intent is read again on every resume, so a findContactByMail request shows its
		// card each time the fragment resumes while that intent is unchanged.
		Intent intent = getActivity().getIntent();
		String action = intent.getStringExtra("action");
		if("findContactByMail".equals(action)) {
			String email = intent.getStringExtra("email");
			Log.i(this.getClass().getSimpleName(),"findContactByMail email:" + email);
			tmpJid = UCDBContact.getContactJidByEmail(getActivity(), email);
			if(tmpJid != null && mContactCard != null) {
				// The card is shown after a 100 ms delay on the main looper instead of
				// immediately.
				Handler h = new Handler(Looper.getMainLooper());
				h.postDelayed(()->{
					mContactCard.show(tmpJid);
				}, 100);
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Returns true only when an open contact card was dismissed; without a card it returns false.
	 */
	public boolean dismiss() {
		if(mContactCard != null) {
			return mContactCard.dismiss();
		}else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tmpJid = null;
		if(mDropDownMenu != null) {
			mDropDownMenu.dismiss();
			mDropDownMenu = null;
		}

		if(mContactCard != null) {
			mContactCard.dismiss();
			mContactCard = null;
		}
	}

	@Override
	protected void refreshDataListNoDelayInternal(BaseGroupListAdapter<Object> adapter) {
		FragmentActivity activity = getActivity();
		String text = getIndexController().getSearchText();
		CompanyAddressBookAdapter a = (CompanyAddressBookAdapter)adapter;
		CompanyAddressBookDataTask task = new CompanyAddressBookDataTask(activity, text,a);
		AddressBookData<Object> data = task.call();

		onLoadFinished(data);
	}

	@Override
	protected void getRefreshAsyncTask(TaskRunner runner, BaseGroupListAdapter<Object> adapter) {
		FragmentActivity activity = getActivity();
		String text = getIndexController().getSearchText();
		CompanyAddressBookAdapter a = (CompanyAddressBookAdapter)adapter;
		// Same task as the synchronous refresh, but run by the runner, with onLoadFinished as the
		// callback for the result.
		runner.executeAsync(new CompanyAddressBookDataTask(activity, text, a), this::onLoadFinished);
	}

	@Override
	public void dataLoadFinish(BaseGroupListAdapter<Object> adapter, AddressBookData<Object> data) {
		// The group-header flag is applied before the content is set, so the adapter builds its
		// groups with the current setting.
		adapter.setShowGroup(data.isShowGroup());
		adapter.setContent(data.getGroupList());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The contact card is dismissed before the state is saved.
		mContactCard.dismiss();
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Returning false leaves the list's default child-click handling in place.
		CompanyAddressBookAdapter adp = (CompanyAddressBookAdapter)parent.getExpandableListAdapter();
		LiteContact contact = (LiteContact)adp.getChild(groupPosition, childPosition);
		String userJid = PreferencesUtil.getUserJid(getActivity());
		if(contact != null) {
			// Tapping one's own entry opens the contact info screen instead of the card.
			if(contact.getJid().equals(userJid)) {
				AppUtils.startContactInfo(getActivity(), contact.getJid());
			} else if(!PreferencesUtil.hasVideoCallLicense(getActivity()) &&
					JidUtil.isLocationJid(contact.getJid())) {
				// The host activity is cast to PermissionCheck, so it must implement it; the
				// location dial is set as the pending action and runs after the microphone
				// permission check.
				PermissionCheck permissionCheck = (PermissionCheck)getActivity();
				if(permissionCheck != null) {
					permissionCheck.setPermissionAction(new DialLocation(getActivity(), contact.getJid(),false));
					permissionCheck.checkMicPermission();
				}
			} else {
				String jid = contact.getJid();
				Log.i(this.getClass().getSimpleName(),"mContactCard jid:" + jid);
				mContactCard.show(jid);
			}
		}

		return false;
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.fragment_company_address_book;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ContactPhotoChangedEvent event) {
		final String jid = event.getJid();
		Log.d(this.getClass().getSimpleName(), " onReceive PHOTO_CHANGED_ACTION"+jid);
		refreshDataList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventBusMessage event) {
		// Tags 4017, 4018 and 8001 reload the list; any other tag is ignored.
		switch (event.getTag()) {
			case 4017:
			case 4018:
			case 8001:
				refreshDataList();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CompanyAddressBookAdapter.Mode mode = null;
		CompanyAddressBookAdapter adapter = (CompanyAddressBookAdapter)getAdapter();

		// Saved even when the mode is unchanged, so the next opened menu and the next initial()
		// use this position.
		PreferencesUtil.setEmpBookMenuSelection(getContext(), position);
		switch (position) {
		case Menu.ALPHABET:
			mode = CompanyAddressBookAdapter.Mode.Alphabet;
			if(!adapter.getMode().equals(mode)) {
				adapter.setMode(mode);
				if(mDropDownMenu != null) {
					mDropDownMenu.setFocusItem(position);
				}

				// The alphabet index bar is enabled only in alphabetical mode; the other two modes
				// disable it.
				getIndexController().setEnable(true);
				refreshDataList();
				getIndexController().updateVisibility();
			}
			break;
		case Menu.DEPARTMENT:
			mode = CompanyAddressBookAdapter.Mode.Department;
			
			if(!adapter.getMode().equals(mode)) {
				adapter.setMode(mode);
				if(mDropDownMenu != null) {
					mDropDownMenu.setFocusItem(position);
				}

				getIndexController().setEnable(false);
				refreshDataList();
				getIndexController().updateVisibility();
			}
			break;
			
		case Menu.PHONE_STATUS:
			mode = CompanyAddressBookAdapter.Mode.PhoneStatus;
			
			if(!adapter.getMode().equals(mode)) {
				adapter.setMode(mode);
				if(mDropDownMenu != null) {
					mDropDownMenu.setFocusItem(position);
				}

				getIndexController().setEnable(false);
				refreshDataList();
				getIndexController().updateVisibility();
			}
			break;
		}
		if(mDropDownMenu != null) {
			mDropDownMenu.dismiss();
		}
	}

	@Override
	public BaseGroupListAdapter<Object> initial(Bundle b) {
		CompanyAddressBookAdapter adp = new CompanyAddressBookAdapter(getActivity());

		int menu = PreferencesUtil.getEmpBookMenuSelection(getContext());


		switch (menu) {
			case Menu.ALPHABET:
				adp.setMode(CompanyAddressBookAdapter.Mode.Alphabet);
				break;
			case Menu.DEPARTMENT:
				adp.setMode(CompanyAddressBookAdapter.Mode.Department);
				break;
			case Menu.PHONE_STATUS:
				adp.setMode(CompanyAddressBookAdapter.Mode.PhoneStatus);
				break;
		}
		return adp;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		clearGlobalView();
		initialGlobalView();

		// The contact card and sensor objects are created here, so onResume and
		// onSaveInstanceState depend on the view having been created first.
		mContactCard = new ContactCardUtils(getActivity(), getEdit());
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		mShake = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// This is paired with the unregister in onDestroyView, so events reach the fragment only
		// while its view exists.
		EventBus.getDefault().register(this);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	private void initialGlobalView() {
		Log.i("FragmentCompanyAddressBook", "FragmentCompanyAddressBook initialGlobalView:");
		FragmentActivity activity = getActivity();
		// The sort button and search bar are set up only in a UCBaseActivity; in any other host
		// mMoreBtn stays null.
		if(activity instanceof UCBaseActivity) {
			final UCBaseActivity baseActivity = (UCBaseActivity)activity;
			mMoreBtn = baseActivity.getTitleBarController().
					enableSortBtn((v)->{
						onSortClicked();
					});
			baseActivity.getSearchBarController().showSearch(true);
			baseActivity.getSearchBarController().setSearchListener(this);
			
		}


	}

	/**
	 * Toggles the menu: an open menu is closed, and otherwise a new drop-down is built, anchored
	 * to the sort button, with this fragment as its item listener and the saved selection focused.
	 */
	private void onSortClicked() {
		if((mDropDownMenu != null) && mDropDownMenu.isShow()) {
			mDropDownMenu.dismiss();
		} else {
			mDropDownMenu = new DropDownUtils(getActivity(), mMoreBtn,
					getResources().getStringArray(R.array.companyaddressbook_menu), this, true);
			int menu = PreferencesUtil.getEmpBookMenuSelection(getContext());
			mDropDownMenu.setFocusItem(menu);
			mDropDownMenu.show();
		}
	}
	
	private void clearGlobalView() {
		Log.i("FragmentCompanyAddressBook", "FragmentCompanyAddressBook clearGlobalView:");
	}

	@Override
	public boolean isGroupCollapsed(String groupName) {
		CompanyAddressBookAdapter adp = (CompanyAddressBookAdapter)getAdapter();
		if(adp.getMode().equals(CompanyAddressBookAdapter.Mode.Department)) {
			return PreferencesUtil.isOrgAddressBookGroupCollapsed(getActivity(), groupName);
		} else if(adp.getMode().equals(CompanyAddressBookAdapter.Mode.PhoneStatus)) {
			return PreferencesUtil.isStatusAddressBookGroupCollapsed(getActivity(), groupName);
		} else if(adp.getMode().equals(CompanyAddressBookAdapter.Mode.Alphabet)) {
			return PreferencesUtil.isCompanyAddressBookGroupCollapsed(getActivity(), groupName);
		}
		return false;
	}
}
