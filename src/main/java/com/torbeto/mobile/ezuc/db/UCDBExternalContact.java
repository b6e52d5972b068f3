/*
 * Keeps the user's personal contacts in external_contact, keyed by id, with each row holding the
 * Gson JSON, the name, a comma-wrapped phone list and a lower-case search string.
 * saveExternalContact builds these columns from the contact. The number and text lookups then
 * search the phones and search columns with instr and decode each hit's JSON through the private
 * query helper. The grouped listing reuses UCDBContact.groupByLetter, so personal contacts are
 * indexed by letter the same way as the company address book.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.bean.SimpleContactInfo;

import org.apache.commons.lang3.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The user's personal (external) contacts, kept as the server sends them (column data); phones
 * holds their numbers as ",a,b,".
 */
public class UCDBExternalContact {
    private static final String TABLE = "external_contact";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, phones TEXT, search TEXT, data TEXT)");
    }

    public static void saveExternalContact(Context ctx, LiteMyContact contact) {
        List<String> phones = new ArrayList<>();
        // Numbers are gathered as the company number first, then office, mobile and home, skipping
        // blanks. For example, company "100" and mobile ["138"] give ",100,138,".
        if (StringUtils.isNotBlank(contact.getCompanyTel())) {
            phones.add(contact.getCompanyTel());
        }
        // List.of rejects null elements, so each absent number list is swapped for an empty one
        // before it goes in.
        for (List<LiteTeleNumber> numbers : List.of(nonNull(contact.getOfficePhone()), nonNull(contact.getMobilePhone()),
                nonNull(contact.getHomePhone()))) {
            for (LiteTeleNumber n : numbers) {
                if (StringUtils.isNotBlank(n.getNumber())) {
                    phones.add(n.getNumber());
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("id", contact.getId());
        values.put("name", contact.getName());
        values.put("phones", UCDBContact.joinList(phones));
        // The company goes into the search text as well, so findExternalContacts also matches by
        // company name or its pinyin.
        values.put("search", UCDBContact.searchText(contact.getName(), contact.getCompany()));
        values.put("data", GSON.toJson(contact));
        // REPLACE swaps out any row with the same id, so this one call serves both adding and
        // updating.
        UCDBContact.db(ctx).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteExternalContacts(Context ctx, Collection<Long> ids) {
        SQLiteDatabase db = UCDBContact.db(ctx);
        // Deletes one row per id; an id with no row has no effect.
        for (Long id : ids) {
            db.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
        }
    }

    /** The contacts that have a photo. */
    public static List<LiteMyContact> getPhotoContacts(Context ctx) {
        // Decodes every row and then drops those without a photo.
        List<LiteMyContact> list = query(ctx, null, null);
        list.removeIf(c -> !c.isPhotoFlag());
        return list;
    }

    public static LiteMyContact getExternalContactById(Context ctx, long id) {
        List<LiteMyContact> list = query(ctx, "id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first contact with exactly this number, or null. */
    public static LiteMyContact findByPhone(Context ctx, String number) {
        // The commas around the number match only a whole entry: "123" is found in ",5123,123,"
        // but not in ",5123,".
        List<LiteMyContact> list = query(ctx, "instr(phones, ?)>0", new String[]{"," + number + ","});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every contact keyed by its name; of contacts sharing a name the last one read wins. */
    public static HashMap<String, LiteMyContact> getAllExternalContactHeaders(Context ctx) {
        HashMap<String, LiteMyContact> map = new HashMap<>();
        // There is no ORDER BY, so which of several same-named contacts wins depends on SQLite's
        // row order. A null name becomes a null key.
        for (LiteMyContact c : query(ctx, null, null)) {
            map.put(c.getName(), c);
        }
        return map;
    }

    /** Up to limit contacts with a number containing q, each with those numbers as external numbers. */
    public static List<SimpleContactInfo> getContactListByPhoneNumber(Context ctx, String q, int limit) {
        List<SimpleContactInfo> result = new ArrayList<>();
        // Here q is not wrapped in commas, so partial numbers match: "23" finds ",5123,".
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT name, phones FROM " + TABLE + " WHERE instr(phones, ?)>0 LIMIT ?",
                new String[]{q, String.valueOf(limit)})) {
            while (c.moveToNext()) {
                List<String> numbers = new ArrayList<>();
                // StringUtils.split drops empty tokens, so the leading and trailing commas yield
                // no blank entries.
                for (String n : StringUtils.split(c.getString(1), ',')) {
                    if (n.contains(q)) {
                        numbers.add(n);
                    }
                }
                // The internal (extension) list is always empty for personal contacts.
                result.add(new SimpleContactInfo(c.getString(0), new ArrayList<>(), numbers));
            }
        }
        return result;
    }

    /**
     * The contacts matching key (name, pinyin or company), grouped by the first letter of their
     * name like the company address book, "#" last.
     */
    public static List<AddressBookGroup<Object>> findExternalContacts(Context ctx, String key) {
        // A blank key lists every contact.
        List<LiteMyContact> list = StringUtils.isBlank(key) ? query(ctx, null, null)
                : query(ctx, "instr(search, ?)>0", new String[]{key.trim().toLowerCase(Locale.ROOT)});
        Collator collator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
        // Sorts with the collator of the device's first locale, treating null names as "".
        // groupByLetter keeps this order inside each letter group.
        Collections.sort(list, (a, b) -> collator.compare(StringUtils.defaultString(a.getName()),
                StringUtils.defaultString(b.getName())));
        return UCDBContact.groupByLetter(list, LiteMyContact::getName);
    }

    /**
     * A null where returns every row.
     */
    private static List<LiteMyContact> query(Context ctx, String where, String[] args) {
        List<LiteMyContact> list = new ArrayList<>();
        try (Cursor c = UCDBContact.db(ctx).query(TABLE, new String[]{"data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                list.add(GSON.fromJson(c.getString(0), LiteMyContact.class));
            }
        }
        return list;
    }

    private static List<LiteTeleNumber> nonNull(List<LiteTeleNumber> list) {
        return list != null ? list : new ArrayList<>();
    }
}
