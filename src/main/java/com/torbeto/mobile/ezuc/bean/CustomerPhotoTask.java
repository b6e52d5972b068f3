/*
 * Ties a photo fetch to one customer through its CustomerKey, which is null until setCustomerKey
 * is called.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * Fetches the photo of a customer.
 */
public class CustomerPhotoTask extends PhotoLoadTask {
    private CustomerKey customerKey;

    public void setCustomerKey(CustomerKey customerKey) {
        this.customerKey = customerKey;
    }

    public CustomerKey getCustomerKey() {
        return customerKey;
    }
}
