package com.torbeto.mobile.ezuc.bean;

/**
 * A row of the in-room message search: one matching message.
 */
public class ChatMsgSearchSingleDetail {
    private Message msg;
    private boolean top;
    private boolean bottom;

    public Message getMsg() {
        return msg;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isBottom() {
        return bottom;
    }
}
