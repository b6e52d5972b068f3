package com.torbeto.mobile.ezuc.addressbook;

import android.content.Context;

import com.torbeto.mobile.ezuc.adapter.CompanyAddressBookAdapter;
import com.torbeto.mobile.ezuc.db.UCDBContact;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the company address book (employees and locations) grouped as the adapter's mode asks,
 * filtered by the search key. Group headers show only without a key.
 */
public class CompanyAddressBookDataTask implements Callable<AddressBookData<Object>> {
    private final Context mCtx;
    private final String mSearchKey;
    private final CompanyAddressBookAdapter.Mode mMode;

    public CompanyAddressBookDataTask(Context context, String searchKey, CompanyAddressBookAdapter adapter) {
        mCtx = context.getApplicationContext();
        mSearchKey = searchKey;
        // Read now: the user may switch the mode while this runs.
        mMode = adapter.getMode();
    }

    @Override
    public AddressBookData<Object> call() {
        List<AddressBookGroup<Object>> groups;
        if (mMode == CompanyAddressBookAdapter.Mode.Department) {
            groups = UCDBContact.getContactsOrderByGroup(mCtx, mSearchKey, -1, null);
        }
        else if (mMode == CompanyAddressBookAdapter.Mode.PhoneStatus) {
            groups = UCDBContact.getContactsOrderByPresence(mCtx, mSearchKey, -1, null);
        }
        else {
            groups = UCDBContact.getContactsOrderByName(mCtx, mSearchKey, -1, null);
        }
        AddressBookData<Object> data = new AddressBookData<>();
        data.setGroupList(groups);
        data.setShowGroup(StringUtils.isBlank(mSearchKey));
        return data;
    }
}
