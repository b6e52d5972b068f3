package com.torbeto.mobile.ezuc.conference;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** One load of the conference room list (ConferenceDataTask). */
public class ConferenceData {
    private final List<LiteConferenceRoom> mMeetmeList;
    private final Set<String> mJoinChatRoomSet;
    private final Map<Long, LiteContact> mChairmanContactMap;
    private final Map<String, Integer> mConfRoomCountMap;

    public ConferenceData(List<LiteConferenceRoom> meetmeList, Set<String> joinChatRoomSet,
            Map<Long, LiteContact> chairmanContactMap, Map<String, Integer> confRoomCountMap) {
        mMeetmeList = meetmeList;
        mJoinChatRoomSet = joinChatRoomSet;
        mChairmanContactMap = chairmanContactMap;
        mConfRoomCountMap = confRoomCountMap;
    }

    /** The company's static rooms by name. */
    public List<LiteConferenceRoom> getMeetmeList() {
        return mMeetmeList;
    }

    /** The chat room jids of the rooms the user is a member of. */
    public Set<String> getJoinChatRoomSet() {
        return mJoinChatRoomSet;
    }

    /** The rooms' chairmen and managers by employee id. */
    public Map<Long, LiteContact> getChairmanContactMap() {
        return mChairmanContactMap;
    }

    /** Chat room jid to its number of members; rooms without members are left out. */
    public Map<String, Integer> getConfRoomCountMap() {
        return mConfRoomCountMap;
    }
}
