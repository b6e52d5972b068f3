package com.torbeto.ezuc.bean.web;

/**
 * One phone number of a contact, with its kind and the outbound prefix to dial it with.
 */
public class LiteTeleNumber {
    private String number;
    private LiteTeleNumberType type;
    private Long outboundPrefixId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(LiteTeleNumberType type) {
        this.type = type;
    }

    public void setOutboundPrefixId(Long outboundPrefixId) {
        this.outboundPrefixId = outboundPrefixId;
    }
}
