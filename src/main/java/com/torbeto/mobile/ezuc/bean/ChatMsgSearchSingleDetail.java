/*
 * Wraps one matching Message with two layout flags; the setters store values as given and nothing
 * checks them, so msg is null until setMsg is called.
 */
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

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }
}
