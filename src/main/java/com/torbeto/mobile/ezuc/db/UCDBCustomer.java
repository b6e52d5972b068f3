/*
 * Keeps customer records in the customer table, keyed by account, with each row holding the
 * customer's Gson JSON and a lower-case search string built by UCDBContact.searchText. Every read
 * and write goes through the writable database that UCDBContact.db returns. The level and
 * session-close changes read the stored customer, set one field and write the whole row back, so
 * they do nothing for an account that has no row yet. addCustomer is a plain insert, so an account
 * that is already stored must go through updateCustomer to change its row.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.LiteCustomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Customers (messaging-service users) by account, kept as the server sends them (column data).
 */
public class UCDBCustomer {
    private static final String TABLE = "customer";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, search TEXT, data TEXT)");
    }

    public static LiteCustomer getCustomer(Context ctx, String account) {
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT data FROM " + TABLE + " WHERE account=?", new String[]{account})) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), LiteCustomer.class) : null;
        }
    }

    public static void addCustomer(Context ctx, LiteCustomer customer) {
        // values() leaves the account out because updateCustomer matches rows on it; only the
        // insert adds it as the key.
        ContentValues values = values(customer);
        values.put("account", customer.getAccount());
        UCDBContact.db(ctx).insert(TABLE, null, values);
    }

    public static void updateCustomer(Context ctx, LiteCustomer customer) {
        // Rewrites only search and data. An account with no row is left as it is, and nothing is
        // inserted.
        UCDBContact.db(ctx).update(TABLE, values(customer), "account=?", new String[]{customer.getAccount()});
    }

    public static void updateCustomerLevel(Context ctx, String account, int level) {
        // Reads the stored JSON, sets the level and writes the whole record back. For an account
        // with no row this does nothing.
        LiteCustomer customer = getCustomer(ctx, account);
        if (customer != null) {
            customer.setLevel(level);
            updateCustomer(ctx, customer);
        }
    }

    /** sessionClose 1 marks the customer's service session closed. */
    public static void updateCustomerSessionClose(Context ctx, String account, int sessionClose) {
        LiteCustomer customer = getCustomer(ctx, account);
        if (customer != null) {
            customer.setSessionClose(sessionClose);
            updateCustomer(ctx, customer);
        }
    }

    /** Accounts of the customers whose account or nickname contains key, ignoring case. */
    public static List<String> findCustomerAccounts(Context ctx, String key) {
        List<String> accounts = new ArrayList<>();
        // The key is trimmed and lower-cased to match the search column, which is stored
        // lower-case, so instr gives a case-insensitive substring match. Chinese nicknames also
        // match by their pinyin. key must not be null.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT account FROM " + TABLE + " WHERE instr(search, ?)>0",
                new String[]{key.trim().toLowerCase(Locale.ROOT)})) {
            while (c.moveToNext()) {
                accounts.add(c.getString(0));
            }
        }
        return accounts;
    }

    private static ContentValues values(LiteCustomer customer) {
        ContentValues values = new ContentValues();
        // searchText lower-cases each name and adds pinyin for Chinese text. For example, account
        // "Ab" and nickname "王大明" give "ab 王大明 wangdaming wdm".
        values.put("search", UCDBContact.searchText(customer.getAccount(), customer.getNickname()));
        values.put("data", GSON.toJson(customer));
        return values;
    }
}
