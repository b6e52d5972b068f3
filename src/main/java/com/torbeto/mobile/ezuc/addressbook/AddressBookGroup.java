package com.torbeto.mobile.ezuc.addressbook;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an address book list. id keys the group's saved collapse state; dispName is its
 * title.
 */
public class AddressBookGroup<T> {
    private final String id;
    private final String dispName;
    private final List<T> dataList = new ArrayList<>();

    public AddressBookGroup(String id, String dispName) {
        this.id = id;
        this.dispName = dispName;
    }

    public String getId() {
        return id;
    }

    public String getDispName() {
        return dispName;
    }

    public List<T> getDataList() {
        return dataList;
    }
}
