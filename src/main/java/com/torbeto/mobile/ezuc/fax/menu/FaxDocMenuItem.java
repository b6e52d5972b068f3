package com.torbeto.mobile.ezuc.fax.menu;

/** One entry of a fax's menu. */
public interface FaxDocMenuItem {
    String getName();

    void execute();
}
