package com.torbeto.mobile.ezuc.bean;

/**
 * A plain titled row; id tells the owner what the row opens.
 */
public class ListItem {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
