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
}
