package com.torbeto.mobile.ezuc.bean;

/**
 * Why a call line was dialled. The id is stored in PhoneLineInfo's JSON, so ids must not change.
 */
public enum DialType {
    NORMAL(0),
    CONSULT_TRANSFER(1),
    CONSULT_INVITE(2);

    private final int id;

    DialType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an unknown id.
     */
    public static DialType getValue(int id) {
        for (DialType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
