/*
 * Shows a one-row list built from the user's own contact, looked up by PreferencesUtil.getUserJid.
 * The row opens DialogFragmentDate with the current value, and its onDateSet or onDateClear
 * callbacks only send the update to the server. The screen does not change until an EventBus
 * message with tag 8001 arrives and refreshView reads the contact again and redraws the row.
 */
package com.torbeto.mobile.ezuc.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's birthday: tapping it picks a new date or clears it, which goes to the server; the row
 * shows the stored date again once the user's contact is updated.
 */
public class MyBirthdayActivity extends UCBaseActivity implements DialogFragmentDate.IDateSetListener {
    private LinearLayout mList;
    /**
     * The last value read by refreshView; it seeds the picker, so it has to be refreshed before
     * the dialog opens.
     */
    private String mBirthday;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_mybirthday;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        TitleBarController titleBar = getTitleBarController();
        titleBar.reset();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(R.string.abook_birthday);
        getSearchBarController().showSearch(false);
        mList = findViewById(R.id.birthday_list);
        // The row is drawn once here; later redraws come only from onMessage.
        refreshView();
    }

    private void refreshView() {
        LiteContact me = ContactManager.getContact(this, PreferencesUtil.getUserJid(this));
        // A missing contact gives null, so the row shows the hint and the picker starts at today.
        mBirthday = me != null ? me.getBirthDayStr() : null;
        ArrayList<Node> rows = new ArrayList<>();
        rows.add(new Node(null, getString(R.string.abook_birthday), mBirthday, mBirthday == null));
        ViewUtils.initialDataView(mList, rows, R.layout.adapter_item_contactinfo, (node, layout) -> {
            ((TextView) layout.findViewById(R.id.txtTitle)).setText(node.getMainText());
            TextView value = layout.findViewById(R.id.txtSummary);
            value.setText(node.getSubText());
            value.setHint(R.string.common_not_yet_setting);
            value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
            // The method reference reads mBirthday when the row is tapped, so the picker opens
            // with the value from the latest refresh.
            layout.setOnClickListener(this::showDatePicker);
        });
    }

    private void showDatePicker(View v) {
        DialogFragmentDate.newInstance(mBirthday).show(getSupportFragmentManager(), "DATEPICKER");
    }

    @Override
    public void onDateSet(String date) {
        getWebAgent().updatePersonalBirthday(date);
    }

    @Override
    public void onDateClear() {
        // Clearing sends an empty string, not null, through the same call used for setting a date.
        getWebAgent().updatePersonalBirthday("");
    }

    /** Tag 8001: the contacts changed, the user's birthday among them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        // Messages with any other tag are ignored.
        if (message.getTag() == 8001) {
            refreshView();
        }
    }
}
