package com.torbeto.mobile.ezuc.contacthistory;

/**
 * The last loaded conversation list, kept for the life of the process so the list shows at once
 * when it is opened again, before a fresh load replaces it.
 */
public class ContactHistoryCache {
    private static volatile ContactHistoryData sData;

    /** The last saved list, null before the first load. */
    public static ContactHistoryData get() {
        return sData;
    }

    public static void save(ContactHistoryData data) {
        sData = data;
    }
}
