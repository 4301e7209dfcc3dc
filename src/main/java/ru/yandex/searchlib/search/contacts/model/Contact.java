/*
 * Carries one contact as ContactsAPI reads it: id, display name, first phone number, every e-mail
 * address and the decoded photo, where number and photo may be null.
 */
package ru.yandex.searchlib.search.contacts.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A contact as ContactsAPI reads it.
 */
public class Contact {

    private final int id;
    private final String name;
    private final String number;
    private final ArrayList<String> emails;
    private final Bitmap photo;

    public Contact(int id, String name, String number, ArrayList<String> emails, Bitmap photo) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.emails = emails;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The held list itself is returned, so changes made through it show in this Contact.
     */
    public ArrayList<String> getEmails() {
        return emails;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
