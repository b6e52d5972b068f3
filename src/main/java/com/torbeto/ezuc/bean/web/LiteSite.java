package com.torbeto.ezuc.bean.web;

/**
 * A PBX site of the company.
 */
public class LiteSite {
    private String name;

    public String getName() {
        return name;
    }
}
