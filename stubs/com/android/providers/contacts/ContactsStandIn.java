// Stand-in for the phone's contacts provider, which Robolectric does not have: register it for
// ContactsContract.AUTHORITY, insert contacts (a display name and a number), and it answers
// PhoneLookup filter queries for the number at the end of the URI.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        contacts.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(contacts.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String number = uri.getLastPathSegment();
        for (int id = 0; id < contacts.size(); id++) {
            ContentValues contact = contacts.get(id);
            if (PhoneNumberUtils.compare(number, contact.getAsString(PhoneLookup.NUMBER))) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(PhoneLookup._ID.equals(column) ? Integer.valueOf(id + 1) : contact.get(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change nothing and return 0, unlike the real contacts provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
