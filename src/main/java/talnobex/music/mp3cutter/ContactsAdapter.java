/*
 * Adapts a list of Contact to a list view, inflating contact_row when no recycled row is given and
 * writing the contact's name into it. The list is held by reference, so changes to it appear once
 * the list view refreshes.
 */
package talnobex.music.mp3cutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bluefishapp.mp3cutter.R;

import contacts.data.model.Contact;

import java.util.ArrayList;

/**
 * One row per contact, showing the contact's name.
 */
public class ContactsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Contact> contacts;

    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has contact_row's layout, so only its name text needs rewriting.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(contacts.get(position).getName());
        return convertView;
    }
}
