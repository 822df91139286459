/*
 * Lists the device's contacts, narrows the list as the user types, and sets the audio passed in
 * the launching intent's data URI as the ringtone of the contact the user taps. Above Android 9
 * the audio file's bytes are copied into a new MediaStore audio entry and the contact points at
 * that entry; on older versions the data URI string itself is stored. The contact row URI,
 * resolver and ContentValues are kept in fields so that the write-contacts permission result
 * (request code 124) can apply the same pending update later. The screen is built in onCreate only
 * when read-contacts permission is already held; otherwise it is built when request code 1244
 * reports a grant.
 */
package talnobex.music.mp3cutter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.permission.ContactsPermission;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import contacts.data.ContactLoader;
import contacts.data.model.Contact;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChooseContactActivity extends ListActivity implements TextWatcher {
    /**
     * Row URI of the tapped contact, kept so the permission callback can update the same contact.
     */
    Uri contactItemUri;
    /**
     * Audio to apply, read from the launching intent in setupLayout; it stays null until
     * setupLayout has run.
     */
    private Uri dataUri;
    private ContactLoader contactLoader;
    ContentResolver resolver;
    private TextView searchFilter;
    /**
     * Contact whose ringtone is pending; the 124 permission branch stops early while this is still
     * null.
     */
    Contact selectedContact;
    /**
     * Ringtone values built in setRingtoneForContact and reused unchanged by the 124 permission
     * branch.
     */
    ContentValues values;

    /**
     * Builds the ringtone change for one contact and applies it at once when the write check
     * passes. Otherwise the change is left in the fields for onRequestPermissionsResult. A copy
     * failure returns early with a toast and leaves the contact unchanged.
     */
    private void setRingtoneForContact(Contact contact) {

        selectedContact = contact;
        contactItemUri = Uri.withAppendedPath(getContactsUri(), contact.getId());
        resolver = getContentResolver();

        Uri newUri = null;
        values = new ContentValues();

        // The data URI's string form is used as a filesystem path, and the copy below reads its
        // bytes from that path.
        File audioFile = new File(dataUri.toString());

        // True only from Android 10 (API 29) on, where the audio goes through a MediaStore entry
        // rather than a raw path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            // copy the audio into MediaStore and use the new entry as the ringtone
            newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream fOut = resolver.openOutputStream(newUri);
                try {
                    // The buffer is sized to the whole file, so the copy is one read into memory
                    // followed by one write to the new entry.
                    byte[] buffer = new byte[(int) audioFile.length()];
                    try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(audioFile))) {
                        inputStream.read(buffer, 0, buffer.length);
                    }
                    fOut.write(buffer);
                    fOut.close();
                    fOut.flush();
                } finally {
                    if (fOut != null) {
                        fOut.close();
                    }
                }
            } catch (Exception err) {
                // Any failure while copying takes the new entry away again and leaves the contact
                // as it was.
                if (newUri != null)
                    resolver.delete(newUri, null, null);
                Toast.makeText(this, "Failed to set ringtone!", Toast.LENGTH_SHORT).show();
                return;
            }
            // CUSTOM_RINGTONE is set only when an entry was created; otherwise the contact update
            // below carries no ringtone value.
            if (newUri != null) {
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
            }
        } else {

            // Android 9 and lower store the data URI string directly as the ringtone.
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, dataUri.toString());

        }


        // When this check fails, nothing is written here, and the fields above still hold the
        // change for the 124 grant branch.
        if (ContactsPermission.checkWriteContactsPermission(this)) {
            resolver.update(contactItemUri, values, null, null);
            Toast.makeText(this, this.getResources().getText(R.string.success_contact_ringtone) + "\n" + contact.getName(), Toast.LENGTH_SHORT).show();
            // The screen closes through MainActivity.runAfterAd, so closing is deferred to that
            // callback rather than done at once.
            MainActivity.runAfterAd(new Callback() {
                @Override
                public void run() {
                    ChooseContactActivity.this.finish();
                }
            });
        }

    }

    private Uri getContactsUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    /**
     * Reads the whole current text from searchFilter rather than from the Editable, passes it to
     * the loader as a filter and rebuilds the list. It does nothing without read-contacts
     * permission, and any exception from filtering or loading is caught and ignored.
     */
    public void afterTextChanged(Editable s) {
        String filter = this.searchFilter.getText().toString();
        if (ContactsPermission.checkReadContactsPermission(this)){
            Log.wtf("textchange", "triggered");
            try {
                this.contactLoader.setFilter(filter);
                loadContacts();
            } catch (Exception e) {
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setupLayout() {
        // Contact.cache is static, so it is cleared here before a new loader is made; otherwise a
        // previous instance could leave entries in it.
        Contact.cache = null;
        this.contactLoader = new ContactLoader(this);
        setTitle(R.string.choose_contact_title);
        Intent intent = getIntent();
        this.dataUri = intent.getData();
        setContentView(R.layout.choose_contact);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ChooseContactActivity.this.finish();
            }
        });
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.searchFilter = (TextView) findViewById(R.id.search_filter);
        if (this.searchFilter != null) {
            // Each edit of the search box now calls afterTextChanged, which reloads the filtered
            // list.
            this.searchFilter.addTextChangedListener(this);
        }

        final LinearLayout adBannerLayout = findViewById(R.id.ad_banner_layout);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Clearing the container first keeps a single banner even if setupLayout runs a second
        // time after a permission grant.
        adBannerLayout.removeAllViews();
        adBannerLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner container becomes visible only once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adBannerLayout.setVisibility(View.VISIBLE);
            }
        });

        loadContacts();

    }

    /**
     * Gives the list a new adapter over the loader's current result. The click handler captures
     * that same list, so a tapped position maps to the contact shown there. A SecurityException,
     * as when contacts cannot be read, is only logged and leaves the list as it was.
     */
    public void loadContacts() {
        try {
            final ArrayList<Contact> contacts = this.contactLoader.getContacts();
            ContactsAdapter contactsAdapter = new ContactsAdapter(this, contacts);
            getListView().setAdapter(contactsAdapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    ChooseContactActivity.this.setRingtoneForContact(contacts.get(index));
                }
            });
        } catch (SecurityException e) {
            Log.e("Ringdroid", e.toString());
        }
    }

    /**
     * Without read-contacts permission the layout is not built here; the 1244 result branch builds
     * it after a grant.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.wtf("whitedisplay", "choose contact activity");
        if (ContactsPermission.checkReadContactsPermission(this)){
            setupLayout();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Code 1244 handles read-contacts and builds the screen; code 124 handles write-contacts and
     * applies the pending ringtone. A denial where no rationale should be shown on Android 6+ (the
     * user chose "don't ask again") opens a dialog that closes the screen. Any other denial shows
     * a toast and closes the screen with RESULT_CANCELED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1244: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupLayout();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Required!");
                    builder.setMessage("Please Allow from App Info->App Permissions->Contacts" +
                            " to use this feature. Perhaps you chose not to ask again or denied this permission " +
                            "several times earlier" + " which stopped this app to ask for this permission automatically.");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied! :(", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            }
            case 124: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A screen made anew while asking has no pending contact; it is tapped again.
                    if (selectedContact == null)
                        break;
                    resolver.update(contactItemUri, values, null, null); // write permission granted: apply the ringtone to the contact
                    Toast.makeText(this, this.getResources().getText(R.string.success_contact_ringtone) + "\n" + selectedContact.getName(), Toast.LENGTH_SHORT).show();
                    MainActivity.runAfterAd(new Callback() {
                        @Override
                        public void run() {
                            ChooseContactActivity.this.finish();
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Required!");
                    builder.setMessage("Please Allow from App Info->App Permissions->Contacts" +
                            " to use this feature. Perhaps you chose not to ask again or denied this permission " +
                            "several times earlier" + " which stopped this app to ask for this permission automatically.");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied! :(", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

            }
        }
    }


}
