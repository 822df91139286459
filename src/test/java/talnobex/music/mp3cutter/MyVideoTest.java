/*
 * Tests My Work, the screen that lists the cuts in Music/Audio Cutter. The list keeps non-empty
 * audio files newest first, shows their sizes and shows a banner. When opened from the cutter with
 * a path, it asks the media scanner to index that file, then shows a love prompt and a rating
 * prompt until a rating is recorded. Each row also has a popup menu with set-as, share and delete.
 * setUp clears FileProvider's cached roots and static PlaybackState, runs AsyncTask inline, marks
 * storage mounted, creates the folder and turns the network on.
 */
package talnobex.music.mp3cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** My Work: its list, the prompts on arriving from the cutter, and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest {
    /**
     * Milliseconds in one day, 86,400,000, used to space file dates.
     */
    static final long DAY = 86_400_000L;
    File dir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found, and each test has another storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivity.adsRemoved = false;
        // The screen fills these statics and a later assertion reads filePaths, so each test must
        // start them empty.
        PlaybackState.filePaths.clear();
        PlaybackState.currentPath = null;
        PlaybackState.currentIndex = 0;
        PlaybackState.pauseFlag = 0;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screen reads external storage only while it reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "Music/Audio Cutter");
        dir.mkdirs();
        network(true);
    }

    static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network means no connection at all, which the screen treats as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A cut of the given size, last changed the given number of days after the epoch. */
    static File cut(File dir, String name, int size, long day) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        // Day 60 gives 60 × 86,400,000 = 5,184,000,000 ms since the epoch.
        f.setLastModified(day * DAY);
        return f;
    }

    /** Opens My Work as the home screen's My Work button does. */
    static MyVideo openMyWork() {
        // Going through the home screen's button tests the exact intent HomeActivity builds for My
        // Work.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.btnMyWork).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    static MyVideo open(Intent intent) {
        MyVideo myWork = Robolectric.buildActivity(MyVideo.class, intent).setup().get();
        idle();
        return myWork;
    }

    static View row(Activity myWork, int position) {
        RecyclerView list = myWork.findViewById(R.id.rv_fragment);
        // RecyclerView creates holders only during layout. Measuring 480 by 3000 pixels lays out
        // every row these tests use, where the lookup would otherwise return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The last dialog of this type shown, or null. */
    static Dialog shown(Class<?> type) {
        Dialog found = null;
        // Shown dialogs come in the order shown, so the loop ends holding the latest match.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d))
                found = d;
        return found;
    }

    /** Opens a row's menu and picks the item with the given title. */
    static void menu(View button, String title) {
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view is the ListView of its menu items.
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // performItemClick runs the item listener directly, so no view is needed.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        // The title becomes the failure message when no item matches.
        fail(title);
    }

    @Test
    public void myWorkListsTheCutsNewestFirstWithSizesAndShowsTheBanner() throws Exception {
        cut(dir, "old.mp3", 1536, 1);
        // 59 days is 5,097,600,000 ms, above the int maximum of 2,147,483,647.
        cut(dir, "new.wav", 1023, 60); // 59 days apart: more than an int of milliseconds
        cut(dir, "mid.m4a", 3 << 20, 30);
        cut(dir, "notes.txt", 10, 90);
        cut(dir, "empty.mp3", 0, 90);

        MyVideo myWork = openMyWork();

        RecyclerView list = myWork.findViewById(R.id.rv_fragment);
        // notes.txt is not audio and empty.mp3 has zero bytes, so only three of the five files are
        // listed.
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first by last-modified day: 60, 30, then 1.
        assertEquals("new.wav", text(row(myWork, 0), R.id.file_name));
        // 1023 bytes stays below one kilobyte and is shown in bytes.
        assertEquals("1,023 B", text(row(myWork, 0), R.id.tv_size));
        assertEquals("mid.m4a", text(row(myWork, 1), R.id.file_name));
        // 3 << 20 is 3,145,728 bytes, exactly 3 MB.
        assertEquals("3 MB", text(row(myWork, 1), R.id.tv_size));
        assertEquals("old.mp3", text(row(myWork, 2), R.id.file_name));
        // 1536 bytes is 1.5 × 1024, shown as 1.5 KB.
        assertEquals("1.5 KB", text(row(myWork, 2), R.id.tv_size));
        // The shared path list is filled in the same order as the rows.
        assertEquals(Arrays.asList(dir + "/new.wav", dir + "/mid.m4a", dir + "/old.mp3"), PlaybackState.filePaths);
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.lv_adview).getVisibility());
    }

    @Test
    public void fromTheCutterScansTheCutThenAsksForLoveThenARating() throws Exception {
        File f = cut(dir, "song.mp3", 100, 1);
        Intent fromCutter = new Intent(RuntimeEnvironment.getApplication(), MyVideo.class)
                .putExtra("currentSongPath", f.getPath()).putExtra("fromMp3Cutter", true);
        MyVideo myWork = open(fromCutter);

        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan broadcast names the cut's own file so it shows up in the media library.
        assertEquals(Uri.fromFile(f), scan.getData());

        Dialog love = shown(MyVideo.LoveDialog.class);
        assertEquals("Do you love this app?", text(love.getWindow().getDecorView(), R.id.banner_quality));
        // Only the love prompt is up at first; the rating prompt waits for its answer.
        assertNull(shown(MyVideo.RateDialog.class));
        love.findViewById(R.id.save).performClick();
        Dialog rate = shown(MyVideo.RateDialog.class);
        assertEquals("Rate us", text(rate.getWindow().getDecorView(), R.id.banner_quality));
        rate.findViewById(R.id.save).performClick();
        assertFalse(rate.isShowing());
        // Rating opens the app's own store page.
        assertEquals("market://details?id=" + myWork.getPackageName(),
                shadowOf(myWork).getNextStartedActivity().getDataString());
        // The saved "yes" is what keeps both prompts from showing again.
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(myWork).getString("AudioCutterRate", "no"));

        // Forgets earlier dialogs so shown() sees only the ones from the second opening.
        ShadowDialog.reset();
        open(fromCutter);
        // With the rating recorded, reopening from the cutter shows neither prompt.
        assertNull(shown(MyVideo.LoveDialog.class));
        assertNull(shown(MyVideo.RateDialog.class));
    }

    @Test
    public void rowMenuSetsAsSharesAndDeletes() throws Exception {
        cut(dir, "a.mp3", 10, 2);
        // b's date is older, so it is row 1.
        File b = cut(dir, "b.mp3", 10, 1);
        MyVideo myWork = openMyWork();

        menu(row(myWork, 1).findViewById(R.id.btn_option), "Set as");
        // Set as offers these four targets in this order.
        assertArrayEquals(new String[]{"Ringtone", "Notification", "Alarm", "Contact"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(row(myWork, 1).findViewById(R.id.btn_option), "Share");
        Intent chooser = shadowOf(myWork).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file is shared through the app's FileProvider under its external root, with the
        // space in the folder name encoded as %20.
        assertEquals(Uri.parse("content://com.bluefishapp.mp3cutter.provider/external/Music/Audio%20Cutter/b.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without this flag, the receiving app could not read the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        menu(row(myWork, 1).findViewById(R.id.btn_option), "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(b.exists());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The file is deleted only after the confirm button.
        assertFalse(b.exists());
        RecyclerView list = myWork.findViewById(R.id.rv_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        // The list rebinds to the one remaining cut.
        assertEquals("a.mp3", text(row(myWork, 0), R.id.file_name));
    }
}
