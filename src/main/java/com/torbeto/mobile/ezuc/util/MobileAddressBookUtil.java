/*
 * Reads single fields of one contact, lists a contact's numbers as rows, and searches contacts by
 * number. Each query goes through query(), which checks READ_CONTACTS first and returns a null
 * cursor without it, so every caller treats a null cursor as no result. The photo lookup bypasses
 * query() and makes the same check itself. The email, birthday and organization lookups share
 * getData, which returns the first Data row of one MIME type for the contact.
 */
package com.torbeto.mobile.ezuc.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.bean.SimpleContactInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's own address book (ContactsContract) by contact id. Without the contacts
 * permission every lookup finds nothing.
 */
public class MobileAddressBookUtil {

    public static String getName(Context ctx, long contactId) {
        // try-with-resources skips closing a null resource, so the no-permission case needs no
        // extra check.
        try (Cursor c = query(ctx, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static String getEmail(Context ctx, long contactId) {
        // When the contact has several emails, only the first row found is returned.
        String[] row = getData(ctx, contactId, Email.CONTENT_ITEM_TYPE, null, Email.ADDRESS);
        return row != null ? row[0] : null;
    }

    /** The birthday as the address book keeps it, e.g. "1990-05-17". */
    public static String getBirthday(Context ctx, long contactId) {
        // The extra condition keeps only birthday Event rows, so anniversaries and other events
        // are ignored.
        String[] row = getData(ctx, contactId, Event.CONTENT_ITEM_TYPE,
                Event.TYPE + "=" + Event.TYPE_BIRTHDAY, Event.START_DATE);
        return row != null ? row[0] : null;
    }

    public static MobileAddressOrgEntry getOrganization(Context ctx, long contactId) {
        // Company and title come from the same Organization row in the order the columns are
        // passed, so row[0] is the company and row[1] the title.
        String[] row = getData(ctx, contactId, Organization.CONTENT_ITEM_TYPE, null, Organization.COMPANY, Organization.TITLE);
        return row != null ? new MobileAddressOrgEntry(row[0], row[1]) : null;
    }

    public static Bitmap getPhoneAddressBookPhoto(Context ctx, long contactId) {
        // openContactPhotoInputStream is not routed through query(), so the permission is checked
        // here.
        if (!canRead(ctx)) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri)) {
            // A null stream means the contact has no photo; decodeStream may still give null for
            // data it cannot decode.
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The contact's numbers, each labelled with its type; the node jid is "&lt;contactId&gt;@mobilecontact". */
    public static List<Node> getPhoneNumberList(Context ctx, long contactId) {
        List<Node> nodes = new ArrayList<>();
        try (Cursor c = query(ctx, Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)})) {
            while (c != null && c.moveToNext()) {
                // getTypeLabel turns the numeric type into a localized label, using the LABEL
                // column for custom types.
                String label = Phone.getTypeLabel(ctx.getResources(), c.getInt(1), c.getString(2)).toString();
                nodes.add(new Node(contactId + "@mobilecontact", label, c.getString(0), false));
            }
        }
        return nodes;
    }

    /** Up to limit contacts with a number containing q, each with those numbers (cleaned) as external numbers. */
    public static List<SimpleContactInfo> getContactListByPhoneNumber(Context ctx, String q, int limit) {
        // Keying by contact id merges rows of the same contact and keeps contacts in the order
        // they are first met.
        Map<Long, SimpleContactInfo> contacts = new LinkedHashMap<>();
        // No selection is given, so every phone row is read and filtered here.
        try (Cursor c = query(ctx, Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null)) {
            while (c != null && c.moveToNext()) {
                String number = PhoneNoUtil.cleanPhoneNo(c.getString(2));
                // q is compared with the cleaned number, not the stored text.
                if (!number.contains(q)) {
                    continue;
                }
                SimpleContactInfo info = contacts.get(c.getLong(0));
                if (info == null) {
                    // Only new contacts are refused at the limit; a contact already collected
                    // keeps gaining matching numbers. A limit of 0 returns an empty list, and a
                    // negative limit never matches, so it sets no cap.
                    if (contacts.size() == limit) {
                        continue;
                    }
                    info = new SimpleContactInfo(c.getString(1), new ArrayList<>(), new ArrayList<>());
                    contacts.put(c.getLong(0), info);
                }
                info.getExternalNumbers().add(number);
            }
        }
        return new ArrayList<>(contacts.values());
    }

    /** The contact the address book gives for the number, or null. */
    public static MobilePhoneContact findContactByPhoneNumber(Context ctx, String number) {
        // Uri.encode escapes the number so characters such as '#' or '/' stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = query(ctx, uri, new String[]{ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null)) {
            // When several contacts share the number, only the first row is used.
            return c != null && c.moveToFirst() ? new MobilePhoneContact(c.getLong(0), c.getString(1)) : null;
        }
    }

    /** The columns of the contact's first data row of the MIME type, or null. */
    private static String[] getData(Context ctx, long contactId, String mimeType, String extraWhere, String... columns) {
        // Contact id and MIME type are bound as arguments, while extraWhere is appended as
        // written.
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?"
                + (extraWhere != null ? " AND " + extraWhere : "");
        try (Cursor c = query(ctx, ContactsContract.Data.CONTENT_URI, columns, where,
                new String[]{String.valueOf(contactId), mimeType})) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // Values are read by position, so row[i] holds columns[i].
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = c.getString(i);
            }
            return row;
        }
    }

    private static Cursor query(Context ctx, Uri uri, String[] projection, String where, String[] args) {
        // The null sort order leaves row order to the provider, which decides what "first" means
        // for getData and the lookups.
        return canRead(ctx) ? ctx.getContentResolver().query(uri, projection, where, args, null) : null;
    }

    private static boolean canRead(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
