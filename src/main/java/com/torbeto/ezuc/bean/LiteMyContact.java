/*
 * Holds one personal contact's fields, mostly read-only, with setters only for company, title,
 * birthday and email. The three phone lists have no setters and are returned as the stored list
 * objects, so changes made through a returned list reach this contact.
 */
package com.torbeto.ezuc.bean;

import com.torbeto.ezuc.bean.web.LiteTeleNumber;

import java.util.List;

/**
 * A personal (external) contact of the user. A null id means the contact is not stored on the
 * server yet.
 */
public class LiteMyContact {
    private Long id;
    private String name;
    private boolean photoFlag;
    private long personalPhotoTimestamp;
    private String company;
    private String organization;
    private String title;
    /**
     * A single company number kept as text, apart from the typed entries of officePhone.
     */
    private String companyTel;
    private String birthDayStr;
    private String email;
    /**
     * Each entry carries its own number kind and outbound prefix, so one list can hold several
     * office numbers.
     */
    private List<LiteTeleNumber> officePhone;
    private List<LiteTeleNumber> mobilePhone;
    /**
     * Like the other two lists, it is returned as stored, not copied.
     */
    private List<LiteTeleNumber> homePhone;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPhotoFlag() {
        return photoFlag;
    }

    public long getPersonalPhotoTimestamp() {
        return personalPhotoTimestamp;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public String getBirthDayStr() {
        return birthDayStr;
    }

    public void setBirthDayStr(String birthDayStr) {
        this.birthDayStr = birthDayStr;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<LiteTeleNumber> getOfficePhone() {
        return officePhone;
    }

    public List<LiteTeleNumber> getMobilePhone() {
        return mobilePhone;
    }

    public List<LiteTeleNumber> getHomePhone() {
        return homePhone;
    }
}
