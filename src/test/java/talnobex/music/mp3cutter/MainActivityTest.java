/*
 * Tests the song list screen. It loads audio from the media store once read permission is granted,
 * filters by search and groups songs by artist, album, folder or the app's own output folder. It
 * also covers the row actions play, delete, info and edit, and checks where native ads are placed.
 * setUp fills a media table with four songs backed by real 3000-byte files, clears static flags
 * and makes AsyncTask work run inline. The helpers start, settle, holder and names build the
 * activity and read its lists, while choose, tapEntry, action and confirm drive its menus and
 * dialogs.
 */
package talnobex.music.mp3cutter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;
import com.talnobex.widget.MediaRowHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.PlaybackController;
import app.scan.MusicObject;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every grant or denial in these tests is of this one permission.
     */
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    ActivityController<MainActivity> controller;
    /**
     * Absolute paths returned by song; tests key media-player and metadata shadows on them and
     * check file existence through them.
     */
    String rock, bedrock, quiet, cut;

    @Before
    public void setUp() throws Exception {
        MainActivity.adsRemoved = false;
        // Static flag that outlives the activity; reset so only the write-permission test turns it
        // on.
        PlaybackState.needsWritePermission = false;
        // AsyncTask bodies then run on the calling thread, so loading finishes inside settle
        // instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The column names listed are the ones song fills and the activity queries, under the same
        // authority as the audio content URI.
        TableProvider.install("media", "_data", "_display_name", "artist", "album", "date_modified");
        // The dates 9, 8, 7 and 6 give the default order Rock Song, Bedrock, Quiet, My Cut, newest
        // first; a song added later with date 10 therefore lands on top.
        rock = song("Rock Song.mp3", "Ann", "Hits", "Music", 9, true);
        bedrock = song("Bedrock.mp3", "Bob", "Hits", "Download", 8, true);
        quiet = song("Quiet.mp3", "Bob", "Calm", "Download", 7, true);
        cut = song("My Cut.mp3", "Ann", "Cuts", "Music/Audio Cutter", 6, true);
    }

    @After
    public void tearDown() {
        // Null when a test never started the activity; otherwise the activity is driven through
        // its shutdown so it does not outlive the test.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    String song(String name, String artist, String album, String folder, int date, boolean file) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // With file false, only the media row is inserted and its path points at nothing, which
        // the delete-failure test relies on.
        if (file) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // 3000 zero bytes is what the rows show as "3kB".
                out.write(new byte[3000]);
            }
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("artist", artist);
        v.put("album", album);
        v.put("date_modified", date);
        getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /**
     * Grant happens before build, because the activity checks read permission as it is created.
     */
    MainActivity start(String app, boolean readGranted) {
        if (readGranted)
            shadowOf(getApplication()).grantPermissions(READ);
        Intent intent = new Intent(getApplication(), MainActivity.class);
        if (app != null)
            intent.putExtra("app", app);
        // The optional "app" extra is how another app asks the list to hand a chosen path back.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    static void settle() {
        // Advancing 500 ms runs delayed posts as well as immediate ones, such as the seek bar's
        // progress updates.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int pos) {
        // Settling first lets layout after a data change create the holder; the lookup returns
        // null for a position not laid out.
        settle();
        return list.findViewHolderForAdapterPosition(pos);
    }

    static List<String> names(MainActivity a) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's current items, so the result is the filtered list on screen, not
        // every loaded song.
        for (MusicObject m : a.musicAdapter.items)
            names.add(m.songName);
        return names;
    }

    static List<String> entries(MainActivity a) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < a.categoryList.getAdapter().getItemCount(); i++)
            shown.add(((TextView) holder(a.categoryList, i).itemView.findViewById(R.id.row_artist)).getText().toString());
        return shown;
    }

    /** Picks a category from the list menu's dialog and returns the choice shown selected before. */
    static int choose(MainActivity a, int index) {
        shadowOf(a).clickMenuItem(R.id.action_list);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        settle();
        // Read before clicking, because the click changes the checked position.
        int checked = dialog.getListView().getCheckedItemPosition();
        shadowOf(dialog).clickOnItem(index);
        settle();
        return checked;
    }

    static void tapEntry(MainActivity a, int pos) {
        holder(a.categoryList, pos).itemView.performClick();
        settle();
    }

    /** Taps row pos to open its action row, then taps the action id; returns the action row. */
    static View action(MainActivity a, int pos, int id) {
        ((MediaRowHolder) holder(a.musicList, pos)).rowView.performClick();
        // The holder is looked up again after the tap, and its expand container's first child is
        // the opened action row.
        View sublist = ((MediaRowHolder) holder(a.musicList, pos)).expandContainer.getChildAt(0);
        sublist.findViewById(id).performClick();
        settle();
        return sublist;
    }

    static void confirm() {
        // The positive button of the latest dialog is the confirm choice for deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void loadsOnceReadPermissionIsGrantedAndShowsEachRow() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(rock, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        MainActivity a = start(null, false);
        // Without permission the activity asks with request code 123 and loads nothing yet.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        a.searchText.setText("x"); // nothing loaded yet to filter
        // Text typed before any songs are loaded does not stay in the search box.
        assertEquals("", a.searchText.getText().toString());

        shadowOf(getApplication()).grantPermissions(READ);
        a.onRequestPermissionsResult(123, new String[]{READ}, GRANTED);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog is shown while loading and closed once the load ends.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        settle();
        assertFalse(progress.isShowing());

        MediaRowHolder row = (MediaRowHolder) holder(a.musicList, 0);
        assertEquals("Rock Song", row.titleText.getText().toString());
        assertEquals("Ann", row.artistText.getText().toString());
        // The duration fills in later, so this polls for up to 300 times 10 ms, about 3 s.
        for (int i = 0; i < 300 && row.durationText.getText().length() == 0; i++) {
            Thread.sleep(10);
            settle();
        }
        // 185000 ms is 185 s, which is 3 min 5 s and shows as "03 : 05".
        assertEquals("03 : 05", row.durationText.getText().toString());
        assertEquals("3kB", row.sizeText.getText().toString());
        assertEquals(4, a.musicList.getAdapter().getItemCount());
    }

    @Test
    public void aRowWithoutAPathIsListedAndAMissingMediaProviderListsNothing() {
        ContentValues pathless = new ContentValues();
        pathless.put("_display_name", "Stream.mp3");
        getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pathless);
        MainActivity a = start(null, true);
        // Four songs plus the pathless row make 5, so a missing path does not drop a row.
        assertEquals(5, names(a).size());

        // storage taken away: the platform then answers the query with no cursor
        ShadowContentResolver.registerProviderInternal("media", null);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        settle();
        // With no cursor, the refresh empties the list instead of keeping old rows.
        assertEquals(0, names(a).size());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClearEmptiesIt() {
        MainActivity a = start(null, true);
        a.searchText.setText("ROCK");
        // "ROCK" matches "Rock Song.mp3" and "Bedrock.mp3" regardless of case, in their original
        // order.
        assertEquals(Arrays.asList("Rock Song.mp3", "Bedrock.mp3"), names(a));
        assertEquals(View.VISIBLE, a.clearSearchButton.getVisibility());
        a.clearSearchButton.performClick();
        assertEquals("", a.searchText.getText().toString());
        assertEquals(4, names(a).size());
    }

    @Test
    public void categoryDialogShowsEntriesTheirSongsAndBackAndRefreshReloads() throws Exception {
        MainActivity a = start(null, true);
        // Index 0 is the default choice, and index 2 groups by artist.
        assertEquals(0, choose(a, 2));
        assertEquals(View.VISIBLE, a.categoryList.getVisibility());
        assertEquals(View.GONE, a.musicList.getVisibility());
        assertEquals(Arrays.asList("Ann", "Bob"), entries(a));
        tapEntry(a, 1);
        assertEquals(View.VISIBLE, a.musicList.getVisibility());
        // Bob's songs in date order.
        assertEquals(Arrays.asList("Bedrock.mp3", "Quiet.mp3"), names(a));
        // Back from a category's songs returns to its entries instead of closing the screen.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.categoryList.getVisibility());
        assertFalse(a.isFinishing());
        // The dialog remembers the last choice, 2, and choosing 0 returns to all songs.
        assertEquals(2, choose(a, 0));
        assertEquals(View.VISIBLE, a.musicList.getVisibility());
        assertEquals(4, names(a).size());

        song("New.mp3", "Cy", "Fresh", "Music", 10, true);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        settle();
        // The new song's date 10 is the newest, so after refresh it heads the list of five.
        assertEquals("New.mp3", names(a).get(0));
        assertEquals(5, names(a).size());
    }

    @Test
    public void categoriesMatchAlbumExactlyFolderByPrefixAndSearchStaysInside() {
        MainActivity a = start(null, true);
        choose(a, 1);
        // Index 1 groups by album, with albums listed in the order they first appear among the
        // date-sorted songs.
        assertEquals(Arrays.asList("Hits", "Calm", "Cuts"), entries(a));
        tapEntry(a, 0);
        assertEquals(Arrays.asList("Rock Song.mp3", "Bedrock.mp3"), names(a));
        a.searchText.setText("bed");
        // Search stays within the open album: "bed" leaves only Bedrock.
        assertEquals(Arrays.asList("Bedrock.mp3"), names(a));
        a.searchText.setText("");
        assertEquals(Arrays.asList("Rock Song.mp3", "Bedrock.mp3"), names(a));

        choose(a, 3);
        assertEquals(Arrays.asList("Music", "Download", "Audio Cutter"), entries(a));
        tapEntry(a, 0);
        // The Music entry also lists My Cut, because its folder Music/Audio Cutter starts with
        // Music.
        assertEquals(Arrays.asList("Rock Song.mp3", "My Cut.mp3"), names(a));

        // the app's own output: only files directly in Music/Audio Cutter
        choose(a, 4);
        assertEquals(Arrays.asList("Audio Cutter"), entries(a));
        tapEntry(a, 0);
        assertEquals(Arrays.asList("My Cut.mp3"), names(a));
    }

    @Test
    public void tapOpensActionRowAndPlayPlaysInline() {
        // A 10 s track with no preparation delay, so playback starts within one settle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rock), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MainActivity a = start(null, true);
        View sublist = action(a, 0, R.id.imageView_play);
        // While playing, the play button gives way to stop.
        assertEquals(View.GONE, sublist.findViewById(R.id.imageView_play).getVisibility());
        assertEquals(View.VISIBLE, sublist.findViewById(R.id.imageView_stop).getVisibility());
        assertTrue(sublist.findViewById(R.id.music_seekbar).isEnabled());
        // Progress above zero shows the seek bar follows the player during the 500 ms settle.
        assertTrue(((SeekBar) sublist.findViewById(R.id.music_seekbar)).getProgress() > 0);
        assertTrue(PlaybackController.getInstance().getPlayer().isPlaying());

        // bound anew, as when native ads arrive, the open row keeps one action row
        a.musicAdapter.notifyDataSetChanged();
        // Exactly one child: rebinding the open row must not add a second action row.
        assertEquals(1, ((MediaRowHolder) holder(a.musicList, 0)).expandContainer.getChildCount());
    }

    @Test
    public void playbackThatFailsOrIsCancelledClosesItsDialogAndShowsPlayAgain() throws Exception {
        // A 5000 ms preparation delay keeps Rock Song preparing through each 500 ms settle, so its
        // fetching dialog stays up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rock), new ShadowMediaPlayer.MediaInfo(10000, 5000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bedrock), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Quiet's data source throws, which exercises the failure path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(quiet), new IOException("unreadable"));
        MainActivity a = start(null, true);

        View sublist = action(a, 0, R.id.imageView_play);
        // as on a device, stopping a player that is still preparing fails
        shadowOf(PlaybackController.getInstance().getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        Dialog fetching = ShadowDialog.getLatestDialog();
        fetching.cancel();
        settle();
        // Cancelling drops the controller and restores the play button.
        assertNull(PlaybackController.getInstance());
        assertEquals(View.VISIBLE, sublist.findViewById(R.id.imageView_play).getVisibility());

        // a row tapped while the first is still preparing closes the first one's dialog
        sublist.findViewById(R.id.imageView_play).performClick();
        fetching = ShadowDialog.getLatestDialog();
        sublist = action(a, 1, R.id.imageView_play);
        // Tapping Bedrock while Rock Song still prepares closes Rock Song's dialog, and Bedrock,
        // with no delay, plays.
        assertFalse(fetching.isShowing());
        assertTrue(PlaybackController.getInstance().getPlayer().isPlaying());

        sublist = action(a, 2, R.id.imageView_play);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed load closes its dialog, clears the controller and shows play again.
        assertNull(PlaybackController.getInstance());
        assertEquals(View.VISIBLE, sublist.findViewById(R.id.imageView_play).getVisibility());
    }

    @Test
    public void deleteAsksThenDeletesFileAndRow() {
        MainActivity a = start(null, true);
        action(a, 0, R.id.imageView_delete);
        // The file stays until the dialog is confirmed.
        assertTrue(new File(rock).exists());
        confirm();
        assertFalse(new File(rock).exists());
        assertEquals(Arrays.asList("Bedrock.mp3", "Quiet.mp3", "My Cut.mp3"), names(a));
        // The loaded set shrinks too, not just the shown list, so a later search cannot bring the
        // row back.
        assertEquals(3, a.allSongs.size());
    }

    @Test
    public void deleteWaitsForWritePermissionWhereNeeded() {
        PlaybackState.needsWritePermission = true;
        MainActivity a = start(null, true);
        action(a, 1, R.id.imageView_delete);
        confirm();
        // Code 456 asks for write permission, and nothing is deleted before the answer.
        assertEquals(456, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(new File(bedrock).exists());

        // The grant carries out the pending delete of the row chosen before the request.
        a.onRequestPermissionsResult(456, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);
        assertFalse(new File(bedrock).exists());
        assertEquals(Arrays.asList("Rock Song.mp3", "Quiet.mp3", "My Cut.mp3"), names(a));
    }

    @Test
    public void fileThatCannotBeDeletedSaysFailedAndStays() throws Exception {
        // Date 10 puts the fileless song in row 0, so the delete targets a path with no file.
        song("Gone.mp3", "Dee", "Lost", "Music", 10, false);
        MainActivity a = start(null, true);
        action(a, 0, R.id.imageView_delete);
        confirm();
        assertEquals("Failed to delete!", ShadowToast.getTextOfLatestToast());
        // Failure keeps all five rows.
        assertEquals(5, names(a).size());
    }

    @Test
    public void infoShowsFileInfo() {
        ShadowMediaMetadataRetriever.addMetadata(quiet, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        MainActivity a = start(null, true);
        // Row 2 is Quiet, given the dates set in setUp.
        action(a, 2, R.id.imageView_setting);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Quiet.mp3"));
        assertTrue(message, message.contains(new File(quiet).getParent()));
        assertTrue(message, message.contains("3kB"));
        // 61000 ms is 1 min 1 s, shown as "01 : 01".
        assertTrue(message, message.contains("01 : 01"));
    }

    @Test
    public void infoFromPhotomovieReturnsThePath() throws Exception {
        // Another app can start the song list only when the manifest exports it.
        assertTrue(getApplication().getPackageManager().getActivityInfo(
                new ComponentName(getApplication(), MainActivity.class), 0).exported);
        // With "app" set to photomovie, the info action returns the path instead of showing a
        // dialog.
        MainActivity a = start("photomovie", true);
        action(a, 2, R.id.imageView_setting);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The chosen path comes back as the "aupath" extra of an OK result.
        assertEquals(quiet, shadowOf(a).getResultIntent().getStringExtra("aupath"));
    }

    @Test
    public void editOpensEditorWithSongPath() {
        MainActivity a = start(null, true);
        action(a, 3, R.id.imageView_edit);
        Intent started = shadowOf(a).getNextStartedActivity();
        // Row 3 is My Cut, the oldest.
        assertEquals("talnobex.music.mp3cutter.RingdroidEditActivity", started.getComponent().getClassName());
        // The editor receives the plain file path as its data, not a content URI.
        assertEquals(cut, started.getData().toString());
    }

    @Test
    public void adSitsUnderEverySixthRow() throws Exception {
        // Dates 0 to 3 are older than the four songs from setUp, so these fill rows 4 to 7 of 8.
        for (int i = 0; i < 4; i++)
            song("Extra " + i + ".mp3", "Eve", "More", "Music", i, true);
        MainActivity a = start(null, true);
        // Scrolling makes row 6 laid out, so its holder can be inspected.
        a.musicList.scrollToPosition(6);
        settle();
        List<Integer> withAd = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            MediaRowHolder row = (MediaRowHolder) a.musicList.findViewHolderForAdapterPosition(i);
            if (row != null && row.adContainer.getChildCount() > 0) {
                withAd.add(i);
                assertEquals("Test ad", ((TextView) row.adContainer.findViewById(R.id.text)).getText().toString());
            }
        }
        // Among rows 0 to 7, only row 6 carries an ad; row 0 does not.
        assertEquals(Arrays.asList(6), withAd);
    }
}
