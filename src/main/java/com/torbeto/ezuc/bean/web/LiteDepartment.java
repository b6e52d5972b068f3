package com.torbeto.ezuc.bean.web;

/**
 * A department, read with Gson from the department list reply.
 */
public class LiteDepartment {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
