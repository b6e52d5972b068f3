package com.torbeto.ezuc.bean.web;

/**
 * A department, read with Gson from the department list reply.
 */
public class LiteDepartment {
    private long id;

    public long getId() {
        return id;
    }
}
