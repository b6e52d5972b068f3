package com.torbeto.mobile.ezuc.login;

import android.util.Base64;

import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;

/**
 * Reads the provisioning token of a login link or QR code: URL-safe Base64 (padding optional) of
 * the UTF-8 text "enterpriseNo\naccount\npassword". The token is not encrypted.
 */
public class QUtil {

    /**
     * The token's sign-in data, or null when it is not Base64, has not exactly three lines, or
     * its enterprise number or account is blank.
     */
    public static QInfo decode(String token) {
        String text;
        try {
            text = new String(Base64.decode(token, Base64.URL_SAFE), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
        String[] parts = text.split("\n", -1);
        if (parts.length != 3 || StringUtils.isBlank(parts[0]) || StringUtils.isBlank(parts[1])) {
            return null;
        }
        return new QInfo(parts[0], parts[1], parts[2]);
    }
}
