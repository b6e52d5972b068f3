package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.Gson;
import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.bean.SimpleContactInfo;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.sorter.LiteContactListSorter;
import com.torbeto.mobile.ezuc.util.JidUtil;

import org.apache.commons.lang3.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Employees (type 0) and locations (type 1). Column data keeps the contact as the server sent it
 * (Gson JSON); the other columns serve the lookups. directory is 1 for the contacts the company
 * address book lists (the paged employee list, the locations and the user); contacts fetched only
 * for a chat or a call are 0. exts holds ",&lt;ext&gt;,...", site_exts ",&lt;prefix&gt;_&lt;ext&gt;,..." and
 * phones the mobile, home and extended-system numbers, each list closed by commas.
 */
public class UCDBContact {
    static final String TABLE = "contact";
    public static final int TYPE_EMPLOYEE = 0;
    public static final int TYPE_LOCATION = 1;
    private static final Gson GSON = new Gson();
    /** Presence groups in display order; a contact without a known status is OFF_LINE. */
    private static final List<String> STATUS_ORDER = Arrays.asList("MOBILE", "MOBILE_NS", "HARD_PHONE", "DESKTOP",
            "BUSY", "DND", "OFF_LINE");
    private static final int[] STATUS_NAMES = {R.string.phone_status_mobile, R.string.phone_status_mobile_ns,
            R.string.phone_status_hard_phone, R.string.phone_status_desktop, R.string.phone_status_busy,
            R.string.phone_status_dnd, R.string.phone_status_off_line};

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (jid TEXT PRIMARY KEY, id INTEGER, type INTEGER, directory INTEGER,"
                + " dept_id INTEGER, email TEXT, exts TEXT, site_exts TEXT, phones TEXT, search TEXT, data TEXT)");
        db.execSQL("CREATE INDEX contact_type_id ON " + TABLE + " (type, id)");
    }

    static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Stores the contact over any earlier copy. inDirectory true lists it in the address book;
     * false keeps an existing row's listing and leaves a new row unlisted.
     */
    public static void saveContact(Context ctx, LiteContact c, int type, boolean inDirectory) {
        List<String> exts = new ArrayList<>();
        List<String> siteExts = new ArrayList<>();
        if (c.getExtList() != null) {
            for (String siteExt : c.getExtList()) {
                siteExts.add(siteExt);
                exts.add(StringUtils.substringAfter(siteExt, "_"));
            }
        }
        List<String> phones = new ArrayList<>();
        addNumbers(phones, c.getMobilePhone());
        addNumbers(phones, c.getHomePhone());
        for (String n : new String[]{c.getExtendedPhoneNumber1(), c.getExtendedPhoneNumber2(),
                c.getExtendedPhoneNumber3(), c.getExtendedPhoneNumber4()}) {
            if (StringUtils.isNotBlank(n)) {
                phones.add(n);
            }
        }
        ContentValues values = new ContentValues();
        values.put("id", c.getId());
        values.put("type", type);
        values.put("dept_id", c.getDepartmentId());
        values.put("email", c.getEmail());
        values.put("exts", joinList(exts));
        values.put("site_exts", joinList(siteExts));
        values.put("phones", joinList(phones));
        values.put("search", searchText(c.getName(), c.getEnglishName()) + " " + StringUtils.join(exts, " "));
        values.put("data", GSON.toJson(c));
        if (inDirectory) {
            values.put("directory", 1);
        }
        SQLiteDatabase db = db(ctx);
        if (db.update(TABLE, values, "jid=?", new String[]{c.getJid()}) == 0) {
            values.put("jid", c.getJid());
            values.put("directory", inDirectory ? 1 : 0);
            db.insert(TABLE, null, values);
        }
    }

    public static boolean isContactExist(Context ctx, String jid) {
        try (Cursor c = db(ctx).rawQuery("SELECT 1 FROM " + TABLE + " WHERE jid=?", new String[]{jid})) {
            return c.moveToFirst();
        }
    }

    public static LiteContact getContact(Context ctx, String jid) {
        List<LiteContact> list = query(ctx, "jid=?", new String[]{jid});
        return list.isEmpty() ? null : list.get(0);
    }

    public static LiteContact getContactByEmpId(Context ctx, long empId) {
        List<LiteContact> list = query(ctx, "type=0 AND id=?", new String[]{String.valueOf(empId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The contact of the given type and server id, or null. */
    public static LiteContact getContactById(Context ctx, int type, String id) {
        List<LiteContact> list = query(ctx, "type=? AND id=?", new String[]{String.valueOf(type), id});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The employees that have a photo. */
    public static List<LiteContact> getPhotoContacts(Context ctx) {
        List<LiteContact> list = query(ctx, "type=0", null);
        list.removeIf(c -> !c.isPhotoFlag());
        return list;
    }

    /** The employee jids that messages or room members name but no stored contact has. */
    public static Set<String> findUnknownEmployeeJids(Context ctx) {
        Set<String> set = new HashSet<>();
        try (Cursor c = db(ctx).rawQuery("SELECT from_jid FROM " + UCDBMessage.TABLE + " UNION SELECT chat_room_jid FROM "
                + UCDBMessage.TABLE + " UNION SELECT jid FROM " + UCDBChatRoom.MEMBER_TABLE + " EXCEPT SELECT jid FROM " + TABLE, null)) {
            while (c.moveToNext()) {
                if (JidUtil.isEmployeeJid(c.getString(0))) {
                    set.add(c.getString(0));
                }
            }
        }
        return set;
    }

    public static List<LiteContact> getContactsByJids(Context ctx, Collection<String> jids) {
        return queryIn(ctx, "jid", new ArrayList<>(jids));
    }

    /** Employees by id, keyed by id; ids without a stored employee are left out. */
    public static Map<Long, LiteContact> findAllContactsByEmpIdsWithoutNumber(Context ctx, Collection<Long> empIds) {
        List<String> ids = new ArrayList<>();
        for (Long id : empIds) {
            ids.add(String.valueOf(id));
        }
        Map<Long, LiteContact> map = new HashMap<>();
        for (LiteContact c : queryIn(ctx, "id", ids)) {
            if (c.getJid() != null && !isLocation(c)) {
                map.put(c.getId(), c);
            }
        }
        return map;
    }

    /**
     * The contacts of the given jids and of every participant of the chat and conference rooms
     * among them, keyed by jid.
     */
    public static Map<String, LiteContact> findAllRelatedContactsByJids(Context ctx, Set<String> jids) {
        Set<String> all = new HashSet<>(jids);
        for (List<String> participants : UCDBChatRoom.findChatRoomParticipants(ctx, jids).values()) {
            all.addAll(participants);
        }
        Map<String, LiteContact> map = new HashMap<>();
        for (LiteContact c : getContactsByJids(ctx, all)) {
            map.put(c.getJid(), c);
        }
        return map;
    }

    public static String getContactJidByEmail(Context ctx, String email) {
        try (Cursor c = db(ctx).rawQuery("SELECT jid FROM " + TABLE + " WHERE email=? COLLATE NOCASE LIMIT 1",
                new String[]{email})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The jid of the location with the extension on the site of the given prefix, or null. */
    public static String getLocationJid(Context ctx, String sitePrefix, String number) {
        try (Cursor c = db(ctx).rawQuery("SELECT jid FROM " + TABLE + " WHERE type=1 AND instr(site_exts, ?)>0 LIMIT 1",
                new String[]{"," + sitePrefix + "_" + number + ","})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The first contact with the number as an extension, or null. */
    public static LiteContact findByExtension(Context ctx, String number) {
        List<LiteContact> list = query(ctx, "instr(exts, ?)>0", new String[]{"," + number + ","});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first employee with the number as a mobile, home or extended-system number, or null. */
    public static LiteContact findByPhone(Context ctx, String number) {
        List<LiteContact> list = query(ctx, "type=0 AND instr(phones, ?)>0", new String[]{"," + number + ","});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to limit contacts with a number containing q: their extensions go to the internal list and
     * their other numbers to the external one, both holding only the numbers that contain q.
     */
    public static List<SimpleContactInfo> getContactListByPhoneNumber(Context ctx, String q, int limit) {
        List<SimpleContactInfo> result = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT data, exts, phones FROM " + TABLE
                + " WHERE instr(exts, ?)>0 OR instr(phones, ?)>0 LIMIT ?", new String[]{q, q, String.valueOf(limit)})) {
            while (c.moveToNext()) {
                LiteContact contact = GSON.fromJson(c.getString(0), LiteContact.class);
                result.add(new SimpleContactInfo(ContactManager.getContactFullName(contact),
                        numbersContaining(c.getString(1), q), numbersContaining(c.getString(2), q)));
            }
        }
        return result;
    }

    public static void deleteContacts(Context ctx, Collection<String> jids) {
        SQLiteDatabase db = db(ctx);
        for (String jid : jids) {
            db.delete(TABLE, "jid=?", new String[]{jid});
        }
    }

    /** Removes the conference (meet-me) contacts, which are only valid while a service runs. */
    public static void deleteConfContacts(Context ctx) {
        db(ctx).delete(TABLE, "jid LIKE ?", new String[]{"%@conference"});
    }

    /**
     * The address book grouped by the first letter of the shown name (pinyin initial for Chinese,
     * "#" for anything but A-Z, which comes last). limit -1 lists locations as well, any other value
     * employees only; key filters by name, pinyin or extension; excludes are jids left out.
     */
    public static List<AddressBookGroup<Object>> getContactsOrderByName(Context ctx, String key, int limit, Set<String> excludes) {
        return groupByLetter(getDirectory(ctx, key, limit, excludes), c -> ContactManager.getContactDispName(ctx, c));
    }

    /**
     * The address book grouped by department (the department's stored name, else the employee's
     * department path, else "#"), groups by name; the locations form a last group.
     */
    public static List<AddressBookGroup<Object>> getContactsOrderByGroup(Context ctx, String key, int limit, Set<String> excludes) {
        Map<Long, String> deptNames = UCDBDept.getAllDeptNames(ctx);
        Map<String, AddressBookGroup<Object>> groups = new LinkedHashMap<>();
        List<Object> locations = new ArrayList<>();
        for (LiteContact c : getDirectory(ctx, key, limit, excludes)) {
            if (isLocation(c)) {
                locations.add(c);
                continue;
            }
            String name = c.getDepartmentId() != null ? deptNames.get(c.getDepartmentId()) : null;
            if (StringUtils.isBlank(name)) {
                name = StringUtils.defaultIfBlank(c.getDepartmentNamePath(), "#");
            }
            addToGroup(groups, c.getDepartmentId() != null ? String.valueOf(c.getDepartmentId()) : name, name, c);
        }
        List<AddressBookGroup<Object>> result = new ArrayList<>(groups.values());
        Collator collator = Collator.getInstance(ctx.getResources().getConfiguration().getLocales().get(0));
        Collections.sort(result, (a, b) -> collator.compare(a.getDispName(), b.getDispName()));
        if (!locations.isEmpty()) {
            AddressBookGroup<Object> group = new AddressBookGroup<>("location", ctx.getString(R.string.abook_label_public_phone));
            group.getDataList().addAll(locations);
            result.add(group);
        }
        return result;
    }

    /** The address book grouped by phone status, in the order of STATUS_ORDER; empty groups are left out. */
    public static List<AddressBookGroup<Object>> getContactsOrderByPresence(Context ctx, String key, int limit, Set<String> excludes) {
        Map<String, AddressBookGroup<Object>> groups = new TreeMap<>((a, b) -> STATUS_ORDER.indexOf(a) - STATUS_ORDER.indexOf(b));
        for (LiteContact c : getDirectory(ctx, key, limit, excludes)) {
            String status = isLocation(c) ? ContactManager.getPhoneLocStatus(c.getJid())
                    : ContactManager.getPhoneEmpStatus(String.valueOf(c.getId()));
            if (!STATUS_ORDER.contains(status)) {
                status = "OFF_LINE";
            }
            addToGroup(groups, status, ctx.getString(STATUS_NAMES[STATUS_ORDER.indexOf(status)]), c);
        }
        return new ArrayList<>(groups.values());
    }

    /** The listed contacts matching key, less the excluded jids, sorted by shown name. */
    private static List<LiteContact> getDirectory(Context ctx, String key, int limit, Set<String> excludes) {
        String where = "directory=1" + (limit == -1 ? "" : " AND type=0");
        List<LiteContact> list;
        if (StringUtils.isBlank(key)) {
            list = query(ctx, where, null);
        }
        else {
            list = query(ctx, where + " AND instr(search, ?)>0", new String[]{key.trim().toLowerCase(Locale.ROOT)});
        }
        if (excludes != null) {
            list.removeIf(c -> excludes.contains(c.getJid()));
        }
        Collections.sort(list, new LiteContactListSorter(ctx));
        return list;
    }

    private static boolean isLocation(LiteContact c) {
        return JidUtil.isLocationJid(c.getJid());
    }

    /** The items grouped by the index letter of their name, keeping item order; groups A-Z, then "#". */
    static <T> List<AddressBookGroup<Object>> groupByLetter(List<T> items, Function<T, String> name) {
        Map<String, AddressBookGroup<Object>> groups = new TreeMap<>((a, b) -> "#".equals(a) ? ("#".equals(b) ? 0 : 1)
                : "#".equals(b) ? -1 : a.compareTo(b));
        for (T item : items) {
            String letter = getIndexLetter(name.apply(item));
            addToGroup(groups, letter, letter, item);
        }
        return new ArrayList<>(groups.values());
    }

    private static void addToGroup(Map<String, AddressBookGroup<Object>> groups, String id, String name, Object item) {
        AddressBookGroup<Object> group = groups.get(id);
        if (group == null) {
            group = new AddressBookGroup<>(id, name);
            groups.put(id, group);
        }
        group.getDataList().add(item);
    }

    private static List<LiteContact> query(Context ctx, String where, String[] args) {
        List<LiteContact> list = new ArrayList<>();
        try (Cursor c = db(ctx).query(TABLE, new String[]{"data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                list.add(GSON.fromJson(c.getString(0), LiteContact.class));
            }
        }
        return list;
    }

    /** Contacts whose column equals one of the values, queried 500 values at a time. */
    private static List<LiteContact> queryIn(Context ctx, String column, List<String> values) {
        List<LiteContact> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i += 500) {
            List<String> part = values.subList(i, Math.min(i + 500, values.size()));
            String marks = StringUtils.repeat("?", ",", part.size());
            list.addAll(query(ctx, column + " IN (" + marks + ")", part.toArray(new String[0])));
        }
        return list;
    }

    private static void addNumbers(List<String> out, List<LiteTeleNumber> numbers) {
        if (numbers != null) {
            for (LiteTeleNumber n : numbers) {
                if (StringUtils.isNotBlank(n.getNumber())) {
                    out.add(n.getNumber());
                }
            }
        }
    }

    /** ",a,b," for [a, b]; "" for none. */
    static String joinList(List<String> items) {
        return items.isEmpty() ? "" : "," + StringUtils.join(items, ",") + ",";
    }

    private static List<String> numbersContaining(String joined, String q) {
        List<String> result = new ArrayList<>();
        for (String n : StringUtils.split(StringUtils.defaultString(joined), ',')) {
            if (n.contains(q)) {
                result.add(n);
            }
        }
        return result;
    }

    /**
     * Lower-case search text of the names: each name, and for Chinese names also their toneless
     * pinyin and its initials, e.g. "王大明" gives "王大明 wangdaming wdm".
     */
    static String searchText(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (StringUtils.isBlank(name)) {
                continue;
            }
            sb.append(name.toLowerCase(Locale.ROOT)).append(' ');
            if (ChineseHelper.containsChinese(name)) {
                try {
                    sb.append(PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE)).append(' ')
                            .append(PinyinHelper.getShortPinyin(name)).append(' ');
                } catch (PinyinException e) {
                    // Left searchable by the name itself.
                }
            }
        }
        return sb.toString().trim();
    }

    /** "A" to "Z" for a name starting with that letter or a Chinese character read so; else "#". */
    static String getIndexLetter(String name) {
        String s = StringUtils.trimToEmpty(name);
        if (s.isEmpty()) {
            return "#";
        }
        char ch = s.charAt(0);
        if (ChineseHelper.isChinese(ch)) {
            try {
                ch = PinyinHelper.getShortPinyin(String.valueOf(ch)).charAt(0);
            } catch (PinyinException | StringIndexOutOfBoundsException e) {
                return "#";
            }
        }
        ch = Character.toUpperCase(ch);
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }
}
