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
    private List<LiteBulletinAttachment> files;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getSubjectPhoto() {
        return subjectPhoto;
    }

    public List<LiteBulletinAttachment> getFiles() {
        return files;
    }
}
