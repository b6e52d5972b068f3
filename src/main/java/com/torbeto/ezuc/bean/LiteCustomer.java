package com.torbeto.ezuc.bean;

/**
 * A customer (messaging-service user), read with Gson from the customer replies, so the field
 * names are the JSON keys. A personalPhotoTime of -1 means no photo time, so no photo fetch.
 */
public class LiteCustomer {
    private Long id;
    private String account;
    private String nickname;
    private Long personalPhotoTime;
    private long expireTime;
    private int level;
    /** 1 once the customer's service session is closed. */
    private int sessionClose;

    public Long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public Long getPersonalPhotoTime() {
        return personalPhotoTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSessionClose() {
        return sessionClose;
    }

    public void setSessionClose(int sessionClose) {
        this.sessionClose = sessionClose;
    }
}
