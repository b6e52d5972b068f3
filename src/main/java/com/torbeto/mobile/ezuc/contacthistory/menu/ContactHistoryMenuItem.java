package com.torbeto.mobile.ezuc.contacthistory.menu;

/** One entry of a room's long-press menu. */
public interface ContactHistoryMenuItem {
    String getName();

    void execute();
}
