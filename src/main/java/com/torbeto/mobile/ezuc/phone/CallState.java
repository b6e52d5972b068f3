package com.torbeto.mobile.ezuc.phone;

/** The state of one call line. */
public enum CallState {
    IDLE,
    INCOMING_CALL,
    OUTGOING_CALL,
    INCALL,
    HOLD
}
