package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.evdezo.barojob.model.Contact;

import java.util.ArrayList;

/**
 * Reads the phone's address book (READ_CONTACTS). Called from background threads.
 */
public class ContactUtil {

    private Context context;

    public ContactUtil(Context context) {
        this.context = context;
    }

    /**
     * One Contact per phone number in the address book, with the contact's display name, in name
     * order. Numbers are sent without dashes, as every other phone number. Returns null when the
     * contacts provider gives no cursor.
     */
    public ArrayList<Contact> getMemberList() {
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String orderBy = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, orderBy);
        if (cursor == null) {
            return null;
        }

        ArrayList<Contact> memberList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (number == null) {
                continue;
            }

            Contact contact = new Contact();
            contact.setName(name != null ? name : "");
            contact.setPhone(number.replaceAll("[^0-9]", ""));
            memberList.add(contact);
        }
        cursor.close();

        return memberList;
    }
}
