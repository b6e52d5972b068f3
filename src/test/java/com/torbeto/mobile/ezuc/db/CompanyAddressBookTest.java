/*
 * Fills the app's database with two departments, four employees and one location from JSON lists
 * shaped like the server's. It then checks how UCDBContact groups and searches these rows, and how
 * PhoneMatcher resolves numbers against the stored extensions and phones. Each test reads only
 * what storeServerLists wrote. closeDatabase closes the database helper and clears its static
 * instance, so the next test starts with a new helper. The expected groups follow the default
 * English locale, so an employee with an English name is grouped by that name.
 */
package com.torbeto.mobile.ezuc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteDepartment;
import com.torbeto.mobile.ezuc.addressbook.AddressBookGroup;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.PhoneMatcher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The company address book as the server's lists fill it, in the default (English) locale. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAddressBookTest {
    private Context mCtx;

    @Before
    public void storeServerLists() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        UCDBDept.addDept(mCtx, gson.fromJson("{\"id\":10,\"name\":\"Sales\"}", LiteDepartment.class));
        UCDBDept.addDept(mCtx, gson.fromJson("{\"id\":20,\"name\":\"R&D\"}", LiteDepartment.class));
        // Bob has no departmentId, only a departmentNamePath, and the grouping test expects that
        // path ("Guests") as his group. Employee 1 carries both an extension (A_1001) and a mobile
        // number, so the extension and phone matching paths both have a target.
        ContactManager.updateEmployeeList(mCtx, new JSONArray("["
                + "{\"id\":1,\"jid\":\"1@employee\",\"name\":\"王大明\",\"englishName\":\"David\",\"departmentId\":10,"
                + "\"extList\":[\"A_1001\"],\"mobilePhone\":[{\"number\":\"0912345678\",\"type\":\"MOBILE\"}]},"
                + "{\"id\":2,\"jid\":\"2@employee\",\"name\":\"Alice Chen\",\"departmentId\":20},"
                + "{\"id\":3,\"jid\":\"3@employee\",\"name\":\"李小華\",\"departmentId\":10},"
                + "{\"id\":4,\"jid\":\"4@employee\",\"name\":\"Bob\",\"departmentNamePath\":\"Guests\"}]"), null, 100L);
        ContactManager.updateLocationList(mCtx, new JSONArray(
                "[{\"id\":7,\"jid\":\"7@location\",\"name\":\"Lobby\",\"extList\":[\"A_8000\"]}]"), 100L);
    }

    @After
    public void closeDatabase() throws Exception {
        UCDBHelper.getInstance(mCtx).close();
        // After the close, the private static sInstance is set back to null through reflection, so
        // the next test's getInstance call does not reuse this helper.
        Field instance = UCDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void groupsByDepartmentNameWithLocationsLast() {
        // Department groups are expected sorted by name ("Guests" < "R&D" < "Sales"). "Public
        // phones", which alphabetically would fall between Guests and R&D, is expected last and
        // holds the location.
        List<AddressBookGroup<Object>> groups = UCDBContact.getContactsOrderByGroup(mCtx, null, -1, Collections.emptySet());
        assertEquals(List.of("Guests", "R&D", "Sales", "Public phones"), names(groups));
        // Index 2 is Sales, holding employees 1 and 3 in that order.
        assertEquals(List.of("1@employee", "3@employee"), jids(groups.get(2)));
        assertEquals(List.of("7@location"), jids(groups.get(3)));
    }

    @Test
    public void groupsByFirstLetterOfShownNameAndPinyin() {
        List<AddressBookGroup<Object>> groups = UCDBContact.getContactsOrderByName(mCtx, null, -1, Collections.emptySet());
        // There is no W group: employee 1 is filed under D for its English name David. Employee 3
        // shares L with Lobby, and Lobby is listed first.
        assertEquals(List.of("A", "B", "D", "L"), names(groups));
        assertEquals(List.of("7@location", "3@employee"), jids(groups.get(3)));

        // With 0 in place of -1 and 2@employee in the excluded set, the A group vanishes with
        // Alice. L keeps only employee 3, so the location is not listed.
        groups = UCDBContact.getContactsOrderByName(mCtx, null, 0, Set.of("2@employee"));
        assertEquals(List.of("B", "D", "L"), names(groups));
        assertEquals(List.of("3@employee"), jids(groups.get(2)));
    }

    @Test
    public void searchMatchesNamePinyinAndExtension() {
        // "wdm" finds employee 1 by the pinyin initials of its name, and "xiaohua" finds employee
        // 3 by pinyin. "8000" finds the location by its extension without the "A_" prefix.
        assertEquals(List.of("1@employee"), jids(UCDBContact.getContactsOrderByName(mCtx, "wdm", -1, null).get(0)));
        assertEquals(List.of("3@employee"), jids(UCDBContact.getContactsOrderByName(mCtx, "xiaohua", -1, null).get(0)));
        assertEquals(List.of("7@location"), jids(UCDBContact.getContactsOrderByName(mCtx, "8000", -1, null).get(0)));
    }

    @Test
    public void numbersMatchExtensionsBeforeOtherNumbers() {
        // 1001, employee 1's extension, gives match type 0. The dashed 0912-345-678 still reaches
        // employee 1, so separators do not block a match. The plain mobile number gives type 4,
        // and 5555 matches nothing and gives null.
        assertEquals(0, PhoneMatcher.match(mCtx, "1001", false).getMatchType());
        assertEquals("7@location", PhoneMatcher.match(mCtx, "8000", false).getTargetJid());
        assertEquals("1@employee", PhoneMatcher.match(mCtx, "0912-345-678", false).getTargetJid());
        assertEquals(4, PhoneMatcher.match(mCtx, "0912345678", false).getMatchType());
        assertNull(PhoneMatcher.match(mCtx, "5555", false));
        // The stored "A_8000" is found from its two parts, prefix A and number 8000.
        assertEquals("7@location", ContactManager.getJidByLocId(mCtx, "A", "8000"));
    }

    private static List<String> names(List<AddressBookGroup<Object>> groups) {
        List<String> names = new ArrayList<>();
        for (AddressBookGroup<Object> group : groups) {
            names.add(group.getDispName());
        }
        return names;
    }

    /**
     * Casts every data item to LiteContact; an item of another type would throw
     * ClassCastException.
     */
    private static List<String> jids(AddressBookGroup<Object> group) {
        List<String> jids = new ArrayList<>();
        for (Object o : group.getDataList()) {
            jids.add(((LiteContact) o).getJid());
        }
        return jids;
    }
}
