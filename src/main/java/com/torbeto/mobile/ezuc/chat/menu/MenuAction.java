package com.torbeto.mobile.ezuc.chat.menu;

/** An entry of a message's menu: its label and what choosing it does. */
public interface MenuAction {
    String getName();

    void execute();
}
