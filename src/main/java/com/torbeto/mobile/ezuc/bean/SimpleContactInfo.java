/*
 * Holds a contact matched by phone number: a name with its internal extensions and its external
 * numbers. The constructor sets every field, and no member here changes them afterwards. The lists
 * are stored as they are passed, so the getters return those same list objects.
 */
package com.torbeto.mobile.ezuc.bean;

import java.util.List;

/**
 * A contact matched by phone number, with its internal extensions and external numbers.
 */
public class SimpleContactInfo {
    private String name;
    private List<String> internalExtensions;
    private List<String> externalNumbers;

    public SimpleContactInfo(String name, List<String> internalExtensions, List<String> externalNumbers) {
        this.name = name;
        this.internalExtensions = internalExtensions;
        this.externalNumbers = externalNumbers;
    }

    public String getName() {
        return name;
    }

    public List<String> getInternalExtensions() {
        return internalExtensions;
    }

    public List<String> getExternalNumbers() {
        return externalNumbers;
    }
}
