/*
 * Runs as a Callable that queries the contacts provider once, walking the cursor in sort-key order
 * and filing each row into the group for its letter. The LinkedHashMap keeps groups in first-seen
 * order, so they come out in the query's sort order. The group headers are shown only when no
 * filter is set.
 */
package com.torbeto.mobile.ezuc.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.addressbook.AddressBookData;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the phone's own contacts whose name contains the filter, in the provider's sort order,
 * grouped by the initial of their sort key ("A".."Z", which for Chinese names is the pinyin one,
 * else "#"). Without the contacts permission nothing is read and the result says so (isNoDataLoad).
 */
public class ImportContactDataTask implements Callable<AddressBookData<Object>> {
    private final Context mCtx;
    private final String mFilter;

    public ImportContactDataTask(Context context, String filter) {
        // The application context is held instead of the caller's, so the task keeps no activity
        // alive.
        mCtx = context.getApplicationContext();
        mFilter = filter;
    }

    @Override
    public AddressBookData<Object> call() {
        // Checked first because querying the provider without the permission throws a
        // SecurityException.
        if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AddressBookData<Object> none = new AddressBookData<>();
            none.setGroupList(new ArrayList<>());
            none.setNoDataLoad(true);
            return none;
        }
        String selection = null;
        String[] args = null;
        // A blank filter means no selection, so every contact is read; otherwise the filter is
        // trimmed and wrapped, so " li " becomes "%li%", and it is passed as a bound argument.
        if (StringUtils.isNotBlank(mFilter)) {
            selection = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?";
            args = new String[]{"%" + mFilter.trim() + "%"};
        }
        Map<String, AddressBookGroup<Object>> groups = new LinkedHashMap<>();
        try (Cursor c = mCtx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY},
                selection, args, ContactsContract.Contacts.SORT_KEY_PRIMARY)) {
            // A null cursor skips the loop and gives an empty group list.
            while (c != null && c.moveToNext()) {
                String sortKey = StringUtils.defaultString(c.getString(2)).toUpperCase(Locale.ROOT);
                // The key is upper-cased with Locale.ROOT so the letter test does not depend on
                // the device language. A key starting "zhang" gives "Z"; one that is empty or
                // starts with a digit gives "#".
                String label = sortKey.isEmpty() || sortKey.charAt(0) < 'A' || sortKey.charAt(0) > 'Z' ? "#"
                        : sortKey.substring(0, 1);
                AddressBookGroup<Object> group = groups.get(label);
                if (group == null) {
                    group = new AddressBookGroup<>(label, label);
                    groups.put(label, group);
                }
                // The column indexes follow the projection: 0 is the id and 1 the display name.
                group.getDataList().add(new MobilePhoneContact(c.getLong(0), c.getString(1)));
            }
        }
        AddressBookData<Object> data = new AddressBookData<>();
        data.setGroupList(new ArrayList<>(groups.values()));
        data.setShowGroup(StringUtils.isBlank(mFilter));
        return data;
    }
}
