package com.torbeto.ezuc.bean.web;

/**
 * A PBX site of the company. Extensions on it are written "&lt;prefix&gt;_&lt;extension&gt;".
 */
public class LiteSite {
    private Long id;
    private String name;
    private String prefix;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }
}
