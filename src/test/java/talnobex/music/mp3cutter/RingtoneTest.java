/*
 * Checks the Set as flow from a My Work row against SQLite-backed providers that TableProvider
 * registers for the media and contacts authorities. setUp adds three contacts and one cut,
 * tone.mp3, filled with fresh random bytes, then opens My Work. setAs picks an item in the Set as
 * dialog, and chooseContact follows the Contact item to the contact screen. The tests read back
 * the rows the app wrote: a MediaStore entry whose written file must equal the cut, and the
 * default or contact ringtone pointing at that entry. The permission and write-settings tests
 * check what is asked for before anything is written.
 */
package talnobex.music.mp3cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talnobex.music.mp3cutter.MyVideoTest.*;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bluefishapp.mp3cutter.R;

import contacts.data.model.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Set as ringtone, notification or alarm, and as one contact's ringtone, from a My Work row. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    Application app = RuntimeEnvironment.getApplication();
    File tone;
    MyVideo myWork;

    @Before
    public void setUp() throws Exception {
        // Reuses MyVideoTest's setup before adding the providers and the file this class needs.
        new MyVideoTest().setUp();
        // The media table has only the columns the checks read back; TableProvider adds _id.
        TableProvider.install("media", "title", "mime_type", "is_ringtone", "is_notification");
        TableProvider contacts = TableProvider.install("com.android.contacts", "display_name", "custom_ringtone");
        // The contacts are inserted out of name order, so the alphabetical lists below show that
        // the screen sorts them.
        for (String name : new String[]{"Zoe", "Adam", "Mia"})
            contacts.insert(ContactsContract.Contacts.CONTENT_URI, values("display_name", name));
        // The file's content is replaced next with 300 random bytes.
        tone = cut(new File(Environment.getExternalStorageDirectory(), "Music/Audio Cutter"), "tone.mp3", 300, 1);
        byte[] sound = new byte[300];
        new Random().nextBytes(sound); // not what an earlier run left in a row's file
        Files.write(tone.toPath(), sound);
        // My Work is opened after the file exists, so its only row, row 0, is tone.mp3.
        myWork = openMyWork();
    }

    static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    void setAs(int choice) {
        // The Set as item in row 0's option menu opens the choice dialog.
        menu(row(myWork, 0).findViewById(R.id.btn_option), "Set as");
        // The tests use the item order 0 Ringtone, 1 Notification, 2 Alarm, 3 Contact.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** Picks Contact in the Set as dialog and opens the screen it starts. */
    ChooseContactActivity chooseContact() {
        setAs(3);
        Intent intent = shadowOf(myWork).getNextStartedActivity();
        // The contact screen gets the cut's path as its data.
        assertEquals(tone.getPath(), intent.getDataString());
        return Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
    }

    void assertHoldsTheCut(Uri uri) throws Exception {
        // Dropping a trailing /id must leave the external audio URI, which shows the entry was
        // inserted there.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(), uri.toString().replaceAll("/\\d+$", ""));
        // TableProvider keeps whatever the app wrote through the row's URI in a temp file named
        // for that row, and it must match the cut byte for byte.
        assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(TableProvider.rowFile(uri).toPath()));
    }

    @Test
    public void setAsRingtoneNotificationOrAlarmMakesANewEntryTheDefault() throws Exception {
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] names = {"Ringtone", "Notification", "Alarm"};
        for (int i = 0; i < 3; i++) {
            // Each choice inserts a new entry and makes it that type's default, and the toast
            // names the choice.
            setAs(i);
            assertEquals("Set as " + names[i], ShadowToast.getTextOfLatestToast());
            assertHoldsTheCut(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        // Sorting by _id gives the rows in insert order.
        Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "is_ringtone", "is_notification"}, null, null, "_id");
        List<String> seen = new ArrayList<>();
        while (rows.moveToNext())
            seen.add(rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2));
        rows.close();
        // There are three entries, one per choice: the ringtone entry is flagged is_ringtone, the
        // notification entry is_notification, and the alarm entry neither.
        assertEquals(Arrays.asList("tone.mp3 1 null", "tone.mp3 null 1", "tone.mp3 null null"), seen);
    }

    @Test
    public void contactRingtoneListsFiltersAndSetsTheTappedContact() throws Exception {
        // Both contact permissions are granted up front, so no request stands in the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ChooseContactActivity choose = chooseContact();
        // Idles the main looper so that work the screen posted has run before the checks.
        idle();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ad_banner_layout).getVisibility());
        assertEquals("[Adam, Mia, Zoe]", names(choose.getListView()));

        ((EditText) choose.findViewById(R.id.search_filter)).setText("mi");
        ListView list = choose.getListView();
        // The filter ignores case: "mi" matches Mia and no one else.
        assertEquals("[Mia]", names(list));
        // Position 0 of the filtered list is Mia.
        list.performItemClick(null, 0, 0);

        assertEquals("Ringtone set for\nMia", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
        Cursor mia = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"custom_ringtone"}, "display_name = ?", new String[]{"Mia"}, null);
        mia.moveToFirst();
        // Mia's custom_ringtone holds the URI of a new MediaStore entry with the cut's bytes.
        assertHoldsTheCut(Uri.parse(mia.getString(0)));
        mia.close();
    }

    @Test
    public void aCutThatCannotBeReadLeavesNoEntryAndTheContactAsItWas() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ChooseContactActivity choose = chooseContact();
        idle();
        // Deleting the cut before the tap makes reading it fail.
        assertTrue(tone.delete());
        // Position 0 is Adam, the first name in order.
        choose.getListView().performItemClick(null, 0, 0);

        assertEquals("Failed to set ringtone!", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open, no MediaStore entry is left, and Adam's
        // custom_ringtone stays null.
        assertFalse(choose.isFinishing());
        Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        Cursor adam = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"custom_ringtone"}, "display_name = ?", new String[]{"Adam"}, null);
        adam.moveToFirst();
        assertNull(adam.getString(0));
        adam.close();
    }

    /**
     * Reads the names through the adapter, so the result does not depend on which rows are laid
     * out.
     */
    static String names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Contact) adapter.getItem(i)).getName());
        return names.toString();
    }

    @Test
    public void theFilterKeepsNamesContainingItAndClearingItBringsBackTheCachedList() {
        // Only reading is granted, which is enough for listing and filtering.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChooseContactActivity choose = chooseContact();
        EditText search = choose.findViewById(R.id.search_filter);
        search.setText("A");
        // "A" matches Adam and, ignoring case, the a in Mia.
        assertEquals("[Adam, Mia]", names(choose.getListView()));
        // A quote in the filter matches nothing rather than breaking the search.
        search.setText("o'");
        assertEquals("[]", names(choose.getListView()));
        // Bea is added while the screen is open.
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values("display_name", "Bea"));
        // Clearing the filter restores the list loaded when the screen opened, so Bea appears only
        // after the screen is opened again.
        search.setText("");
        assertEquals("[Adam, Mia, Zoe]", names(choose.getListView()));
        choose = chooseContact();
        assertEquals("[Adam, Bea, Mia, Zoe]", names(choose.getListView()));
    }

    @Test
    public void permissionsAreAskedForFirst() throws Exception {
        ChooseContactActivity choose = chooseContact();
        ShadowActivity.PermissionsRequest asked = shadowOf(choose).getLastRequestedPermission();
        // 1244 is the read request. Until it is answered, the screen has no search field.
        assertEquals(1244, asked.requestCode);
        assertNull(choose.findViewById(R.id.search_filter));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered by hand, as the system would deliver it after the grant.
        choose.onRequestPermissionsResult(1244, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[Adam, Mia, Zoe]", names(choose.getListView()));

        // Tapping Adam without write permission asks for it with code 124 and keeps the screen
        // open.
        choose.getListView().performItemClick(null, 0, 0);
        asked = shadowOf(choose).getLastRequestedPermission();
        assertEquals(124, asked.requestCode);
        assertFalse(choose.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Granting it completes the tap: Adam's ringtone is set and the screen closes.
        choose.onRequestPermissionsResult(124, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ringtone set for\nAdam", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void withoutLeaveToWriteSettingsTheSettingsScreenIsAskedFor() {
        // App ops report that the app may not write system settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        setAs(0);
        // Set as Ringtone then starts the settings screen for this package with request code 125
        // instead of setting anything.
        ShadowActivity.IntentForResult asked = shadowOf(myWork).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertEquals(125, asked.requestCode);
        // No default ringtone has been written.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
