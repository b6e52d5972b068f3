/*
 * Edits the phone numbers of one type as a stack of editable rows and saves them. onCreateView
 * reads the type, the number string, extra JSON text and a flag from the arguments, turns the
 * numbers into mData, builds one row per entry and sets up the title bar. Each row's text field
 * and delete icon carry the row's index as their tag, which is how edits and deletions find their
 * entry in mData. Saving merges the rows with the extra JSON into one array string. With the flag
 * set, the string is sent through the web agent and the hosting FragmentPersonal later calls
 * actionCompleted; otherwise the host is told at once.
 */
package com.torbeto.mobile.ezuc.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.ezuc.bean.web.LiteTeleNumberType;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.contact.ContactInfoActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.WaitDialogFragment;
import com.torbeto.mobile.view.ToastUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentEditPhone extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
		ContactInfoActivity.IContactSubFragment {

	/**
	 * Used with matches(), so the whole text after an optional leading "+" must be digits: "0123"
	 * passes, while "012-3", "12 34" and a lone "+" fail.
	 */
	private static final String PHONE_PATTERN = "\\d+";

	private ImageView mRightButton;
	/**
	 * Row model: position i in this list is the tag on row i's views, and refreshDataView never
	 * leaves it empty.
	 */
	private List<LiteTeleNumber> mData;

	private LiteTeleNumberType mType;

	private LinearLayout mPanel;
	private View mSaveBtn;

	/**
	 * JSON array text built by save and handed back by actionCompleted.
	 */
	private String mPhones;
	private WaitDialogFragment mProgressDialog;

	private String mNumbers;
	/**
	 * JSON array text from the "text" argument; its entries come first in the saved array.
	 */
	private String mOtherNumber;
	/**
	 * From the "callType" argument: true sends the phones to the server and waits for
	 * actionCompleted, false hands control back to the parent right away.
	 */
	private boolean isEmployee;

	/**
	 * Called by the parent once the server reports the phone update; it hides the wait dialog and
	 * re-enables the save button that save disabled.
	 */
	@Override
	public String actionCompleted() {
		closeProgressDialog();
		mSaveBtn.setEnabled(true);
		return mPhones;
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clearGlobalView();
		View root = inflater.inflate(R.layout.fragment_phonegroup, container, false);
		Bundle bundle = getArguments();
		// Without arguments there is no type or numbers to edit, so no view is returned.
		if (bundle == null) {
			return null;
		}
		// The "type" string must be the exact name of a LiteTeleNumberType constant for valueOf to
		// accept it.
		this.mType = LiteTeleNumberType.valueOf(bundle.getString("type"));
		this.mNumbers = bundle.getString("number");
		this.mOtherNumber = bundle.getString("text");
		this.isEmployee = bundle.getBoolean("callType");
		this.mData = LiteContactHelper.getPhoneDatas(mNumbers);


		mPanel = (LinearLayout) root.findViewById(R.id.editphonepanel);
		mSaveBtn = root.findViewById(R.id.button);
		mSaveBtn.setOnClickListener(this);
		refreshDataView();
		updateTitle();
		return root;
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

	/**
	 * OFFICE allows one number and other types up to three; for example, MOBILE with two rows
	 * shows the add button and with three hides it. This uses mRightButton, so updateTitle must
	 * have run first.
	 */
	public void updateBtn() {
		if (mType == LiteTeleNumberType.OFFICE) {
			if (mData.isEmpty()) {
				mRightButton.setVisibility(View.VISIBLE);
			} else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mData.size() < 3) {
				mRightButton.setVisibility(View.VISIBLE);
			} else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private synchronized void refreshDataView() {
		Log.i(this.getClass().getSimpleName(), "initialDataView ");
		// All rows are rebuilt, so every tag is reassigned from 0 after an add or delete.
		mPanel.removeAllViews();
		// An empty list gets one blank entry so there is always a row to type in; this entry also
		// counts toward updateBtn's limit.
		if (mData.isEmpty()) {
			LiteTeleNumber emptyNumber = new LiteTeleNumber();
			emptyNumber.setOutboundPrefixId(0L);
			emptyNumber.setType(mType);
			mData.add(emptyNumber);
		}
		final int count = mData.size();
		for (int i = 0; i < count; i++) {
			View item = View.inflate(mPanel.getContext(), R.layout.item_contactinfo, null);
			initialItemView(i, mData.get(i), item, true);
			mPanel.addView(item);
		}
	}

	/**
	 * cal decides whether the delete icon is shown and wired; every call here passes true.
	 */
	private void initialItemView(int i, LiteTeleNumber data, View view, boolean cal) {
		View delete = view.findViewById(R.id.delete);
		EditText number = (EditText) view.findViewById(R.id.number);
		Integer index = i;
		number.setText(data.getNumber());
		if (cal) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			delete.setClickable(true);
			delete.setTag(index);
		} else {
			delete.setVisibility(View.GONE);
		}
		number.setTag(index);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Copies each row's text into mData by its tag. On an invalid number it still stores every
	 * row's text, then shows a toast and throws. Empty text is stored without a check.
	 */
	private void saveCurrentEdit() throws Exception {
		boolean invalid = false;
		final int count = mPanel.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = mPanel.getChildAt(i);
			EditText number = (EditText) item.findViewById(R.id.number);
			if (number == null) {
				continue;
			}
			Object tag = number.getTag();
			if (!(tag instanceof Integer)) {
				continue;
			}
			Integer index = (Integer) tag;
			String numberstr = number.getEditableText().toString();
			if (!TextUtils.isEmpty(numberstr)) {
				Pattern pattern = Pattern.compile(PHONE_PATTERN);
				// a leading "+" is allowed, the rest must be digits
				String digits = numberstr.indexOf("+") == 0 && numberstr.length() > 1 ? numberstr.substring(1) : numberstr;
				if (!pattern.matcher(digits).matches()) {
					invalid = true;
				}
			}
			mData.get(index).setNumber(numberstr);
		}
		if (invalid) {
			ToastUtil.show(getActivity(), getString(R.string.abook_validation_phone_format_incorrect),
					Toast.LENGTH_SHORT);
			throw new Exception("abook_validation_phone_format_incorrect");
		}
	}

	private void save() {
		try {
			saveCurrentEdit();
		} catch (Exception e) {
			return;
		}
		mPhones = getPhoneParams();
		if (this.isEmployee) {
			// The button stays disabled and the dialog stays up until actionCompleted is called,
			// so the button cannot send a second request in the meantime.
			mSaveBtn.setEnabled(false);
			getWebAgent().updatePersonalPhones(mPhones);
			if (mProgressDialog == null)
				mProgressDialog = AppUtils.showWaitingDialog(getActivity());
		} else {
			Fragment parent = getParentFragment();
			if (parent instanceof FragmentPersonal) {
				((FragmentPersonal) parent).completeEditPhone();
			}
		}
	}

	private String getPhoneParams() {
		JSONArray jsonArr = null;
		try {
			// An empty mOtherNumber starts a fresh array. Row numbers are appended after the
			// entries it already holds; for example, two existing entries plus one row give three.
			if (!TextUtils.isEmpty(mOtherNumber))
				jsonArr = new JSONArray(mOtherNumber);
			else
				jsonArr = new JSONArray();
			JSONArray userPhones = new JSONArray(LiteContactHelper.getNumbers(mData));
			if (userPhones.length() > 0) {
				for (int i = 0, count = userPhones.length(); i < count; i++) {
					jsonArr.put(userPhones.get(i));
				}
			}

			Log.i(this.getClass().getSimpleName(), "phone parameter:" + jsonArr);
		} catch (JSONException e) {
			// If mOtherNumber is not valid JSON, jsonArr stays null and null is returned; a
			// failure after that point returns the array as far as it got.
			Log.e(this.getClass().getSimpleName(), "getPhoneParams", e);
		}
		return jsonArr != null ? jsonArr.toString() : null;
	}

	/**
	 * Saves the typed text first so the rebuild keeps it. A validation failure is logged and no row
	 * is added, so the typed text stays in place.
	 */
	private void addItem() {
		try {
			saveCurrentEdit();
		} catch (Exception e) {
			Log.e("FragmentEditPhone", "ERROR:" + e.getMessage(), e);
			return;
		}
		LiteTeleNumber emptyNumber = new LiteTeleNumber();
		emptyNumber.setOutboundPrefixId(0L);
		emptyNumber.setType(mType);
		mData.add(emptyNumber);
		// This runs before refreshDataView, so the count already includes the new blank row: a
		// MOBILE type going from two rows to three hides the add button.
		updateBtn();
		refreshDataView();
	}

	private void deleteItem(View view) {

		// Unlike in addItem, a validation failure here is only logged, and the row is still
		// removed.
		try {
			saveCurrentEdit();
		} catch (Exception e) {
			Log.e("FragmentEditPhone", "ERROR:" + e.getMessage(), e);
		}
		Object tag = view.getTag();
		if (tag instanceof Integer) {
			Integer index = (Integer) tag;
			// intValue() selects remove(int) by position; passing the Integer itself would call
			// remove(Object) instead.
			mData.remove(index.intValue());
		}
		refreshDataView();
		// This runs after refreshDataView, so the count includes the blank entry added for an
		// empty list: deleting the only OFFICE row leaves one blank row and the add button hidden.
		updateBtn();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete) {
			deleteItem(v);
		} else if (v.getId() == R.id.button) {
			save();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			Object tag = v.getTag();
			if (!(tag instanceof Integer)) {
				return;
			}
			Integer index = (Integer) tag;
			if (v instanceof EditText) {
				EditText et = (EditText) v;
				mData.get(index).setNumber(et.getEditableText().toString());
			}
		}
	}

	@Override
	public void updateTitle() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof UCBaseActivity) {
			UCBaseActivity activity = (UCBaseActivity) fragmentActivity;
			TitleBarController titleBarController = activity.getTitleBarController();
			titleBarController.reset();
			titleBarController.enableNaviBackGroup(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackClicked();
				}
			});
			// Kept so updateBtn can show or hide the add button as rows change.
			mRightButton = titleBarController.enableAddBtn(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addItem();
				}
			}, false);

			// Types other than these three get no main title.
			if (mType == LiteTeleNumberType.OFFICE) {
				titleBarController.enableMainTitle(R.string.abook_office);
			} else if (mType == LiteTeleNumberType.MOBILE) {
				titleBarController.enableMainTitle(R.string.abook_mobile);
			} else if (mType == LiteTeleNumberType.HOME) {
				titleBarController.enableMainTitle(R.string.abook_home);
			}
			activity.getSearchBarController().showSearch(false);
			updateBtn();
		}
	}

	/**
	 * Leaves without saving or sending anything; only a FragmentPersonal parent is told.
	 */
	private void onBackClicked() {
		Fragment parent = this.getParentFragment();
		if (parent instanceof FragmentPersonal) {
			FragmentPersonal personal = (FragmentPersonal) parent;
			personal.cancelEditPhone();
		}
	}
}
