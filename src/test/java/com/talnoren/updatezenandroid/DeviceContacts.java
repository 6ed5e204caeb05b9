package com.talnoren.updatezenandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's address book, as the host provides it: two contacts, one with a one-word name, each
 * with one e-mail address; a data row, as the contacts picker answers, holds the address with the
 * contact's name.
 */
public final class DeviceContacts extends ContentProvider {

    private static final String[][] CONTACTS = {{"1", "Dana Levi", "dana.levi@example.com"}, {"2", "Madonna", "madonna@example.com"}};
    /** The cursors over the whole address book handed out since install, which the app is to close. */
    public static final java.util.List<Cursor> contactsCursors = new java.util.ArrayList<Cursor>();

    public static void install() {
        contactsCursors.clear();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.Data.CONTENT_URI.toString())) {
            String id = selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment();
            MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] contact : CONTACTS) {
                if (contact[0].equals(id)) {
                    emails.addRow(new Object[] {contact[2], contact[1]});
                }
            }
            return emails;
        }
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        for (String[] contact : CONTACTS) {
            contacts.addRow(new Object[] {contact[0], contact[1]});
        }
        contactsCursors.add(contacts);
        return contacts;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
