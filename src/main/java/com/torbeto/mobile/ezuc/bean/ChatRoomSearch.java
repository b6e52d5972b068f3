/*
 * Carries everything a room row of the contact history draws: the room, its title and photo time,
 * status text, unread and mention counts, a draft and the last message's time, text and sender.
 * The list fills it through the setters and the row reads it through the getters. No field depends
 * on another inside the class, so nothing here ties hasMeCount to unread or keeps a draft and last
 * message apart.
 */
package com.torbeto.mobile.ezuc.bean;

import java.util.List;

/**
 * A room row of the contact history. top and bottom mark the first and last row shown in its
 * section.
 */
public class ChatRoomSearch {
    private ChatRoomInfo chatRoomInfo;
    private boolean top;
    private boolean bottom;
    private String title;
    /**
     * Boxed Long, so a row with no photo time holds null, which is not the same as 0.
     */
    private Long photoTime;
    private String status;
    private String roomNo;
    private int confRoomUserCount;
    /**
     * Stored as given, not copied, so later changes the caller makes to the list show in this row.
     */
    private List<String> participants;
    /**
     * Plain int with no bounds, 0 until set.
     */
    private int unread;
    private int hasMeCount;
    private String pendingText;
    /**
     * Already formatted text for display, not a timestamp; the raw time that rooms sort by is
     * ChatRoomInfo's lastMsgTime.
     */
    private String lastMsgTimeDisp;
    private String lastMsgContent;
    private String lastMsgOwnerName;

    /**
     * Returns the same ChatRoomInfo object that was set, so a change made through it reaches every
     * row holding that object.
     */
    public ChatRoomInfo getChatRoomInfo() {
        return chatRoomInfo;
    }

    public void setChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        this.chatRoomInfo = chatRoomInfo;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhotoTime(Long photoTime) {
        this.photoTime = photoTime;
    }

    /** Phone status or customer service expiry text. */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setConfRoomUserCount(int confRoomUserCount) {
        this.confRoomUserCount = confRoomUserCount;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /** Number of unread messages that mention the user. */
    public void setHasMeCount(int hasMeCount) {
        this.hasMeCount = hasMeCount;
    }

    /** Draft text of the room, shown instead of the last message. */
    public String getPendingText() {
        return pendingText;
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    public void setLastMsgTimeDisp(String lastMsgTimeDisp) {
        this.lastMsgTimeDisp = lastMsgTimeDisp;
    }

    public void setLastMsgContent(String lastMsgContent) {
        this.lastMsgContent = lastMsgContent;
    }

    public void setLastMsgOwnerName(String lastMsgOwnerName) {
        this.lastMsgOwnerName = lastMsgOwnerName;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isBottom() {
        return bottom;
    }

    public String getTitle() {
        return title;
    }

    public Long getPhotoTime() {
        return photoTime;
    }

    public String getStatus() {
        return status;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public int getConfRoomUserCount() {
        return confRoomUserCount;
    }

    public List<String> getParticipants() {
        return participants;
    }

    public int getUnread() {
        return unread;
    }

    public int getHasMeCount() {
        return hasMeCount;
    }

    public String getLastMsgTimeDisp() {
        return lastMsgTimeDisp;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public String getLastMsgOwnerName() {
        return lastMsgOwnerName;
    }
}
