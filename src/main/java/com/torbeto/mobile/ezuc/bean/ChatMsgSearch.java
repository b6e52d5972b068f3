/*
 * Holds what one room hit of the message search draws. The list fills it through the setters and
 * reads it back unchanged, with no checks, so a field never set stays null, false or 0. The room
 * itself sits in chatRoomInfo, whose getSearchCount gives the number of hits in that room.
 */
package com.torbeto.mobile.ezuc.bean;

import java.util.List;

/**
 * A row of the message search section of the contact history: a room with matching messages.
 */
public class ChatMsgSearch {
    private ChatRoomInfo chatRoomInfo;
    private boolean top;
    private boolean bottom;
    private String title;
    /**
     * Boxed Long, so a row with no photo time holds null, which is not the same as 0.
     */
    private Long photoTime;
    private String roomNo;
    private int confRoomUserCount;
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show in
     * this row.
     */
    private List<String> participants;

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

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setConfRoomUserCount(int confRoomUserCount) {
        this.confRoomUserCount = confRoomUserCount;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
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

    public String getRoomNo() {
        return roomNo;
    }

    public int getConfRoomUserCount() {
        return confRoomUserCount;
    }

    public List<String> getParticipants() {
        return participants;
    }
}
