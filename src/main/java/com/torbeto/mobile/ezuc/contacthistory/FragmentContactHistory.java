/*
 * Shows the chat and contact history list with search, a dial keypad, and the shared title bar's
 * status icon and add-button menu. On resume the cached ContactHistoryData is shown at once. A
 * ContactHistoryTask built from the current search key is then run on a TaskRunner, and
 * onLoadFinished both caches its result and hands it to the adapter through reloadData. EventBus
 * events and search changes restart that same refresh path. The activity-result launchers are
 * registered in onCreate, while the bus is registered in onCreateView and unregistered in
 * onDestroyView, so the two must stay paired.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.action.DialPad;
import com.torbeto.mobile.ezuc.action.PermissionCheck;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatMsgSearch;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.ChatRoomSearch;
import com.torbeto.mobile.ezuc.bean.ContactHistoryFooter;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.contacthistory.menu.CancelOnTopMenuItem;
import com.torbeto.mobile.ezuc.contacthistory.menu.ContactHistoryMenuItem;
import com.torbeto.mobile.ezuc.contacthistory.menu.CopyNumberMenuItem;
import com.torbeto.mobile.ezuc.contacthistory.menu.DeleteOnMenuItem;
import com.torbeto.mobile.ezuc.contacthistory.menu.OnTopMenuItem;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.event.ChatRemoveFromChatRoomEvent;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.phone.PhoneHistoryActivity;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.DropDownAction;
import com.torbeto.mobile.ezuc.util.DropDownUtils;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeypadController;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.SearchBarController;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ExEditText;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks for the add button and the keypad toggle in onClick, and search-bar callbacks
 * through ISearchAction.
 */
public class FragmentContactHistory extends BaseFragment implements View.OnClickListener, SearchBarController.ISearchAction {

	//views
	private TextView mTitle;
	/**
	 * Badge on the add button, visible only when logged in and the "PUNCH_REMINDER_FLAG"
	 * preference is true.
	 */
	private View mAddBtnUnreadAmountView;
	private View mAddView;
	private ImageView mConnectionStatus;
	/**
	 * Keypad toggle plus the three call buttons; outbound starts visible, while voice and video
	 * are shown only after onOutboundClick opens the keypad.
	 */
	private View mBtnKeypad;
	private TextView mOutboundCall;
	private TextView mVoiceCall;
	private TextView mVideoCall;
	private RecyclerView mRecyclerView;
	private TextView mNoDataView;
	private RelativeLayout mNoDataViewLayout;
	private ExEditText mInputSearch;

	//variables
	private KeypadController mKeypadController;
	private ChatHistoryAdapter mAdapter;
	/**
	 * Current search text, null until the first searchAction; every ContactHistoryTask is built
	 * from it, and it picks the no-data text and whether message hits open the search screen.
	 */
	private String mSearchKey;

	/**
	 * At most one menu dialog exists; it is dismissed before a new one is built, after an item
	 * runs, and in onDestroyView.
	 */
	private Dialog mMultiItemDialog;

	private DropDownUtils mDropDownMenu;
	/**
	 * Rebuilt on every long press; dialog positions index straight into it, so its order must
	 * match the labels shown.
	 */
	private List<ContactHistoryMenuItem> menuList = null;
	/**
	 * Rebuilt on every add-button click; DropDownListItemClickListener indexes it by the clicked
	 * position.
	 */
	private List<DropDownAction> dropDownActionList = null;
	private final DropDownListItemClickListener mDropDownListener = new DropDownListItemClickListener();
	/**
	 * All three launchers are created in onCreate, because the Activity Result API requires
	 * registration while the fragment is being created, not on demand.
	 */
	private ActivityResultLauncher<Intent> retruLauncher;
	private ActivityResultLauncher<Intent> speechLauncher;
	/**
	 * Handed to the chat-group drop-down action; its result carries the picked members under
	 * "jidList".
	 */
	private ActivityResultLauncher<Intent> launcher;
	/**
	 * Only the latest refresh runner is kept; any earlier one is destroyed before a new one starts
	 * and again in onDestroyView.
	 */
	private TaskRunner mUpdateTaskRunner;
	/**
	 * Set only when this fragment asks for a multi-member room; tags 8504 and 8505 act only while
	 * it is set and clear it, so room results requested elsewhere are ignored.
	 */
	private boolean isCreateMultiChat = false;

