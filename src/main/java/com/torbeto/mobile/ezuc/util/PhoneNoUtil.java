package com.torbeto.mobile.ezuc.util;

public class PhoneNoUtil {

    /**
     * Keeps only what can be dialled: digits, "+", "*", "#" and the pause ",". For example
     * "+886 (2) 1234-5678" gives "+886212345678".
     */
    public static String cleanPhoneNo(String number) {
        return number == null ? "" : number.replaceAll("[^0-9+*#,]", "");
    }
}
