package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers of the messaging service, by account.
 */
public class CustomerManager {
    /** The last customer history log the server sent, for the screen that asked for it (tag 8004). */
    public static JSONArray historyLogTempData;

    public static LiteCustomer getCustomerInfo(Context ctx, String account) {
        return account == null ? null : UCDBCustomer.getCustomer(ctx, account);
    }

    /** True while the customer's service session is open and has not expired. */
    public static boolean isValid(Context ctx, LiteCustomer customer) {
        return customer.getSessionClose() == 0 && customer.getExpireTime() > System.currentTimeMillis();
    }

    /** The room jids ("&lt;account&gt;@customer") of the customers whose account or nickname contains key. */
    public static List<String> searchCustomer(Context ctx, String key) {
        List<String> jids = new ArrayList<>();
        for (String account : UCDBCustomer.findCustomerAccounts(ctx, key)) {
            jids.add(account + "@customer");
        }
        return jids;
    }
}
