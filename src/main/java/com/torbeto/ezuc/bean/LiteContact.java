package com.torbeto.ezuc.bean;

import com.torbeto.ezuc.bean.web.LiteTeleNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * An employee or location of the company address book, as the server sends it (the login
 * "userProfile" and employee lookups are read with Gson, so the field names are the JSON keys).
 */
public class LiteContact {
    private Long id;
    private String jid;
    /** The name in the company's language; a location's only name. */
    private String name;
    /** The employee's English (western) name, if any. */
    private String englishName;
    private Long departmentId;
    private boolean photoFlag;
    private long personalPhotoTimestamp;
    private LiteGenderType gender;
    private String email;
    private String birthDayStr;
    private String departmentNamePath;
    private List<LiteTeleNumber> mobilePhone;
    private List<LiteTeleNumber> homePhone;
    private String extendedPhoneNumber1;
    private String extendedPhoneNumber2;
    private String extendedPhoneNumber3;
    private String extendedPhoneNumber4;
    /** Extensions as "<site prefix>_<extension>". */
    private ArrayList<String> extList;

    public Long getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public boolean isPhotoFlag() {
        return photoFlag;
    }

    public long getPersonalPhotoTimestamp() {
        return personalPhotoTimestamp;
    }

    public LiteGenderType getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthDayStr() {
        return birthDayStr;
    }

    public String getDepartmentNamePath() {
        return departmentNamePath;
    }

    public List<LiteTeleNumber> getMobilePhone() {
        return mobilePhone;
    }

    public List<LiteTeleNumber> getHomePhone() {
        return homePhone;
    }

    public String getExtendedPhoneNumber1() {
        return extendedPhoneNumber1;
    }

    public String getExtendedPhoneNumber2() {
        return extendedPhoneNumber2;
    }

    public String getExtendedPhoneNumber3() {
        return extendedPhoneNumber3;
    }

    public String getExtendedPhoneNumber4() {
        return extendedPhoneNumber4;
    }

    public ArrayList<String> getExtList() {
        return extList;
    }
}
