package com.torbeto.mobile.ezuc.bean;

/**
 * A row that opens an editor or a screen; type tells the owner which one.
 */
public class ActionNode extends Node {
    private final int type;
    private boolean hasAction;
    private int resid;

    public ActionNode(String jid, String mainText, String subText, boolean empty, int type) {
        super(jid, mainText, subText, empty);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setHasAction(boolean hasAction) {
        this.hasAction = hasAction;
    }

    /** Icon drawable of the row. */
    public void setResid(int resid) {
        this.resid = resid;
    }
}
