/*
 * Value key for customer maps and sets. equals and hashCode both use id and account together, so
 * two keys match only when both parts match, and either part may be null.
 */
package com.torbeto.mobile.ezuc.bean;

import java.util.Objects;

/**
 * Identifies a customer by id and account; equal keys name the same customer.
 */
public class CustomerKey {
    private final Long id;
    private final String account;

    public CustomerKey(Long id, String account) {
        this.id = id;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomerKey)) {
            return false;
        }
        CustomerKey other = (CustomerKey) o;
        // Objects.equals counts two nulls as equal, so two keys built from (null, "a") are equal.
        return Objects.equals(id, other.id) && Objects.equals(account, other.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, account);
    }
}
