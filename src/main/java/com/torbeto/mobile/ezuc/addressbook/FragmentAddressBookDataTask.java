package com.torbeto.mobile.ezuc.addressbook;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBGroup;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the personal address book. Without a key: the favorites and the chat rooms of the user's
 * groups. With one: the matching favorites, then the user's own contacts that match (with the
 * phone-call licence, which the "My contacts" list needs) and are not favorites, then the chat
 * rooms of the groups whose name matches.
 */
public class FragmentAddressBookDataTask implements Callable<FragmentAddressBookData> {
    private final Context mCtx;
    private final String mSearchKey;

    public FragmentAddressBookDataTask(Context context, String searchKey) {
        mCtx = context.getApplicationContext();
        mSearchKey = searchKey;
    }

    @Override
    public FragmentAddressBookData call() {
        FragmentAddressBookData data = new FragmentAddressBookData();
        if (StringUtils.isBlank(mSearchKey)) {
            data.getResultList().addAll(UCDBGroup.findFavoriteGroup(mCtx, null, true, true, null));
            data.getGroupList().addAll(UCDBGroup.findMyChatRoomGroup(mCtx, null));
            return data;
        }
        data.getResultList().addAll(UCDBGroup.findFavoriteGroup(mCtx, mSearchKey, true, false, null));
        if (PreferencesUtil.hasPhoneCallLicense(mCtx)) {
            Set<Long> favoriteIds = new HashSet<>();
            for (Object item : data.getResultList()) {
                if (item instanceof LiteMyContact) {
                    favoriteIds.add(((LiteMyContact) item).getId());
                }
            }
            for (AddressBookGroup<Object> group : UCDBExternalContact.findExternalContacts(mCtx, mSearchKey)) {
                for (Object item : group.getDataList()) {
                    if (!favoriteIds.contains(((LiteMyContact) item).getId())) {
                        data.getResultList().add(item);
                    }
                }
            }
        }
        data.getResultList().addAll(UCDBGroup.findMyChatRoomGroup(mCtx, mSearchKey));
        return data;
    }
}
