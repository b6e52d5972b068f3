package com.torbeto.mobile.ezuc.bean;

/**
 * An extension row: subText is the extension number on the PBX site siteId.
 */
public class ExtenNode extends Node {
    private final Long siteId;

    public ExtenNode(String jid, String mainText, String subText, boolean empty, Long siteId) {
        super(jid, mainText, subText, empty);
        this.siteId = siteId;
    }

    public Long getSiteId() {
        return siteId;
    }
}
