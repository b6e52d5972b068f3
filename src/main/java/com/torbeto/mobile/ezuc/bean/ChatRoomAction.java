package com.torbeto.mobile.ezuc.bean;

/**
 * An action tile of the participant grid, such as "[plus]", with its icon drawable.
 */
public record ChatRoomAction(String action, int resId) implements ChatRoomItem {
}
