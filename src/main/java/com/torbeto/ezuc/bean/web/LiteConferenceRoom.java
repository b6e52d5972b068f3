/*
 * Holds one conference room as read from the server. It is read-only except for locked, and
 * chairmanIds is returned as the stored list.
 */
package com.torbeto.ezuc.bean.web;

import java.util.List;

/**
 * A meet-me conference room. The dialled number is the meet-me prefix followed by roomNo.
 */
public class LiteConferenceRoom {
    private Long roomId;
    private String roomNo;
    private String name;
    private String chatRoomId;
    private LiteConferenceRoomType type;
    /**
     * The only field with a setter, so a lock change can be applied to the room object already
     * held.
     */
    private boolean locked;
    private Long managerId;
    private List<Long> chairmanIds;

    public Long getRoomId() {
        return roomId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getName() {
        return name;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public LiteConferenceRoomType getType() {
        return type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Long getManagerId() {
        return managerId;
    }

    public List<Long> getChairmanIds() {
        return chairmanIds;
    }
}
