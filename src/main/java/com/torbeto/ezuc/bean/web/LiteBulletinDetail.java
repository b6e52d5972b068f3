/*
 * Holds one bulletin's body in a mutable holder with a getter and setter for each field. files is
 * stored and returned as the given list, not copied.
 */
package com.torbeto.ezuc.bean.web;

import java.util.List;

/**
 * Body of a bulletin: content, read count, subject photo URL and attachments.
 */
public class LiteBulletinDetail {
    private long id;
    private String content;
    private int count;
    private String subjectPhoto;
    /**
     * Entries carry this bulletin's id plus their own index, so an attachment is found by the pair
     * and not by list position alone.
     */
    private List<LiteBulletinAttachment> files;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSubjectPhoto() {
        return subjectPhoto;
    }

    public void setSubjectPhoto(String subjectPhoto) {
        this.subjectPhoto = subjectPhoto;
    }

    public List<LiteBulletinAttachment> getFiles() {
        return files;
    }

    public void setFiles(List<LiteBulletinAttachment> files) {
        this.files = files;
    }
}
