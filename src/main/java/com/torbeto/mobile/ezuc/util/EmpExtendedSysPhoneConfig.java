package com.torbeto.mobile.ezuc.util;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Which of the four extended-system phone numbers of employees are shown, and their labels: the
 * login reply's empExtendedSysPhoneConfig, e.g. {"empExtendedSystemPhoneFlag1": true,
 * "empExtendedSysPhoneName1": {"en": "Car phone", "zh-TW": "車用電話"}, ...}. A label is looked up
 * by language tag, then by language, then "en".
 */
public class EmpExtendedSysPhoneConfig {
    private final JSONObject mConfig;

    public EmpExtendedSysPhoneConfig(JSONObject config) {
        mConfig = config;
    }

    private boolean isFlag(int index) {
        return mConfig.optBoolean("empExtendedSystemPhoneFlag" + index, false);
    }

    private String getName(int index, Locale locale) {
        JSONObject names = mConfig.optJSONObject("empExtendedSysPhoneName" + index);
        if (names == null) {
            return "";
        }
        return names.optString(locale.toLanguageTag(), names.optString(locale.getLanguage(), names.optString("en", "")));
    }

    public boolean isEmpExtendedSystemPhoneFlag1() {
        return isFlag(1);
    }

    public boolean isEmpExtendedSystemPhoneFlag2() {
        return isFlag(2);
    }

    public boolean isEmpExtendedSystemPhoneFlag3() {
        return isFlag(3);
    }

    public boolean isEmpExtendedSystemPhoneFlag4() {
        return isFlag(4);
    }

    public String getEmpExtendedSysPhoneName1(Locale locale) {
        return getName(1, locale);
    }

    public String getEmpExtendedSysPhoneName2(Locale locale) {
        return getName(2, locale);
    }

    public String getEmpExtendedSysPhoneName3(Locale locale) {
        return getName(3, locale);
    }

    public String getEmpExtendedSysPhoneName4(Locale locale) {
        return getName(4, locale);
    }
}
