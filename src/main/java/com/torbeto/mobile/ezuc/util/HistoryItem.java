package com.torbeto.mobile.ezuc.util;

/** A number the keypad suggests: how it is shown (a name and number, or the number) and the number. */
public class HistoryItem {
    private final String title;
    private final String number;

    public HistoryItem(String title, String number) {
        this.title = title;
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }
}
