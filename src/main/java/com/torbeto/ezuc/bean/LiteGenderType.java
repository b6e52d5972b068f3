package com.torbeto.ezuc.bean;

/**
 * Gender of an employee. Gson maps the server's "gender" string by constant name.
 */
public enum LiteGenderType {
    MALE,
    FEMALE
}
