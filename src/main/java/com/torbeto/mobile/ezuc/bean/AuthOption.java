package com.torbeto.mobile.ezuc.bean;

/**
 * Which passwords the server accepts at login, from the login reply's "authOption" code.
 */
public enum AuthOption {
    UC_ONLY(0),
    AD_ONLY(1);

    private final int code;

    AuthOption(int code) {
        this.code = code;
    }

    /**
     * Returns null for a code this client does not know.
     */
    public static AuthOption getValue(int code) {
        for (AuthOption option : values()) {
            if (option.code == code) {
                return option;
            }
        }
        return null;
    }
}
