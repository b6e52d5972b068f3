/*
 * Shows a personal address book screen inside a scroll view with three lists: categories, a
 * collapsible favorites section and a collapsible group section. Data comes from
 * FragmentAddressBookDataTask. It runs on the calling thread from onResume, and through a
 * TaskRunner when events arrive or the search key changes. onLoadFinished then either fills
 * favorites and groups, or, while a search key is set, puts the results into the categories list
 * and hides the other sections. Searching, including voice input, is driven by the host activity's
 * SearchBarController. Taps open a contact card, a chat, a location dial or a contact view. The
 * fold state of each section is kept in PreferencesUtil under two keys.
 */
package com.torbeto.mobile.ezuc.addressbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.action.DialLocation;
import com.torbeto.mobile.ezuc.action.PermissionCheck;
import com.torbeto.mobile.ezuc.action.ShowMobilePhoneContactAction;
import com.torbeto.mobile.ezuc.adapter.FavoriteAdapter;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ListItem;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.ConferenceHelper;
import com.torbeto.mobile.ezuc.util.ContactCardUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.view.ExEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPersonalAddressBook extends BaseFragment implements AdapterView.OnItemClickListener,
		ConferenceHelper.VerifyComplete, View.OnClickListener, SearchBarController.ISearchAction,
		AbsListView.OnScrollListener {

	/**
	 * Ids stored on the category ListItems; onItemClick matches on them to open the phone or
	 * external address book.
	 */
	public static final int TYPE_PHONE_ADDRESS_BOOK = 0;
	public static final int TYPE_EXTERNAL_CONTACT = 1;

	/**
	 * Compared with the clicked button's tag in onClick to decide which dialog to dismiss.
	 */
	private static class DialogTag {
		public static final String CONFIRMDELETE = "confirm delete";
		public static final String RENAME = "rename";
	}
	
	private FavoriteAdapter mGroupAdapter; // My Group
	private FavoriteAdapter mFavoriteAdapter; // Favorite
	private FavoriteAdapter mCategoriesListAdapter; // Categories
	private FrameLayout mFavoriteLayout;
	private ImageView mFavoriteFoldImg;
	private ListView mFavoriteList;
	private ListView mCategoriesList;
	private ListView mMyGroupList;
	private ContactCardUtils mContactCard;
	private FrameLayout mMyGroupLayout;
	private ImageView mMyGroupFoldImg;
	private ExEditText mInputSearch;

	/**
	 * Null or blank means the normal sectioned view; any other value means search mode. Only
	 * searchAction and deleteSearchAction set it.
	 */
	private String mSearchKey;
	private Dialog mDeleteConfirmDialog, mRenameDialog;

	/**
	 * Height of one row, measured once from the first row of whichever list is sized first, then
	 * reused for all three lists. It stays 0 until a list with at least one row is measured.
	 */
	private int mItemHeight;

	/**
	 * Preference keys under which the favorites and group sections are recorded as collapsed.
	 */
	private static final String KEY_MY_FAVORITE = "MY_FAVORITE";
	private static final String KEY_MY_GROUP = "MY_GROUP";
	/**
	 * Runner for the current asynchronous load. Each refresh destroys the previous runner before
	 * starting a new one, so only the latest result is delivered.
	 */
	private TaskRunner mUpdateTaskRunner;

	/**
	 * The lists are sized to fit all their rows, so content scrolls with this outer view.
	 */
	private ScrollView mScrollView;

	public void scrollToTop() {
		if (mScrollView != null) {
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * Returns whether the contact card handled the dismiss, or false before onCreateView has
	 * created the card.
	 */
	public boolean dismiss() {
		if (mContactCard != null) {
			return mContactCard.dismiss();
		}

		return false;
	}
	
	/**
	 * Registered in onCreate because registerForActivityResult has to be called before the
	 * fragment is started.
	 */
	private ActivityResultLauncher<Intent> speechLauncher;

	/**
	 * Only toggles the view; onClick records the new state in preferences. When showing, the
	 * height is recomputed because rows may have changed while the list was hidden.
	 */
	private void switchGroup(final ImageView img, ListView list) {
		if (list.getVisibility() == View.VISIBLE) {
			list.setVisibility(View.GONE);
			img.setImageResource(R.drawable.dark_unfold);
		}
		else {
			list.setVisibility(View.VISIBLE);
			setListViewHeight(list);

			img.setImageResource(R.drawable.dark_fold);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if(result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
						ArrayList<String> result_ = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						if (result_ != null && !result_.isEmpty()) {
							// Only the first, highest ranked recognition alternative is placed in
							// the search field.
							mInputSearch.setText(result_.get(0));
						}
					}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_address_book, container, false);

		clearGlobalView();
		mScrollView = rootView.findViewById(R.id.scrollView1);
		// Null when the host is not a UCBaseActivity; the contact card and speakSearchAction then
		// get a null field.
		mInputSearch = initialGlobalView();

		mContactCard = new ContactCardUtils(getActivity(), mInputSearch);

		// The categories list also serves as the search result list; onLoadFinished swaps its
		// content.
		mCategoriesListAdapter = new FavoriteAdapter(getContext(), 0);
		mCategoriesList = rootView.findViewById(R.id.categoriesList);
		mCategoriesList.setAdapter(mCategoriesListAdapter);
		mCategoriesList.setOnScrollListener(this);
		mCategoriesList.setOnItemClickListener(this);

		// Must run after the adapter is attached, because setListViewHeight reads the adapter back
		// from the list view.
		initCategoriesList();

		mFavoriteAdapter = new FavoriteAdapter(getContext(), 1);
		mFavoriteList = rootView.findViewById(R.id.favoriteList);
		mFavoriteList.setAdapter(mFavoriteAdapter);
		mFavoriteList.setOnScrollListener(this);
		mFavoriteList.setOnItemClickListener(this);

		mFavoriteLayout = rootView.findViewById(R.id.favoriteLayout);
		mFavoriteFoldImg = rootView.findViewById(R.id.favoriteFoldImg);
		mFavoriteLayout.setOnClickListener(this);

		mGroupAdapter = new FavoriteAdapter(getContext(), 2);
		mMyGroupList = rootView.findViewById(R.id.mygroupList);
		mMyGroupList.setAdapter(mGroupAdapter);
		mMyGroupList.setOnItemClickListener(this);
		mMyGroupList.setOnScrollListener(this);

		mMyGroupLayout = rootView.findViewById(R.id.mygroupLayout);
		mMyGroupFoldImg = rootView.findViewById(R.id.mygroupFoldImg);
		mMyGroupLayout.setOnClickListener(this);

		// Paired with unregister in onDestroyView, so event handlers only run while the views and
		// adapters exist.
		EventBus.getDefault().register(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any load still running so its result is not delivered to adapters destroyed below.
		if (mUpdateTaskRunner != null) {
			mUpdateTaskRunner.onDestroy();
			mUpdateTaskRunner = null;
		}

		mCategoriesList.setAdapter(null);
		mMyGroupList.setAdapter(null);

		mFavoriteAdapter.destroy();
		mGroupAdapter.destroy();
		mCategoriesListAdapter.destroy();
		mContactCard.dismiss();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Hides the title bar's right buttons, shows the search bar and makes this fragment its
	 * listener. Returns the bar's input field, or null for other activities.
	 */
	private ExEditText initialGlobalView() {
		Log.i("FragmentPersonalAddressBook", "FragmentPersonalAddressBook clearGlobalView");
		FragmentActivity activity = getActivity();

		if (activity instanceof UCBaseActivity) {
			UCBaseActivity ucActivity = (UCBaseActivity) activity;
			ucActivity.getTitleBarController().hideRightBtnGroup();

			SearchBarController searchBarController = ucActivity.getSearchBarController();
			searchBarController.showSearch(true);
			searchBarController.setSearchListener(this);

			return searchBarController.getInputSearch();
		}

		return null;
	}

	private void clearGlobalView() {
		Log.i("FragmentPersonalAddressBook", "FragmentPersonalAddressBook clearGlobalView");
	}

	/**
	 * Rebuilds the entries on each call. The phone address book is always listed; external
	 * contacts are listed only when hasPhoneCallLicense is true, so a license change shows up on
	 * the next refresh. The list is then resized to its new row count.
	 */
	private void initCategoriesList() {

		List<Object> list = new ArrayList<Object>();

		ListItem categoriesList = new ListItem();
		categoriesList.setId(TYPE_PHONE_ADDRESS_BOOK);
		categoriesList.setTitle(getString(R.string.abook_phone_address_book));
		list.add(categoriesList);

		if (PreferencesUtil.hasPhoneCallLicense(getContext())) {

			categoriesList = new ListItem();
			categoriesList.setId(TYPE_EXTERNAL_CONTACT);
			categoriesList.setTitle(getString(R.string.abook_mycontact_list));
			list.add(categoriesList);
		}

		mCategoriesListAdapter.setContent(list);
		mCategoriesListAdapter.notifyDataSetChanged();

		setListViewHeight(mCategoriesList);
	}

	/**
	 * Sets the height to all rows plus the dividers between them, so the list never needs to
	 * scroll inside the ScrollView. Example: 3 rows of 48 px with a 2 px divider give 3 * 48 + 2 *
	 * 2 = 148 px. An empty adapter gives height 0. A null list or adapter leaves the layout
	 * untouched.
	 */
	private void setListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		int count = listAdapter.getCount();
		if (count > 0) {
			// Measured unconstrained only once, so every row in every list is assumed to have the
			// first row's height.
			if (mItemHeight == 0) {
				View listItem = listAdapter.getView(0, null, listView);
				listItem.measure(0, 0);
				mItemHeight = listItem.getMeasuredHeight();
			}
			totalHeight = mItemHeight * listAdapter.getCount();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
		listView.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on the main thread so the lists are filled as soon as the screen is visible;
		// refreshes triggered later go through the TaskRunner.
		refreshAddressBookListNoDelay();
	}
	
	@Override
	public void onPause() {
		// Closes any open contact card before the fragment leaves the foreground.
		mContactCard.dismiss();
		super.onPause();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ContactPhotoChangedEvent contactPhotoChangedEvent) {
		contactPhotoChangedEvent.getJid();
		// Both sections can show contact photos, so both are redrawn.
		mFavoriteAdapter.notifyDataSetChanged();
		mGroupAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ContactHistoryChangedEvent contactHistoryChangedEvent) {
		refreshAddressBookList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventBusMessage message) {

		// Tags are integer codes. Several trigger a full reload. 5000 is the tag
		// showChatRoomDetail posts with a known contact's id, and it opens that contact's card
		// here.
		switch (message.getTag()) {

			case 2018:
			case 2019:
				// Categories are rebuilt first, since their license-dependent entries may have
				// changed, then the data is reloaded.
				initCategoriesList();
				refreshAddressBookList();
				break;

			case 5000:
				// The card is shown only when the message carries a string id.
				if (message.noStringData() == false) {
					String roomId = message.getStringData();
					mContactCard.show(roomId);
				}
				break;

			case 4203:
			case 6106:
			case 8000:
			case 8001:
				refreshAddressBookList();
				break;
			case 4017:
			case 4018:
				mFavoriteAdapter.notifyDataSetChanged();
				break;
			case 8009:
				mFavoriteAdapter.notifyDataSetChanged();
				mGroupAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}

	}

	/**
	 * Restores the section headers after a search is cleared; the lists themselves are reopened by
	 * onLoadFinished according to the saved fold state.
	 */
	private void restroeViewVisiblity() {
		mFavoriteLayout.setVisibility(View.VISIBLE);
		mMyGroupLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Search mode hides both headers and both lists, so only the categories list, now holding
	 * results, remains.
	 */
	private void forceShowSearchView() {
		mFavoriteLayout.setVisibility(View.GONE);
		mMyGroupLayout.setVisibility(View.GONE);
		mFavoriteList.setVisibility(View.GONE);
		mMyGroupList.setVisibility(View.GONE);

	}

	/**
	 * The fold icon appears only when the section has rows, and it matches the list's current
	 * visibility.
	 */
	private void resetListView(final ImageView img, int count, ListView list) {
		img.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		img.setImageResource(list.getVisibility() == View.VISIBLE ? R.drawable.dark_fold : R.drawable.dark_unfold);
		setListViewHeight(list);
	}

	/**
	 * Skipped when not resumed, since onResume reloads anyway. Without a search key the categories
	 * and headers are restored before the data arrives.
	 */
	private void refreshAddressBookList() {

		if (!isResumed()) {
			return;
		}

		if (mSearchKey == null || mSearchKey.trim().isEmpty()) {
			initCategoriesList();
			restroeViewVisiblity();
		}

		if (mUpdateTaskRunner != null) {
			mUpdateTaskRunner.onDestroy();
			mUpdateTaskRunner = null;
		}

		FragmentActivity activity = getActivity();
		mUpdateTaskRunner = MyApplication.newTaskRunner();
		mUpdateTaskRunner.executeAsync(new FragmentAddressBookDataTask(activity, mSearchKey), this::onLoadFinished);
	}

	/**
	 * Same as refreshAddressBookList, but runs the task on the calling thread, with no resumed
	 * check and no runner to cancel.
	 */
	private void refreshAddressBookListNoDelay() {

		if (mSearchKey == null || mSearchKey.trim().isEmpty()) {
			initCategoriesList();
			restroeViewVisiblity();
		}

		FragmentActivity activity = getActivity();
		onLoadFinished(new FragmentAddressBookDataTask(activity, mSearchKey).call());
	}

	/**
	 * The mode is chosen by the search key at delivery time, not at the time the load started.
	 */
	public void onLoadFinished(FragmentAddressBookData data) {
		if (mSearchKey == null || mSearchKey.trim().isEmpty()) {
			mFavoriteAdapter.setContent(data.getResultList());
			mFavoriteAdapter.notifyDataSetChanged();

			mGroupAdapter.setContent(data.getGroupList());
			mGroupAdapter.notifyDataSetChanged();

			resetListView(mFavoriteFoldImg, mFavoriteAdapter.getCount(), mFavoriteList);
			resetListView(mMyGroupFoldImg, mGroupAdapter.getCount(), mMyGroupList);

			// A section is absent from the collapse list when it should be open. This step only
			// opens a section: if favorites are not recorded as collapsed but the list is GONE,
			// switchGroup shows it. It never closes one.
			if (PreferencesUtil.isGeneralBookGroupCollapsed(getContext(), KEY_MY_FAVORITE) == false) {
				if (mFavoriteList.getVisibility() == View.GONE) {
					switchGroup(mFavoriteFoldImg, mFavoriteList);
				}
			}
			if (PreferencesUtil.isGeneralBookGroupCollapsed(getContext(), KEY_MY_GROUP) == false) {
				if (mMyGroupList.getVisibility() == View.GONE) {
					switchGroup(mMyGroupFoldImg, mMyGroupList);
				}
			}
		}
		else { // Search View
			// Results replace the category entries. The next refresh without a key restores them
			// through initCategoriesList.
			mCategoriesListAdapter.setContent(data.getResultList());
			mCategoriesListAdapter.notifyDataSetChanged();

			forceShowSearchView();

			setListViewHeight(mCategoriesList);
		}
	}

	/**
	 * Does nothing unless the host implements PermissionCheck. The action is handed over first so
	 * it can run once the contacts permission check passes.
	 */
	private void showPhoneAddressBook() {
		FragmentActivity activity = getActivity();
		if (activity instanceof PermissionCheck) {
			PermissionCheck permissionActivity = (PermissionCheck) activity;
			permissionActivity.setPermissionAction(new ShowMobilePhoneContactAction(getActivity()));
			permissionActivity.checkContactsPermission();
		}
	}

	private void showExternalAddressBook() {

		// Opens ExternalAddressBook with a right-to-left slide transition.
		Intent intent = new Intent(getActivity(), ExternalAddressBook.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Closes the contact card before state is saved.
		mContactCard.dismiss();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// This list holds category items normally and search results while searching, so every
		// item type is handled here.
		if (parent.getId() == R.id.categoriesList) {

			Object object = parent.getItemAtPosition(position);
			if (object == null) {
				return;
			}

			if (object instanceof ListItem) {
				ListItem listItem = (ListItem) object;
				int listId = listItem.getId();
				if (listId == TYPE_PHONE_ADDRESS_BOOK) {
					showPhoneAddressBook();
				}
				else if (listId == TYPE_EXTERNAL_CONTACT) {
					showExternalAddressBook();
				}
			}
			else if (object instanceof ChatRoomInfo) {
				showChatRoomDetail((ChatRoomInfo) object);
			}
			else if (object instanceof LiteContact) {

				LiteContact contact = (LiteContact) object;

				String myJid = PreferencesUtil.getUserJid(getActivity());
				// Tapping your own entry opens your own contact info instead of a card.
				if (contact.getJid().equals(myJid)) {
					AppUtils.startContactInfo(getActivity(), contact.getJid());
				}
				else if (PreferencesUtil.hasVideoCallLicense(getActivity()) == false
						&& JidUtil.isLocationJid(contact.getJid())) { // Check mobility.

					// Reached for location jids when there is no video call license; dialing waits
					// on the host's microphone permission check.
					FragmentActivity activity = getActivity();
					if (activity instanceof PermissionCheck) {
						PermissionCheck permissionActivity = (PermissionCheck) activity;
						permissionActivity.setPermissionAction(new DialLocation(getActivity(), contact.getJid(), false));
						permissionActivity.checkMicPermission();
					}
				}
				else {
					// All other contacts get the contact card.
					mContactCard.show(contact.getJid());
				}
			}
			else if (object instanceof LiteMyContact) {
				LiteMyContact myContact = (LiteMyContact) object;
				AppUtils.startViewContact(getActivity(), myContact.getId());
			}
		}
		else if (parent.getId() == R.id.listview) {
			Log.d(getClass().getSimpleName(), "list view ...");
		}
		else {

			// Favorites or group lists. No null check is needed because instanceof is false for
			// null.
			Object object = parent.getItemAtPosition(position);

			if (object instanceof ChatRoomInfo) {
				showChatRoomDetail((ChatRoomInfo) object);
			}
			else if (object instanceof LiteContact) {
				LiteContact contact = (LiteContact) object;

				String myJid = PreferencesUtil.getUserJid(getActivity());
				if (contact.getJid().equals(myJid)) {
					AppUtils.startContactInfo(getActivity(), contact.getJid());
				}
				else if (PreferencesUtil.hasVideoCallLicense(getActivity()) == false
						&& JidUtil.isLocationJid(contact.getJid())) { // Check mobility.
					FragmentActivity activity = getActivity();
					if (activity instanceof PermissionCheck) {
						PermissionCheck permissionActivity = (PermissionCheck) activity;
						permissionActivity.setPermissionAction(new DialLocation(getActivity(), contact.getJid(), false));
						permissionActivity.checkMicPermission();
					}
				}
				else {
					mContactCard.show(contact.getJid());
				}
			}
			else if (object instanceof LiteMyContact) {
				LiteMyContact myContact = (LiteMyContact) object;
				AppUtils.startViewContact(getActivity(), myContact.getId());
			}
		}
	}

	/**
	 * Type 0 posts tag 5000 for a known contact, which onMessage turns into a contact card;
	 * otherwise it opens the chat directly. Types 1 and 2 fetch the meetme record first, then open
	 * the chat. Other types do nothing.
	 */
	private void showChatRoomDetail(ChatRoomInfo roomInfo) {
		Log.i("FragmentPersonalAddressBook", "按下  type:" + roomInfo.getType() + " roomId:" + roomInfo.getChatRoomId());
		Context context = getContext();
		if (roomInfo.getType() == 0) {

			Log.i("FragmentPersonalAddressBook", "開啟一對一聊天:" + roomInfo.getChatRoomId());
			if (ContactManager.getContact(context, roomInfo.getChatRoomId()) != null) {
				EventBusMessage message = new EventBusMessage(5000, roomInfo.getChatRoomId());
				EventBus.getDefault().post(message);
			}
			else {
				AppUtils.startChat(this.getActivity(), roomInfo.getChatRoomId(), null);
			}

		}
		else if (roomInfo.getType() == 1 || roomInfo.getType() == 2) {

			MeetmeManager.getMeetme(context, roomInfo.getChatRoomId());
			AppUtils.startChat(this.getActivity(), roomInfo.getChatRoomId(), null);
		}
	}

	@Override
	public void verifyComplete(String pin, long category, String roomId) {
		// Opens the conference chat with the pin once verification completes.
		AppUtils.startChatConference(this.getActivity(), roomId, null, pin);
	}

	@Override
	public void onClick(View v) {
		// A header tap toggles the section and flips its saved state, so later loads reopen or
		// keep it closed to match.
		if (v.getId() == R.id.favoriteLayout) {
			switchGroup(mFavoriteFoldImg, mFavoriteList);

			if (PreferencesUtil.isGeneralBookGroupCollapsed(getContext(), KEY_MY_FAVORITE)) {
				PreferencesUtil.removeFromGeneralBookCollapseList(getContext(), KEY_MY_FAVORITE);
			}
			else {
				PreferencesUtil.addToGeneralBookCollapseList(getContext(), KEY_MY_FAVORITE);
			}

		}
		else if (v.getId() == R.id.mygroupLayout) {
			switchGroup(mMyGroupFoldImg, mMyGroupList);

			if (PreferencesUtil.isGeneralBookGroupCollapsed(getContext(), KEY_MY_GROUP)) {
				PreferencesUtil.removeFromGeneralBookCollapseList(getContext(), KEY_MY_GROUP);
			}
			else {
				PreferencesUtil.addToGeneralBookCollapseList(getContext(), KEY_MY_GROUP);
			}

		}
		else if (v.getId() == R.id.positivebtn) {
			Object tag = v.getTag();
			// The positive button only closes the delete confirmation; other tags are ignored.
			if (tag != null && DialogTag.CONFIRMDELETE.equals(tag)) {
				if (mDeleteConfirmDialog != null) {
					mDeleteConfirmDialog.dismiss();
					mDeleteConfirmDialog = null;
				}
			}
		}
		else if (v.getId() == R.id.negativebtn) {
			Object tag = v.getTag();

			// The negative button closes whichever dialog its tag names.
			if (DialogTag.RENAME.equals(tag)) {
				if (mRenameDialog != null) {
					mRenameDialog.dismiss();
					mRenameDialog = null;
				}
			}
			else if (DialogTag.CONFIRMDELETE.equals(tag) && mDeleteConfirmDialog != null) {
				mDeleteConfirmDialog.dismiss();
				mDeleteConfirmDialog = null;
			}

		}
	}

	/**
	 * Required by OnScrollListener; the lists are registered, but scrolling triggers nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void searchAction(String key) {
		// A blank key is treated like no key, so typing spaces returns to the sectioned view.
		mSearchKey = key;
		refreshAddressBookList();
	}

	@Override
	public void deleteSearchAction() {
		// Clearing the search returns to the favorites and group sections.
		mSearchKey = null;
		refreshAddressBookList();
	}

	@Override
	public void speakSearchAction() {
		// Asks for free-form speech; the text arrives in the speechLauncher callback.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			// Cleared first so the field is empty while recognition runs.
			mInputSearch.setText("");
			speechLauncher.launch(intent);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getContext(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
		}
	}
}
