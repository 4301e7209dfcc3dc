/*
 * Reads contacts from the Contacts provider through a ContentResolver held in a lazily created
 * singleton. setCr must be called before any query. getContacts and getContactById both build each
 * Contact through read(), which runs a phone query, an e-mail query and a photo lookup for that
 * contact. Listing N contacts therefore costs about 3N further lookups on top of the first query.
 * Each cursor is closed once it has been read.
 */
package ru.yandex.searchlib.search.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.search.contacts.model.Contact;

/**
 * Reads the phone's contacts: their names, first number, e-mail addresses and photo.
 */
public class ContactsAPI {

    private static ContactsAPI api;
    /**
     * Shared by every caller of the singleton, so the latest setCr call decides which resolver all
     * later queries use.
     */
    private ContentResolver cr;
    private Context context;

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized ContactsAPI getAPI() {
        if (api == null) {
            api = new ContactsAPI();
        }
        return api;
    }

    public void setCr(ContentResolver cr) {
        this.cr = cr;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * For example, id 7 yields the Contacts content URI with "/7" appended.
     */
    public Uri getContactsUri(int id) {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        // Only _ID and DISPLAY_NAME are fetched, and indexes 0 and 1 below follow that order.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(read(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * Returns null when the query gives no cursor or no row exists for the id.
     */
    public Contact getContactById(int id) {
        Contact contact = null;
        Cursor cursor = cr.query(getContactsUri(id), new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact = read(id, cursor.getString(0));
            }
            cursor.close();
        }
        return contact;
    }

    private Contact read(int id, String name) {
        // One selection argument binds CONTACT_ID in both data queries below.
        String[] args = {String.valueOf(id)};
        String number = null;
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", args, null);
        if (phones != null) {
            // Only the first phone row is kept. With no sort order given, which number comes first
            // is the provider's default.
            if (phones.moveToFirst()) {
                number = phones.getString(0);
            }
            phones.close();
        }
        ArrayList<String> emails = new ArrayList<String>();
        Cursor mails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", args, null);
        if (mails != null) {
            // Every address is kept, and a contact without e-mail gets an empty list, not null.
            while (mails.moveToNext()) {
                emails.add(mails.getString(0));
            }
            mails.close();
        }
        Bitmap photo = null;
        // The stream is null when the contact has no photo, leaving photo null. decodeStream also
        // gives null for data it cannot decode.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, getContactsUri(id));
        if (in != null) {
            photo = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                Utils.e(e);
            }
        }
        return new Contact(id, name, number, emails, photo);
    }
}
