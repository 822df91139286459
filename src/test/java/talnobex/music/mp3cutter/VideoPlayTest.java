/*
 * Exercises the player screen that a tap on a My Work row opens, over three cuts made in setUp.
 * play(...) taps a row, checks the intent's src extra and builds VideoPlay from it. The shadow
 * VideoView never prepares by itself, so play(...) then sets a duration and calls the prepared
 * listener by hand. The tests press the screen's buttons and read the shadow's path and position,
 * the seek bar and the time labels, with wait(...) advancing the main looper's clock for timed
 * updates. The list order one, two, three is what next and previous walk through.
 */
package talnobex.music.mp3cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talnobex.music.mp3cutter.MyVideoTest.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.bluefishapp.mp3cutter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** The player, as a tap on a My Work row opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    File dir;
    VideoPlay player;
    ShadowVideoView video;

    @Before
    public void setUp() throws Exception {
        // Reuses MyVideoTest's setup before making the three cuts.
        new MyVideoTest().setUp();
        dir = new File(Environment.getExternalStorageDirectory(), "Music/Audio Cutter");
        cut(dir, "one.mp3", 10, 3);
        cut(dir, "two.mp3", 10, 2);
        // The rows show in the order one, two, three, and the positions below depend on it.
        cut(dir, "three.mp3", 10, 1);
    }

    /** Taps the row and opens the player the tap starts, its file prepared with this duration. */
    void play(int position, int durationMs) {
        play(openMyWork(), position, durationMs);
    }

    void play(MyVideo myWork, int position, int durationMs) {
        // The row's main area, not its option button, starts the player.
        row(myWork, position).findViewById(R.id.rl_main).performClick();
        Intent intent = shadowOf(myWork).getNextStartedActivity();
        assertEquals("audio_cutter", intent.getStringExtra("src"));
        player = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        // The duration is set before the prepared callback, so the screen can read it there.
        video.setDuration(durationMs);
        video.getOnPreparedListener().onPrepared(null);
    }

    void click(int id) {
        player.findViewById(id).performClick();
    }

    static void wait(int ms) {
        // Advances the main looper's clock so that delayed and repeating posts due within that
        // span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapOnARowPlaysItWithSeekBarTimesAndSkips() {
        // Row 1 is two.mp3, and 65000 ms shows as 01:05.
        play(1, 65000);
        assertEquals(dir + "/two.mp3", video.getVideoPath());
        assertEquals("two.mp3", text(player.getWindow().getDecorView(), R.id.txtSongName));
        SeekBar seekBar = player.findViewById(R.id.sbVideo);
        assertEquals(65000, seekBar.getMax());
        assertEquals("01:05", text(player.getWindow().getDecorView(), R.id.right_pointer));

        click(R.id.puaseplay);
        assertTrue(player.videoView.isPlaying());
        // Two forward skips from 0 reach 10000 ms, so each skip is 5 s.
        click(R.id.btnforword);
        click(R.id.btnforword);
        // One second gives the seek bar and the left label time to catch up with the position.
        wait(1000);
        assertEquals(10000, seekBar.getProgress());
        assertEquals("00:10", text(player.getWindow().getDecorView(), R.id.left_pointer));
        click(R.id.btnbackword);
        // One backward skip from 10000 ms gives 5000.
        assertEquals(5000, player.videoView.getCurrentPosition());
        seekBar.setProgress(30000);
        assertEquals(5000, player.videoView.getCurrentPosition()); // only a user's drag seeks
        click(R.id.puaseplay);
        assertFalse(player.videoView.isPlaying());
        assertEquals(1, PlaybackState.pauseFlag);

        // Next and previous walk the list as shown, so two previous presses from three reach one.
        click(R.id.btnnext);
        assertEquals(dir + "/three.mp3", video.getVideoPath());
        assertEquals("three.mp3", text(player.getWindow().getDecorView(), R.id.txtSongName));
        click(R.id.btnpreviose);
        click(R.id.btnpreviose);
        assertEquals(dir + "/one.mp3", video.getVideoPath());
    }

    @Test
    public void skipsAreRefusedPastEitherEndOfTheFileAndOfTheList() {
        play(0, 7000);
        // At 0 a backward skip would go below the start, so it is refused by toast.
        click(R.id.btnbackword);
        assertEquals("Sorry! You cant backward", ShadowToast.getTextOfLatestToast());
        click(R.id.btnforword);
        // With 7000 ms, the first skip reaches 5000. The second would pass the end, so it is
        // refused and the position stays at 5000.
        click(R.id.btnforword);
        assertEquals("Sorry! You cant forward", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, player.videoView.getCurrentPosition());

        // Row 0 has no previous file.
        click(R.id.btnpreviose);
        assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
        click(R.id.btnnext);
        click(R.id.btnnext);
        assertEquals(dir + "/three.mp3", video.getVideoPath());
        // Clearing the toasts makes the check below see a toast from the last press, not the
        // earlier one with the same text.
        ShadowToast.reset();
        click(R.id.btnnext);
        assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
        assertEquals(dir + "/three.mp3", video.getVideoPath());
    }

    @Test
    public void aRowTappedAfterADeletePlaysWithTheListAsShown() {
        MyVideo myWork = openMyWork();
        // Deleting row 1, two.mp3, leaves one and three, so row 1 is now three.mp3.
        menu(row(myWork, 1).findViewById(R.id.btn_option), "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        play(myWork, 1, 7000);
        assertEquals(dir + "/three.mp3", video.getVideoPath());
        // three.mp3 is last in the shortened list, and previous goes straight to one.mp3.
        click(R.id.btnnext);
        assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
        click(R.id.btnpreviose);
        assertEquals(dir + "/one.mp3", video.getVideoPath());
    }

    @Test
    public void backAsksForLoveThenRatingOrFinishes() {
        play(0, 7000);
        player.onBackPressed();
        // The first back press shows the love dialog. Its save button leads to the rating dialog,
        // and the screen stays open.
        shown(VideoPlay.LoveDialog.class).findViewById(R.id.save).performClick();
        assertNotNull(shown(VideoPlay.RateDialog.class));
        assertFalse(player.isFinishing());
        // A second back press brings the rating dialog again, and its cancel closes the screen.
        player.onBackPressed();
        shown(VideoPlay.RateDialog.class).findViewById(R.id.cancel).performClick();
        assertTrue(player.isFinishing());

        // Once AudioCutterRate is "yes", back closes the screen at once.
        PreferenceManager.getDefaultSharedPreferences(player).edit().putString("AudioCutterRate", "yes").commit();
        play(0, 7000);
        player.onBackPressed();
        assertTrue(player.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(player).edit().clear().commit();
        // With preferences cleared but no network, back also closes the screen without asking.
        network(false);
        play(0, 7000);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void optionMenuSetsAsAndShares() {
        play(2, 7000);
        click(R.id.puaseplay);
        // Opening Set as pauses the playback started just before.
        menu(player.findViewById(R.id.btn_option), "Set as");
        assertFalse(player.videoView.isPlaying());
        assertEquals("Ringtone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        menu(player.findViewById(R.id.btn_option), "Share");
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does. The
        // stream is a content URI under the app's own authority, with the space in the folder name
        // encoded.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.bluefishapp.mp3cutter.provider/external/Music/Audio%20Cutter/three.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
