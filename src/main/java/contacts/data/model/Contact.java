package contacts.data.model;

import java.util.ArrayList;

/**
 * A contact as listed for choosing a ringtone: its id in ContactsContract.Contacts and its name.
 */
public class Contact {
    /** The last unfiltered list loaded; null until loaded, and cleared to force a new query. */
    public static ArrayList<Contact> cache;

    private String id;
    private String name;

    /**
     * Both values come straight from the cursor and may be null.
     */
    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
