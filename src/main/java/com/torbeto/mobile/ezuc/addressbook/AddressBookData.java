package com.torbeto.mobile.ezuc.addressbook;

import com.torbeto.ezuc.bean.LiteContact;

import java.util.List;
import java.util.Map;

/**
 * The result of an address book query: its groups, whether group headers show, and the contacts
 * and participants its rows need for display.
 */
public class AddressBookData<T> {
    private List<AddressBookGroup<T>> groupList;
    private boolean showGroup;
    /** True when the source could not be read, such as the device contacts without permission. */
    private boolean noDataLoad;
    private Map<String, LiteContact> contactsMap;
    private Map<String, List<String>> participantJidMap;
    private Map<Long, LiteContact> chairmanContactMap;

    public List<AddressBookGroup<T>> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<AddressBookGroup<T>> groupList) {
        this.groupList = groupList;
    }

    public boolean isShowGroup() {
        return showGroup;
    }

    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }

    public boolean isNoDataLoad() {
        return noDataLoad;
    }

    public void setNoDataLoad(boolean noDataLoad) {
        this.noDataLoad = noDataLoad;
    }

    public Map<String, LiteContact> getContactsMap() {
        return contactsMap;
    }

    public Map<String, List<String>> getParticipantJidMap() {
        return participantJidMap;
    }

    public Map<Long, LiteContact> getChairmanContactMap() {
        return chairmanContactMap;
    }

    public void setContactsMap(Map<String, LiteContact> contactsMap) {
        this.contactsMap = contactsMap;
    }

    public void setParticipantJidMap(Map<String, List<String>> participantJidMap) {
        this.participantJidMap = participantJidMap;
    }

    public void setChairmanContactMap(Map<Long, LiteContact> chairmanContactMap) {
        this.chairmanContactMap = chairmanContactMap;
    }
}
