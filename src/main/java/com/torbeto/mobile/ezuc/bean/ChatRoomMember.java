/*
 * Holds the state one member tile of the room grid draws from: who the member is (jid, title,
 * contact), the admin flag, the member's conference-call state and the current kick or mute mode.
 * Every field is a plain value with no cross-check between fields, so meetmeIsMute can be true
 * while meetmeOn is false and the view must test both.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.bean.LiteContact;

/**
 * A participant tile of the chat room grid. meetmeOn tells that the member is on the conference
 * call. actionResId is the icon of the current kick or mute mode, -1 for none.
 */
public class ChatRoomMember implements ChatRoomItem {
    private String jid;
    private String title;
    private LiteContact contact;
    private boolean admin;
    private boolean meetmeOn;
    /**
     * Null until set, and it is not cleared when meetmeOn turns false.
     */
    private String meetmeUserNo;
    private boolean meetmeIsMute;
    private boolean kickFlag;
    private boolean muteFlag;
    /**
     * Starts at -1, the none value, so a member built without a mode shows no action icon; readers
     * should test for -1, not 0.
     */
    private int actionResId = -1;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LiteContact getContact() {
        return contact;
    }

    public void setContact(LiteContact contact) {
        this.contact = contact;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isMeetmeOn() {
        return meetmeOn;
    }

    public void setMeetmeOn(boolean meetmeOn) {
        this.meetmeOn = meetmeOn;
    }

    public String getMeetmeUserNo() {
        return meetmeUserNo;
    }

    public void setMeetmeUserNo(String meetmeUserNo) {
        this.meetmeUserNo = meetmeUserNo;
    }

    public boolean isMeetmeIsMute() {
        return meetmeIsMute;
    }

    public void setMeetmeIsMute(boolean meetmeIsMute) {
        this.meetmeIsMute = meetmeIsMute;
    }

    public void setKickFlag(boolean kickFlag) {
        this.kickFlag = kickFlag;
    }

    public void setMuteFlag(boolean muteFlag) {
        this.muteFlag = muteFlag;
    }

    public int getActionResId() {
        return actionResId;
    }

    public void setActionResId(int actionResId) {
        this.actionResId = actionResId;
    }
}
