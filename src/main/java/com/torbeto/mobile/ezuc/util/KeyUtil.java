package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.mobile.ezuc.bean.CustomerKey;

/** Keys that photo fetch tasks name their subject by. */
public class KeyUtil {

    /** An employee's key: the employee id, as the photo URL's employeeId takes it. */
    public static String genEmpKey(LiteContact contact) {
        return String.valueOf(contact.getId());
    }

    public static CustomerKey genCustomerKey(LiteCustomer customer) {
        return genCustomerKey(customer.getId(), customer.getAccount());
    }

    public static CustomerKey genCustomerKey(Long id, String account) {
        return new CustomerKey(id, account);
    }
}
