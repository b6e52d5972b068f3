package com.torbeto.mobile.ezuc.login;

import java.util.regex.Pattern;

/**
 * Tells a server address from an enterprise number on the login pages: the user types either.
 */
public class IPValidator {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /** Dot-separated labels of letters, digits and inner hyphens; the last one not all digits. */
    private static final Pattern HOST_NAME = Pattern.compile(
            "([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9-]*[A-Za-z-][A-Za-z0-9-]*");

    /**
     * True for an IPv4 address ("192.168.1.10") or a host name with at least one dot
     * ("pbx.example.com"); false for an enterprise number, which has no dot.
     */
    public static boolean isIpAddress(String text) {
        return text != null && (IPV4.matcher(text).matches() || HOST_NAME.matcher(text).matches());
    }
}
