package contacts.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import contacts.data.model.Contact;

import java.util.ArrayList;

/**
 * Reads the contacts, sorted by name, keeping only the names that contain the filter when one is
 * set. The unfiltered list is kept in Contact.cache and reused until the cache is cleared.
 */
public class ContactLoader {
    private Context context;
    private String filter;

    public ContactLoader(Context context) {
        this.context = context;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ArrayList<Contact> getContacts() {
        // An empty filter counts as none, so it returns the cached full list.
        boolean filtered = filter != null && filter.length() > 0;
        if (!filtered && Contact.cache != null)
            return Contact.cache;

        String selection = null;
        String[] selectionArgs = null;
        if (filtered) {
            // The filter goes in as an argument, not into the SQL text; % and _ in it still act as
            // LIKE wildcards.
            selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // Only id and name are asked for, in that order, which is why columns 0 and 1 are read
        // below.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor gives an empty list, and when unfiltered that empty list is cached too.
        if (cursor != null) {
            while (cursor.moveToNext())
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            cursor.close();
        }
        // Filtered results are never cached, so the cache only ever holds the full list.
        if (!filtered)
            Contact.cache = contacts;
        return contacts;
    }
}
