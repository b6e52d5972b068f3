package com.torbeto.mobile.ezuc.addressbook;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal address book's rows: without a search the favorites (resultList) and the chat rooms
 * of the user's groups (groupList); with one, every match in resultList.
 */
public class FragmentAddressBookData {
    private final List<Object> mResultList = new ArrayList<>();
    private final List<Object> mGroupList = new ArrayList<>();

    public List<Object> getResultList() {
        return mResultList;
    }

    public List<Object> getGroupList() {
        return mGroupList;
    }
}
