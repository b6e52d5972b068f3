package com.torbeto.ezuc.bean.web;

/**
 * Kind of a phone number. The constant names are the "type" values the server uses.
 */
public enum LiteTeleNumberType {
    OFFICE,
    MOBILE,
    HOME
}
