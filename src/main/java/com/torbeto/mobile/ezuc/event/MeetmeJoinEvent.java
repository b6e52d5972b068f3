/*
 * Carries a room id as a boxed Long, so it may be null.
 */
package com.torbeto.mobile.ezuc.event;

public class MeetmeJoinEvent {
    private final Long mRoomId;

    public MeetmeJoinEvent(Long roomId) {
        mRoomId = roomId;
    }

    public Long getRoomId() {
        return mRoomId;
    }
}
