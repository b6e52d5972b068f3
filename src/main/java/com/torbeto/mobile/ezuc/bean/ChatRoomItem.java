package com.torbeto.mobile.ezuc.bean;

/**
 * A tile of the chat room's participant grid: a member or an action button.
 */
public interface ChatRoomItem {
}
