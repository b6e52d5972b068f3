package com.torbeto.mobile.ezuc.bean;

/**
 * A clock-in or clock-out record, read with Gson from the punch replies.
 */
public class PunchRecord {
    private long id;
    private long punchTime;
    /** 0 punched in, 1 punched out. */
    private int punchType;

    public long getId() {
        return id;
    }

    public long getPunchTime() {
        return punchTime;
    }

    public int getPunchType() {
        return punchType;
    }
}