	/**
	 * Takes over the host's shared title and search bars; these view fields are assigned only
	 * here, and only when the host is a UCBaseActivity.
	 */
	private void initialGlobalView() {
		FragmentActivity activity = getActivity();
		if (activity instanceof UCBaseActivity) {
			UCBaseActivity uclActivity = (UCBaseActivity) activity;
			TitleBarController titleBarController = uclActivity.getTitleBarController();
			titleBarController.reset();
			mConnectionStatus = titleBarController.enableStatusBtn(v -> statusBtnClicked());
			// Passes this fragment as the listener, so the click arrives in onClick and is matched
			// on R.id.addBtn.
			mAddView = titleBarController.enableAddBtn(this, true);
			mAddBtnUnreadAmountView = titleBarController.getAddBtnUnreadAmountView();
			mTitle = titleBarController.enableMainTitle(R.string.tab_uclist);

			uclActivity.getSearchBarController().showSearch(true);
			uclActivity.getSearchBarController().setSearchListener(this);
			mInputSearch = uclActivity.getSearchBarController().getInputSearch();
		}
	}

	private void statusBtnClicked(){
		Intent intent = new Intent(getActivity(), ConnectionRetryActivity.class);
		retruLauncher.launch(intent);
	}

	/**
	 * Resets title, search and status bars so nothing set up by a previously shown screen remains;
	 * onCreateView calls it right before initialGlobalView.
	 */
	private void clearGlobalView() {
		FragmentActivity activity = getActivity();
		if (activity instanceof UCBaseActivity) {
			UCBaseActivity uclActivity = (UCBaseActivity) activity;
			uclActivity.getTitleBarController().reset();
			uclActivity.getSearchBarController().reset();
			uclActivity.getStatusBarController().reset();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The retry screen's result is not used; the status icon is updated through bus tags
		// instead.
		retruLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

		});
		// Writes the first recognition result into the search field; an empty or cancelled result
		// leaves the field as is.
		speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
				ArrayList<String> searchResults = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (searchResults != null && !searchResults.isEmpty()) {
					mInputSearch.setText(searchResults.get(0));
				}
			}
		});
		// One selected jid opens a 1:1 chat directly; two or more ask the server for a room with
		// the placeholder subject "-subject-", and the room is opened later when tag 8504 arrives.
		launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
				Log.i(this.getClass().getSimpleName(), "onActivityResult");
				Bundle bundle = result.getData().getExtras();
				ArrayList<String> selectedJids = null;
				if (bundle != null) {
					selectedJids = bundle.getStringArrayList("jidList");
				}

				if (selectedJids == null || selectedJids.isEmpty()) {
					Log.w(this.getClass().getSimpleName(), "selectedJids is empty");
					return;
				}

				Log.i(this.getClass().getSimpleName(), "selectedJids:" + selectedJids);

				if (selectedJids.size() == 1) {
					// 1:1 chat
					AppUtils.startChat(getActivity(), selectedJids.get(0), null);
				} else if (selectedJids.size() > 1) {
					// multi-way-chat
					isCreateMultiChat = true;
					WebAgent agent = getWebAgent();
					agent.createChatRoom("-subject-", selectedJids);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_history, container, false);
		// Clear first, then set up, so title-bar state from the previous screen is wiped before
		// this fragment installs its own buttons.
		clearGlobalView();
		initialGlobalView();

		Activity activity = getActivity();
		mBtnKeypad = view.findViewById(R.id.btnKeypad);
		mBtnKeypad.setOnClickListener(this);
		// Initial state: keypad closed, so only the outbound button shows and voice/video stay
		// hidden.
		mOutboundCall = (TextView)view.findViewById(R.id.btnOutbound);
		mOutboundCall.setVisibility(View.VISIBLE);
		mOutboundCall.setOnClickListener(view2 -> onOutboundClick());
		mVoiceCall = (TextView)view.findViewById(R.id.btnVoiceCall);
		mVoiceCall.setVisibility(View.GONE);
		mVoiceCall.setOnClickListener(view2 -> onVoiceCallClick());
		mVideoCall = (TextView)view.findViewById(R.id.btnVideoCall);
		mVideoCall.setVisibility(View.GONE);
		mVideoCall.setOnClickListener(view2 -> onVideoCallClick());
		mKeypadController = new KeypadController(activity, view, mBtnKeypad, mOutboundCall, mVoiceCall,
				mVideoCall, R.drawable.bg_ic_button_keyboard2, R.drawable.bg_ic_button_keyboard,
				AnimationUtils.loadAnimation(activity, R.anim.in_from_down_phone),
				AnimationUtils.loadAnimation(activity, R.anim.out_to_down_phone), null, true);
		// Plain room hits open the chat; message hits open with message search; a footer expands
		// its section instead of navigating.
		mAdapter = new ChatHistoryAdapter(activity, position -> {
			Log.i("FragmentContactHistory", "Item clicked at adjusted position: " + position);
			Object object = mAdapter.getItem(position);

			if (object instanceof ChatRoomSearch) {
				ChatRoomInfo info = ((ChatRoomSearch)object).getChatRoomInfo();
				openChatroom(info, false);
			} else if (object instanceof ChatMsgSearch) {
				ChatRoomInfo info = ((ChatMsgSearch)object).getChatRoomInfo();
				openChatroom(info, true);
			} else if (object instanceof ContactHistoryFooter) {
				ContactHistoryFooter footer = (ContactHistoryFooter) object;
				// Footer type 0 expands the room results and type 1 the message results; any other
				// type does nothing.
				if (footer.getType() == 0) {
					mAdapter.setMoreRoomsFlag(true);
				} else if (footer.getType() == 1) {
					mAdapter.setMoreMessagesFlag(true);
				}
			}

		}, position -> {
			Log.i("FragmentContactHistory", "Item long clicked at adjusted position: " + position);
			Object object = mAdapter.getItem(position);

			if (object instanceof ChatRoomSearch) {
				ChatRoomInfo info = ((ChatRoomSearch)object).getChatRoomInfo();
				openMenu(info);
			}
			return true;
		});
		mNoDataView = (TextView) view.findViewById(R.id.no_data_view);
		mNoDataViewLayout = (RelativeLayout) view.findViewById(R.id.no_data_view_layout);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mRecyclerView.setAdapter(mAdapter);

		changeStatusImage();

		// Handles the launch intent; for ACTION_CALL the URI's scheme-specific part is trimmed and
		// dashes are removed, so "tel:02-1234-5678" pre-fills "0212345678".
		Intent intent = activity.getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_CALL.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String subUri = uri.getSchemeSpecificPart();
				String number = subUri.trim().replace("-", "");
				mKeypadController.showKeypad(number, null);
			}
			// The action is cleared so that recreating this view does not open the keypad again
			// for the same intent.
			intent.setAction("");
		} else if (Intent.ACTION_MAIN.equals(action) || "com.torbeto.mobileapp.ezphone.mainpage".equals(action)) {
			String phoneAction = intent.getStringExtra("phoneAction");
			String phoneNumber = intent.getStringExtra("phoneNumber");
			String linkId = intent.getStringExtra("linkId");
			if ("sipDial".equals(phoneAction)) {
				mKeypadController.showKeypad(phoneNumber, linkId);
				intent.setAction("");
			}
		}

		// Matched by unregister in onDestroyView; EventBus throws if the same subscriber is
		// registered twice.
		EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * Without a phone-call license only a toast is shown. With the keypad closed, switchKeypad
	 * opens it and outbound is swapped for voice, plus video when licensed. With it open, only the
	 * buttons are restored here and the keypad is not toggled.
	 */
	private void onOutboundClick() {
		if (!PreferencesUtil.hasPhoneCallLicense(getContext())) {
			ToastUtil.show(getActivity(), getString(R.string.permission_no_voice_license), Toast.LENGTH_SHORT);
			return;
		}

		if (!mKeypadController.isShow()) {
			mKeypadController.switchKeypad();
			mOutboundCall.setVisibility(View.GONE);
			mVoiceCall.setVisibility(View.VISIBLE);
			if (PreferencesUtil.hasVideoCallLicense(getContext())) {
				mVideoCall.setVisibility(View.VISIBLE);
			} else {
				mVideoCall.setVisibility(View.GONE);
			}
		} else {
			mOutboundCall.setVisibility(View.VISIBLE);
			mVoiceCall.setVisibility(View.GONE);
			mVideoCall.setVisibility(View.GONE);
		}
	}

	private void onVoiceCallClick() {
		dialKeypadInputNumber(false);
	}

	private void onVideoCallClick() {
		dialKeypadInputNumber(true);
	}

	/**
	 * Fake external-call and fax jids are checked first, so they always open their own screens,
	 * even from message hits. A message hit with a non-blank key opens message search with the
	 * trimmed key; anything else opens the chat.
	 */
	private void openChatroom(ChatRoomInfo info, boolean searchMessage) {
		if (info == null) {
			return;
		}

		Activity activity = getActivity();
		if (JidUtil.isFakeExternalCallJid(info.getChatRoomId())) {
			Intent intent = new Intent(activity, PhoneHistoryActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (JidUtil.isFakeFaxDocJid(info.getChatRoomId())) {
			Intent intent = new Intent(activity, FaxDocActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (searchMessage && StringUtils.isNotBlank(mSearchKey)) {
			Intent intent = new Intent(activity, ChatMsgSearchActivity.class);
			intent.putExtra("searchKey", mSearchKey.trim());
			intent.putExtra("chatId", info.getChatRoomId());
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			AppUtils.startChat(activity, info.getChatRoomId(), null);
		}
	}

	/**
	 * Fax and external-call entries get only an on-top toggle, whose state comes from preferences.
	 * Regular rooms get the toggle from info.isOnTop, a copy-number item when the room is a
	 * conference, and always a delete item.
	 */
	private void openMenu(ChatRoomInfo info) {
		if (info == null) {
			return;
		}

		FragmentActivity activity = getActivity();
		menuList = new ArrayList<>();
		if (JidUtil.isFakeFaxDocJid(info.getChatRoomId())) {
			if (PreferencesUtil.isFaxOnTop(activity)) {
				menuList.add(new CancelOnTopMenuItem(this, info));
			} else {
				menuList.add(new OnTopMenuItem(this, info));
			}
		} else if (JidUtil.isFakeExternalCallJid(info.getChatRoomId())) {
			if (PreferencesUtil.isExternalPhoneOnTop(activity)) {
				menuList.add(new CancelOnTopMenuItem(this, info));
			} else {
				menuList.add(new OnTopMenuItem(this, info));
			}
		} else {
			// type 3 is always a conference; types 1 and 2 only when a conference room exists
			boolean isConf = false;
			if (info.getType() == 3 ||
				((info.getType() == 1 || info.getType() == 2)
					&& UCDBConf.getConfRoomByChatRoomId(getActivity(), info.getChatRoomId()) != null)) {
				isConf = true;
			}

			if (info.isOnTop()) {
				menuList.add(new CancelOnTopMenuItem(this, info));
			} else {
				menuList.add(new OnTopMenuItem(this, info));
			}

			if (isConf) {
				menuList.add(new CopyNumberMenuItem(this, info));
			}

			menuList.add(new DeleteOnMenuItem(this, info));
		}

		showMutiItemDialog();
	}

	public void scrollToTop() {
		if (mRecyclerView != null) {
			mRecyclerView.scrollToPosition(0);
		}
	}

	/**
	 * Labels are added in menuList order, so the clicked position selects the matching item.
	 */
	public void showMutiItemDialog() {
		if (mMultiItemDialog != null) {
			mMultiItemDialog.dismiss();
			mMultiItemDialog = null;
		}

		List<String> items = new ArrayList<>();
		for (ContactHistoryMenuItem mi : menuList) {
			items.add(mi.getName());
		}

		mMultiItemDialog = DialogUtil.createSimpleListViewDialog(getActivity(), getString(R.string.common_title_selection), items,
				(parent, view, position, id) -> {
				// The item runs before the dialog is dismissed; the null check covers an item that
				// already replaced or cleared the dialog.
				menuList.get(position).execute();
				if (mMultiItemDialog != null) {
					mMultiItemDialog.dismiss();
					mMultiItemDialog = null;
				}
			});
	}

	/**
	 * Cached data is shown first, so the list is not empty while the asynchronous reload runs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadData(ContactHistoryCache.get());
		refreshContactHistoryList();
		updateDNDView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * With DND on, the icon is scaled to a square of 3/5 of the title bar height, so a 48 px bar
	 * gives 28 px (28.8 truncated), and it is drawn at the title's right; with DND off, all
	 * compound drawables are cleared.
	 */
	public void updateDNDView() {
		if (PreferencesUtil.isDndOn(getActivity())) {
			int height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dnd, options);
			b.getWidth();
			b.getHeight();
			// square icon at 3/5 of the title bar height
			int size = (int) (height * 3.0 / 5.0);

			Bitmap newBmp = Bitmap.createScaledBitmap(b, size, size, true);

			BitmapDrawable bmd = new BitmapDrawable(getResources(), newBmp);
			mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, bmd, null);
		} else {
			mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ChatRemoveFromChatRoomEvent event) {
		refreshContactHistoryList();
	}

	/**
	 * Only the affected jid's photo is updated; the list is not reloaded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ContactPhotoChangedEvent event) {
		mAdapter.onPhotoChanged(event.getJid());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(ContactHistoryChangedEvent event) {
		refreshContactHistoryList();
	}

	/**
	 * Tags in the first group always reload the list; the others update only the title, status
	 * icon, keypad or single photos, or reload conditionally.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventBusMessage event) {
		switch (event.getTag()) {
			case 900:
			case 2001:
			case 2021:
			case 4201:
			case 4203:
			case 8000:
			case 8001:
			case 8503:
				refreshContactHistoryList();
				break;
			case 1013:
				updateDNDView();
				break;
			case 2011:// start download data
				mTitle.setText(R.string.common_download_data);
				break;
			case 2012:// download data success
				mTitle.setText(R.string.tab_uclist);
				break;
			case 2016:
				changeStatusImage();
				refreshContactHistoryList();
				break;
			case 3002:
			case 9054:
			case 9055:
				changeStatusImage();
				break;
			case 4006:
				if (mKeypadController != null) {
					mKeypadController.onVideoPermissionChanged();
				}
				break;
			// 4017 and 4018 reload only when the adapter currently shows one of the listed
			// employee ids or jids.
			case 4017:
				List<String> emps = event.getListString();
				if (mAdapter.hasContactByEmpId(emps)) {
					refreshContactHistoryList();
				}
				break;
			case 4018:
				List<String> jids = event.getListString();
				if (mAdapter.hasContactByEmpJid(jids)) {
					refreshContactHistoryList();
				}
				break;
			case 6000:
				// A message without long data is skipped; otherwise the channel id is resolved to
				// its jid and only that photo is refreshed.
				if (event.noLongData()) {
					break;
				}
				long chanId = event.getLongData();
				MessageChannel mc = UCDBMessageChannel.getMessageChannelById(getContext(), chanId);
				if (mc != null) {
					mAdapter.onPhotoChanged(mc.getJid());
				}
				break;
			case 8009:
				// The id is turned into an external-contact jid, so 42 becomes
				// "42@externalcontact".
				long chmId = event.getLongData();
				String jid = chmId + "@externalcontact";
				mAdapter.onPhotoChanged(jid);
				break;
			case 8504:
				// The flag is cleared even when no room id comes with the message, so a later 8504
				// will not open a room.
				if (isCreateMultiChat) {
					isCreateMultiChat = false;
					if (event.noStringData()) {
						break;
					}
					String roomId = event.getStringData();
					AppUtils.startChat(getActivity(), roomId, null);
				}
				break;
			case 8505:
				if (isCreateMultiChat) {
					isCreateMultiChat = false;
					ToastUtil.show(getContext(), R.string.chatroom_notice_create_failed, Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs ContactHistoryTask with the current search key on a new runner; its result reaches
	 * onLoadFinished, which caches it and updates the adapter.
	 */
	private void refreshContactHistoryList() {

		if (mUpdateTaskRunner != null) {
			mUpdateTaskRunner.onDestroy();
			mUpdateTaskRunner = null;
		}

		FragmentActivity activity = getActivity();
		mUpdateTaskRunner = MyApplication.newTaskRunner();
		mUpdateTaskRunner.executeAsync(new ContactHistoryTask(activity, mSearchKey), this::onLoadFinished);
	}

	/**
	 * Runs the same task synchronously on the calling thread and applies its result at once.
	 */
	private void refreshContactHistoryListNoDelay() {
		FragmentActivity activity = getActivity();

		ContactHistoryTask task = new ContactHistoryTask(activity, mSearchKey);
		ContactHistoryData data = task.call();
		onLoadFinished(data);
	}

	/**
	 * Logged out hides the add button with INVISIBLE, keeping its space, and hides the badge;
	 * logged in shows it and sets the badge from the punch preference. Registration counts only
	 * when PhoneAgent.isRegistered equals 2.
	 */
	private void changeStatusImage() {

		FragmentActivity activity = getActivity();

		if (mAddView != null) {
			boolean isLogin = WebAgent.isLogin;
			if (!isLogin) {
				mAddView.setVisibility(View.INVISIBLE);
				mAddBtnUnreadAmountView.setVisibility(View.GONE);
			} else {
				mAddView.setVisibility(View.VISIBLE);

				boolean punchFlag = PreferencesUtil.getBoolean(activity, "PUNCH_REMINDER_FLAG", false);
				if (punchFlag) {
					mAddBtnUnreadAmountView.setVisibility(View.VISIBLE);
				} else {
					mAddBtnUnreadAmountView.setVisibility(View.GONE);
				}
			}
		}

		boolean isLogin = WebAgent.isLogin;
		boolean isRegistered = PhoneAgent.isRegistered == 2;
		int imageId = getImageResValue(isLogin, isRegistered);

		mConnectionStatus.setImageResource(imageId);
	}

	/**
	 * Releases the adapter, the open dialog and the refresh runner, then leaves the bus, undoing
	 * what onCreateView set up.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mAdapter.destroy();
		if (mMultiItemDialog != null) {
			mMultiItemDialog.dismiss();
			mMultiItemDialog = null;
		}

		if (mUpdateTaskRunner != null) {
			mUpdateTaskRunner.onDestroy();
			mUpdateTaskRunner = null;
		}

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {

		final int id = view.getId();
		if (id == R.id.addBtn) {// add button
			// The chat-group entry is always first; the DND entry appears only after DND state is
			// fetched and is labelled with the opposite of the current state; punch service needs
			// both its license and the API check.
			dropDownActionList = new ArrayList<>();
			dropDownActionList.add(new DropDownActionChatGroup(this, getResources().getString(R.string.fun_title_init_chat), R.drawable.chat, launcher));
			if (WebAgent.isDNDFetched) {
				boolean dnd = PreferencesUtil.isDndOn(getActivity());
				if (dnd) {
					dropDownActionList.add(new DropDownActionDnd(this, getResources().getString(R.string.fun_title_switch_dnd_off), R.drawable.dnd));
				}else {
					dropDownActionList.add(new DropDownActionDnd(this, getResources().getString(R.string.fun_title_switch_dnd_on), R.drawable.dnd));
				}
			}
			if (PreferencesUtil.hasPunchServiceLicense(getActivity()) && ApiVersion.isApi22Later(getActivity())) {
				dropDownActionList.add(new DropDownActionPunchService(this, getResources().getString(R.string.fun_title_punch_service), R.drawable.fun_punch));
			}
			if (!dropDownActionList.isEmpty()) {
				mDropDownMenu = new DropDownUtils(getActivity(), mAddView, dropDownActionList, mDropDownListener);
				mDropDownMenu.show();
			}
		} else if (id == R.id.btnKeypad) {
			if (PreferencesUtil.hasPhoneCallLicense(getContext())) {
				mKeypadController.switchKeypad();
			} else {
				ToastUtil.show(getActivity(), getString(R.string.permission_no_voice_license), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void searchAction(String searchKey) {
		mSearchKey = searchKey;
		mAdapter.cleanFlag();
		refreshContactHistoryList();
	}

	@Override
	public void deleteSearchAction() {

	}

	@Override
	public void speakSearchAction() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		try {
			mInputSearch.setText("");
			speechLauncher.launch(intent);
		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getContext(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * Dismisses the drop-down before running the action at the clicked position of
	 * dropDownActionList.
	 */
	class DropDownListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mDropDownMenu != null) {
				mDropDownMenu.dismiss();
			}

			dropDownActionList.get(position).execute();
		}
	}

	/**
	 * With a phone-call license, status_online_phone needs both login and registration, login
	 * alone gives status_online, and no login gives status_offline. Without the license,
	 * registration is ignored.
	 */
	private int getImageResValue(boolean loginFlag, boolean registerFlag) {
		int imageId = 0;

		if (PreferencesUtil.hasPhoneCallLicense(getContext())) {
			if (loginFlag && registerFlag) {
				imageId = R.drawable.status_online_phone;
			} else if (loginFlag) {
				imageId = R.drawable.status_online;
			} else if (registerFlag) {
				imageId = R.drawable.status_offline;
			} else{
				imageId = R.drawable.status_offline;
			}
		} else {
			if (loginFlag) {
				imageId = R.drawable.status_online;
			} else {
				imageId = R.drawable.status_offline;
			}
		}

		return imageId;
	}

	/**
	 * Caching here lets the next onResume show this result immediately.
	 */
	public void onLoadFinished(ContactHistoryData contactHistoryData) {
		ContactHistoryCache.save(contactHistoryData);
		reloadData(contactHistoryData);
	}

	/**
	 * Null data or no adapter yet is ignored. The no-data view shows only when both result lists
	 * are null or empty, with text chosen by whether a search key is set.
	 */
	private void reloadData(ContactHistoryData contactHistoryData) {
		if (contactHistoryData == null || mAdapter == null) {
			return;
		}

		boolean isEmpty1 = contactHistoryData.getRoomSeacrhResultList() == null || contactHistoryData.getRoomSeacrhResultList().isEmpty();
		boolean isEmpty2 = contactHistoryData.getMsgSearchResultList()  == null || contactHistoryData.getMsgSearchResultList().isEmpty();
		if (isEmpty1 && isEmpty2) {
			mNoDataViewLayout.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.VISIBLE);

			// change the tips with search key
			if (StringUtils.isBlank(mSearchKey)) {
				mNoDataView.setText(R.string.common_no_history_all);
			} else {
				mNoDataView.setText(R.string.common_no_history_search);
			}
		} else {
			mNoDataViewLayout.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.GONE);
		}
		// canScrollVertically(-1) is false only at the top. A list at the top stays there after
		// setData, so new rows appear; a list scrolled down keeps its position.
		boolean isAtTop = !mRecyclerView.canScrollVertically(-1);
		mAdapter.setData(contactHistoryData);
		if (isAtTop) {
			scrollToTop();
		}
	}

	/**
	 * Keypad key and backspace views are forwarded to the controller, which owns the typed number.
	 */
	public void onClickKeypadNumberButton(View view) {
		mKeypadController.handleNumberKey(view);
	}

	public void onClickKeypadBackspace(View view) {
		mKeypadController.handleBackspaceKey(view);
	}

	/**
	 * Null, empty and whitespace-only input do nothing. Otherwise the keypad is hidden and a
	 * DialPad with the trimmed number is handed to the host's permission check: video needs mic
	 * and camera, voice only the mic. A host that is not PermissionCheck gets the keypad hidden
	 * and no call.
	 */
	private void dialKeypadInputNumber(boolean videoCall) {
		Log.i(this.getClass().getSimpleName(), "dialKeypadInputNumber:");

		String target = mKeypadController.getInputAll();

		if (TextUtils.isEmpty(target)) {
			return;
		}

		if (TextUtils.isEmpty(target.trim())) {
			return;
		}

		mKeypadController.hideKeypad("onClickKeypadDialButton");
		FragmentActivity activity = getActivity();
		if (activity instanceof PermissionCheck) {
			PermissionCheck pc = (PermissionCheck) activity;
			pc.setPermissionAction(new DialPad(getActivity(), target.trim(), null, videoCall));
			if (videoCall) {
				pc.checkMicAndCameraPermission();
			} else {
				pc.checkMicPermission();
			}
		}
	}
}
