/*
 * Edits the phone numbers of one type (home, mobile or office) for a contact, with one editable
 * row and delete button per number. refreshDataView rebuilds the rows from mData. saveCurrentEdit
 * copies the row text back into mData before any add, delete or save, so edits survive the
 * rebuild. On save the numbers are validated and merged with the JSON entries of the "text"
 * argument. Employees then send the result through WebAgent and wait for actionCompleted, while
 * other users hand control back to ContactInfoActivity through completeSubFragment. updateBtn
 * shows or hides the title bar's add button to cap the row count.
 */
package com.torbeto.mobile.ezuc.contact;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.ezuc.bean.web.LiteTeleNumberType;
import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.WaitDialogFragment;
import com.torbeto.mobile.view.ToastUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneEditFragment extends BaseFragment
        implements View.OnClickListener, View.OnFocusChangeListener,
        ContactInfoActivity.IContactSubFragment {
    private LinearLayout mPanel;
    private List<LiteTeleNumber> mData;
    /**
     * JSON text of the numbers being edited; it is parsed into mData.
     */
    private String mNumbers;
    /**
     * JSON array text from the "text" argument, copied unchanged ahead of the edited numbers in
     * the saved parameter.
     */
    private String mOtherNumber;
    /**
     * Last parameter built by save, returned by actionCompleted.
     */
    private String mPhones;
    private LiteTeleNumberType mType;
    private Button mSaveBtn;
    private boolean isEmployee;
    /**
     * Title-bar add button, assigned in updateTitle and read by updateBtn.
     */
    private TextView mRightButton;
    private WaitDialogFragment mProgressDialog;

    /**
     * The type string must be the name of a LiteTeleNumberType constant, because onCreateView
     * passes it to valueOf, which throws IllegalArgumentException otherwise. isEmployee is stored
     * under "callType".
     */
    public static PhoneEditFragment newInstance(String numbers, String text,
                                                String type, boolean isEmployee) {
        PhoneEditFragment fragment = new PhoneEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("number", numbers);
        arguments.putString("type", type);
        arguments.putString("text", text);
        arguments.putBoolean("callType", isEmployee);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the activity bars before updateTitle re-enables the parts this screen uses.
        clearGlobalView();
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_phonegroup, container, false);
        Bundle arguments = getArguments();
        // Without arguments no view is returned, even though the layout was already inflated.
        if (arguments == null) {
            return null;
        }
        String type = arguments.getString("type");
        mType = LiteTeleNumberType.valueOf(type);
        mNumbers = arguments.getString("number");
        mOtherNumber = arguments.getString("text");
        isEmployee = arguments.getBoolean("callType");
        mData = LiteContactHelper.getPhoneDatas(mNumbers);
        mPanel = (LinearLayout) view.findViewById(R.id.editphonepanel);
        mSaveBtn = (Button) view.findViewById(R.id.button);
        mSaveBtn.setOnClickListener(this);
        Context context = getContext();
        // Non-employees only confirm locally and go back, so the button text changes.
        if (!isEmployee) {
            mSaveBtn.setText(context.getString(R.string.common_btn_done_back));
        }
        // Runs before updateTitle so that an empty list already holds its blank row when updateBtn
        // checks the count.
        refreshDataView();
        updateTitle();
        return view;
    }

    private void clearGlobalView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity baseAcivity = (UCBaseActivity) activity;
            TitleBarController titleBarController = baseAcivity
                    .getTitleBarController();
            titleBarController.reset();
            baseAcivity.getSearchBarController().reset();
            baseAcivity.getStatusBarController().reset();
        }
    }

    /**
     * The office type allows one number and other types allow up to three. For example, with two
     * mobile rows the add button shows, and with three it is hidden. Once refreshDataView has run,
     * an office list holds at least one row, so its button is hidden.
     */
    public void updateBtn() {
        if (mType == LiteTeleNumberType.OFFICE) {
            if (mData.isEmpty()) {
                mRightButton.setVisibility(View.VISIBLE);
            } else {
                mRightButton.setVisibility(View.INVISIBLE);
            }
        } else if (mData.size() < 3) {
            mRightButton.setVisibility(View.VISIBLE);
        } else {
            mRightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Discards and reinflates every row, so any text not yet copied into mData is lost. An empty
     * list gets one blank row of mType, so there is always a field to type in.
     */
    private synchronized void refreshDataView() {
        Log.i(this.getClass().getSimpleName(), "initialDataView ");
        mPanel.removeAllViews();
        if (mData.isEmpty()) {
            LiteTeleNumber number = new LiteTeleNumber();
            number.setType(mType);
            mData.add(number);
        }
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            View view = View.inflate(mPanel.getContext(),
                    R.layout.item_contactinfo, null);
            // The row position becomes the tag of both the delete button and the text field; these
            // indexes stay valid only until the next rebuild.
            initialItemView(i, mData.get(i), view, true);
            mPanel.addView(view);
        }

    }

    /**
     * 處理Items
     */
    private void initialItemView(int pos, LiteTeleNumber item, View layout,
                                 boolean isVisible) {
        View delBtn = layout.findViewById(R.id.delete);
        EditText editText = (EditText) layout.findViewById(R.id.number);

        editText.setText(item.getNumber());

        if (isVisible) {
            delBtn.setVisibility(View.VISIBLE);
            delBtn.setOnClickListener(this);
            delBtn.setClickable(true);
            delBtn.setTag(pos);
        } else {
            delBtn.setVisibility(View.GONE);

        }
        // saveCurrentEdit and onFocusChange use this tag as the index into mData.
        editText.setTag(pos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Copies every row's text back into mData. A non-blank number must be 3–30 characters of
     * digits and commas, optionally starting with "+" then a digit, e.g. "+886,12" or "0212". On
     * a bad row it still stores every row's text, then shows a toast and throws.
     */
    private void saveCurrentEdit() throws Exception {
        EditText editText;
        Object vtag;
        boolean invalid = false;
        int childCnt = mPanel.getChildCount();
        for (int i = 0; i < childCnt; i++) {
            editText = (EditText) mPanel.getChildAt(i).findViewById(
                    R.id.number);
            if (editText != null) {
                vtag = editText.getTag();
                if (vtag instanceof Integer) {
                    int index = (Integer) vtag;
                    String number = editText.getEditableText().toString();
                    // Blank text skips validation and is stored as typed, untrimmed.
                    if (StringUtils.isNotBlank(number)) {
                        number = number.trim();
                        Pattern p = Pattern.compile("^[+][0-9][0-9,]{1,28}$|^[0-9][0-9,]{2,29}$");
                        Matcher m = p.matcher(number);
                        if (!m.matches()) {
                            invalid = true;
                        }
                    }
                    mData.get(index).setNumber(number);
                }
            }
        }
        if (invalid) {
            ToastUtil.show(
                    getActivity(),
                    getString(R.string.abook_validation_phone_format_incorrect),
                    Toast.LENGTH_LONG);
            throw new Exception("abook_validation_phone_format_incorrect");
        }
    }

    /**
     * Stops quietly on a validation failure because saveCurrentEdit has already shown the toast.
     */
    private void save() {
        try {
            saveCurrentEdit();
        } catch (Exception ex) {
            return;
        }

        mPhones = getPhoneParams();

        // The button stays disabled and the wait dialog stays up until actionCompleted. A dialog
        // is created only when none is held.
        if (isEmployee) {
            mSaveBtn.setEnabled(false);
            WebAgent webAgent = getWebAgent();
            webAgent.updatePersonalPhones(mPhones);
            if (mProgressDialog == null) {
                mProgressDialog = AppUtils.showWaitingDialog(getActivity());
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof ContactInfoActivity) {
                ContactInfoActivity baseAcivity = (ContactInfoActivity) activity;
                baseAcivity.completeSubFragment();
            }
        }
    }

    /**
     * The result starts with the entries parsed from mOtherNumber and then appends each edited
     * entry; e.g. other "[A]" plus edited "[B,C]" gives "[A,B,C]". If mOtherNumber cannot be
     * parsed, null is returned; if the edited list cannot be parsed, only the other entries are
     * returned.
     */
    private String getPhoneParams() {
        String params = null;
        JSONArray array = null;
        try {
            if (StringUtils.isNotBlank(mOtherNumber)) {
                array = new JSONArray(mOtherNumber);
            } else {
                array = new JSONArray();
            }

            String numbers = LiteContactHelper.getNumbers(mData);

            JSONArray editArray = new JSONArray(numbers);
            if (editArray.length() > 0) {
                int cnt = editArray.length();
                for (int i = 0; i < cnt; i++) {
                    array.put(editArray.get(i));
                }
            }
            Log.i(getClass().getSimpleName(), "phone parameter:" + array);
        } catch (JSONException e) {
            Log.e(this.getClass().getSimpleName(), "getPhoneParams", e);
        }

        if (array != null) {
            params = array.toString();
        }

        return params;
    }

    /**
     * 額外增加Item
     */
    private void addItem() {
        // Validation errors are only logged here, after the toast, so a row can still be added;
        // the current text is already kept in mData for the rebuild.
        try {
            saveCurrentEdit();
        } catch (Exception ex) {
            Log.e("PhoneEditFragment", "ERROR:" + ex.getMessage(), ex);
        }
        LiteTeleNumber number = new LiteTeleNumber();
        number.setType(mType);
        mData.add(number);
        updateBtn();

        refreshDataView();
    }

    private void deleteItem(View view) {
        try {
            saveCurrentEdit();
        } catch (Exception ex) {
            Log.e("PhoneEditFragment", "ERROR:" + ex.getMessage(), ex);
        }

        Object vtag = view.getTag();
        if (vtag instanceof Integer) {
            Integer index = (Integer) vtag;
            // intValue() selects List.remove(int), so the item is removed by position rather than
            // by looking for an equal Integer element.
            mData.remove(index.intValue());
        }

        // Rebuilt before updateBtn, so a list emptied by the delete already has its blank row when
        // the add button is decided.
        refreshDataView();
        updateBtn();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // actionBtn is the title-bar add button registered in updateTitle.
        if (vid == R.id.actionBtn) {
            addItem();
        } else if (vid == R.id.delete) {
            deleteItem(v);
        } else if (vid == R.id.button) {
            save();
        }
    }

    /**
     * When a tagged EditText loses focus, its text is copied into mData at the tagged index.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Object vtag = v.getTag();
            if (!(vtag instanceof Integer)) {
                return;
            }
            int index = (Integer) vtag;
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                mData.get(index).setNumber(
                        editText.getEditableText().toString());
            }
        }
    }

    @Override
    public void updateTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UCBaseActivity) {
            UCBaseActivity baseAcivity = (UCBaseActivity) activity;
            TitleBarController titleBarController = baseAcivity
                    .getTitleBarController();
            titleBarController.reset();
            // Back cancels the sub-fragment without saving.
            titleBarController.enableNaviBackGroup(v -> onBackClicked());
            if (mType == LiteTeleNumberType.OFFICE) {
                titleBarController.enableMainTitle(R.string.abook_office);
            } else if (mType == LiteTeleNumberType.MOBILE) {
                titleBarController.enableMainTitle(R.string.abook_mobile);
            } else if (mType == LiteTeleNumberType.HOME) {
                titleBarController.enableMainTitle(R.string.abook_home);
            }
            // Reassigned on each updateTitle; updateBtn then sets its visibility from the current
            // list.
            mRightButton = titleBarController.enableActionBtn(
                    R.string.common_btn_add, this);
            baseAcivity.getSearchBarController().showSearch(false);
            updateBtn();
        }
    }

    private void onBackClicked() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ContactInfoActivity) {
            ((ContactInfoActivity) activity).cancelSubFragment();
        }
    }

    /**
     * Called when the host finishes the action. Returns the parameter last built by save, or null
     * if save has not built one.
     */
    @Override
    public String actionCompleted() {
        closeProgressDialog();
        mSaveBtn.setEnabled(true);
        return mPhones;
    }

    /**
     * Clearing the field lets the next save create a new dialog.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
