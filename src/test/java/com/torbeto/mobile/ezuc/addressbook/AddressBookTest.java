/*
 * Runs the company, conference and personal address books in MainActivity, along with
 * ExternalAddressBook and its contact form, against the StandInServer logged in as bob. Each test
 * builds its screen only after setUp has seen an employee contact stored. The helper texts
 * measures a view at a fixed size and reads one TextView id from each laid-out child, which is how
 * lists are compared. askToDelete and delete drive a row's long-press menu and its confirmation
 * dialog.
 */
package com.torbeto.mobile.ezuc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.contact.ContactInfoActivity;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The address book tab (MainActivity's tab "1") and the user's own contacts, over the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    private Context mCtx;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // StandIn.start returns the server that tearDown passes back to StandIn.stop.
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "bob", "bob123");
        // The company book fills from stored contacts, so the test waits up to 10 s for the
        // employee 1003@employee to be stored before any screen opens.
        assertTrue(StandIn.waitFor(() -> ContactManager.getContact(mCtx, "1003@employee") != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(mCtx, mServer);
    }

    private MainActivity openAddressBook() {
        // The "tab" extra picks the tab MainActivity opens on.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "1")).setup().get();
    }

    @Test
    public void companyBookListsEmployeesByAlphabetAndDepartmentAndSearchNarrowsIt() {
        MainActivity activity = openAddressBook();
        ExpandableListView list = activity.findViewById(R.id.listview);
        // Groups start collapsed, so only the headers appear, each with the count of its members.
        assertEquals(List.of("A (1)", "B (1)", "C (1)"), texts(list, R.id.txtTitle));
        // Clicking group header 0 expands it, and its child row is inserted straight after that
        // header.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of("A (1)", "Alice Wang", "B (1)", "C (1)"), texts(list, R.id.txtTitle));

        activity.findViewById(R.id.sortBtn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        // Position 1 in the sort popup switches to grouping by department, with Sales holding two
        // of the three employees.
        menu.performItemClick(null, 1, 1);
        // Polls for up to 5 s instead of asserting at once, because the rows only change some time
        // after the menu click.
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).equals(List.of("Engineering (1)", "Sales (2)")), 5000));

        ((TextView) activity.findViewById(R.id.inputSearch)).setText("carol");
        // The search text cuts the list down to the single matching employee row.
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).equals(List.of("Carol Lin")), 5000));
    }

    @Test
    public void conferenceListShowsTheRoomWithItsChairman() {
        MainActivity activity = openAddressBook();
        activity.findViewById(R.id.conference_room).performClick();
        // Runs the work queued by the click before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        // txtSummary2 shows the room name with its number, and txtSummary shows the chairman line.
        assertEquals(List.of("Board room (89001)"), texts(list, R.id.txtSummary2));
        assertEquals(List.of("Chairman: Alice Wang 王美玲"), texts(list, R.id.txtSummary));
    }

    @Test
    public void personalBookShowsTheFavourites() {
        MainActivity activity = openAddressBook();
        activity.findViewById(R.id.personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View favourites = activity.findViewById(R.id.favoriteList);
        assertTrue(StandIn.waitFor(() -> texts(favourites, R.id.txtTitle).equals(List.of("Alice Wang", "Erin Chen")), 5000));
    }

    @Test
    public void externalContactIsAddedThenDeleted() {
        // ExternalAddressBook is built directly instead of being opened from MainActivity.
        ExternalAddressBook book = Robolectric.buildActivity(ExternalAddressBook.class).setup().get();
        book.findViewById(R.id.addBtn).performClick();
        ListView addMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        // Item 0 of the add popup starts the contact form; getNextStartedActivity takes that
        // intent so the form can be built from it with the same extras.
        addMenu.performItemClick(null, 0, 0);
        Intent add = shadowOf(book).getNextStartedActivity();
        ContactInfoActivity form = Robolectric.buildActivity(ContactInfoActivity.class, add).setup().get();
        ((TextView) form.findViewById(R.id.contactinfo_name)).setText("Dan Lee");
        form.findViewById(R.id.actionBtn).performClick();
        // The form finishing after actionBtn shows that the save went through.
        assertTrue(form.isFinishing());

        ExpandableListView list = book.findViewById(R.id.listview);
        // The new contact adds group D next to the existing E group.
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).equals(List.of("D (1)", "E (1)")), 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of("D (1)", "Dan Lee", "E (1)"), texts(list, R.id.txtTitle));
        // Row 1 is Dan Lee, the child shown under the expanded D header.
        delete(list, 1);
        // Once its only member is gone, group D is dropped.
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).equals(List.of("E (1)")), 5000));

        // a favourite leaves the favourites too, and the server's favourites don't bring it back
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of("E (1)", "Erin Chen"), texts(list, R.id.txtTitle));
        // Erin Chen is a favourite, so deleting her must also clear the favourite; the following
        // waits check the local table, the favourite lookup and the empty list.
        delete(list, 1);
        assertTrue(StandIn.waitFor(() -> UCDBExternalContact.findExternalContacts(mCtx, null).isEmpty(), 5000));
        assertTrue(StandIn.waitFor(() -> !ContactManager.isInMyFavorite(mCtx, "1", 2), 5000));
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).isEmpty(), 5000));
        // With no rows left, the empty-state view is shown.
        assertEquals(View.VISIBLE, book.findViewById(R.id.no_data_view).getVisibility());
    }

    @Test
    public void deleteCancelledInDeleteModeKeepsTheSelection() {
        ExternalAddressBook book = Robolectric.buildActivity(ExternalAddressBook.class).setup().get();
        ExpandableListView list = book.findViewById(R.id.listview);
        assertTrue(StandIn.waitFor(() -> texts(list, R.id.txtTitle).equals(List.of("E (1)")), 5000));
        book.findViewById(R.id.addBtn).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview)).performItemClick(null, 2, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Cancelling the confirmation must leave the list still in delete mode.
        askToDelete(list, 1).findViewById(R.id.negativebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Passes the row's real item id, as a touch would, so the listener finds the right child.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The delete button's label reads the one-item count after this click.
        assertEquals(book.getString(R.string.abook_btn_delete_with_count, 1),
                ((TextView) book.findViewById(R.id.btn_delete)).getText().toString());
    }

    @Test
    public void refusedContactsPermissionOpensThePhoneBookWithItsWarning() {
        MainActivity activity = openAddressBook();
        activity.findViewById(R.id.personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) activity.findViewById(R.id.categoriesList)).performItemClick(null, 0, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the app's own permission request with a denial, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneAddressBookActivity.class.getName(), book.getComponent().getClassName());
        Robolectric.buildActivity(PhoneAddressBookActivity.class, book).setup();
        // The warning dialog shows up some time after the activity is set up, so the test polls
        // for it.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_message);
        assertEquals(mCtx.getString(R.string.permission_msg_no_contacts_warning), message.getText().toString());
    }

    /** Deletes the contact of the row through its long-press menu. */
    private static void delete(ExpandableListView list, int row) {
        // positivebtn confirms the delete in the dialog that askToDelete returns.
        askToDelete(list, row).findViewById(R.id.positivebtn).performClick();
    }

    /** Chooses delete in the row's long-press menu; returns the confirmation it opens. */
    private static Dialog askToDelete(ExpandableListView list, int row) {
        // Calls the list's long-click listener directly with the row's view, position and adapter
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // The first child of dialogutil_content is the menu list, and item 0 of that menu is
        // delete.
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_content);
        ((ListView) menu.getChildAt(0)).performItemClick(null, 0, 0);
        // The latest dialog is now the confirmation that the menu click opened, not the menu
        // itself.
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown views with the id in the laid-out list, top to bottom. */
    private static List<String> texts(View root, int id) {
        // A list builds rows only for the visible area, so the 4000-pixel height gives room for
        // every row the tests expect; EXACTLY fixes the size because the view may have no window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        // Only children of a ViewGroup are read, so root must be one or the cast throws.
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(id);
            // Rows where the id is missing or not VISIBLE are skipped, so headers with no title
            // don't add blank entries.
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
