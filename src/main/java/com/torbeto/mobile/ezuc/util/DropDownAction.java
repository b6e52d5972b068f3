package com.torbeto.mobile.ezuc.util;

/** An entry of a DropDownUtils menu: its label, an optional icon (0 for none) and what it does. */
public abstract class DropDownAction {
    private final String mName;
    private final int mIcon;

    public DropDownAction(String name) {
        this(name, 0);
    }

    public DropDownAction(String name, int icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public abstract void execute();
}
