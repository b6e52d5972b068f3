package com.torbeto.mobile.ezuc.addressbook;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the user's own contacts grouped by initial, filtered by the search key. Group headers show
 * only without a key.
 */
public class ExternalAddressBookDataTask implements Callable<AddressBookData<LiteMyContact>> {
    private final Context mCtx;
    private final String mSearchKey;

    public ExternalAddressBookDataTask(Context context, String searchKey) {
        mCtx = context.getApplicationContext();
        mSearchKey = searchKey;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AddressBookData<LiteMyContact> call() {
        // The groups hold nothing but LiteMyContact.
        List groups = UCDBExternalContact.findExternalContacts(mCtx, mSearchKey);
        AddressBookData<LiteMyContact> data = new AddressBookData<>();
        data.setGroupList(groups);
        data.setShowGroup(StringUtils.isBlank(mSearchKey));
        return data;
    }
}
