package com.torbeto.mobile.ezuc.bean;

import com.torbeto.mobile.ezuc.R;

/**
 * One labelled row of a contact, such as a phone number: mainText is the label and subText the
 * value. empty tells that the value is not set.
 */
public class Node {
    private final String jid;
    private final String mainText;
    private final String subText;
    private final boolean empty;

    public Node(String jid, String mainText, String subText, boolean empty) {
        this.jid = jid;
        this.mainText = mainText;
        this.subText = subText;
        this.empty = empty;
    }

    public String getJid() {
        return jid;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubText() {
        return subText;
    }

    /** The row a node inflates where no list gives one: a label over its value. */
    public int getLayoutId() {
        return R.layout.adapter_item_contactinfo;
    }
}
