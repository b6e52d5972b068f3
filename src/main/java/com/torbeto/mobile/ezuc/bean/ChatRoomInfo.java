package com.torbeto.mobile.ezuc.bean;

/**
 * A chat room of the contact history. type: 0 one-to-one, 1 and 2 group or conference room, 3
 * phone number, 4 location, 5 personal contact, 6 mobile contact, 7 message channel.
 */
public class ChatRoomInfo {
    private String chatRoomId;
    private int type;
    /** The room's own name; blank for rooms named after their members. */
    private String name;
    private boolean onTop;
    private long lastMsgTime;
    private int searchCount;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    /** Server time of the last message, the key rooms are sorted by. */
    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /** Number of search hits in this room. */
    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public int getSearchCount() {
        return searchCount;
    }
}
