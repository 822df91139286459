/*
 * Drives the cutter screen end to end under Robolectric, using MP3 files built byte by byte so
 * that every expected cut can be computed exactly. Each test writes frames(...) behind the tag
 * that song(...) adds, opens the file with open(...) as an edit intent, moves the markers by touch
 * or through the onMove callbacks, and saves with saveAs(...), which also drains the main looper.
 * assertOpensMyVideoWith then checks three things: the saved file holds exactly the expected byte
 * range, the screen hands off to MyVideo, and the screen finishes. Each frame is filled with its
 * own index, so a wrong frame boundary shows up as a byte mismatch.
 */
package talnobex.music.mp3cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bluefishapp.mp3cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
    /**
     * Saved cuts are expected under Music/Audio Cutter on external storage; cut("") names that
     * folder itself.
     */
    static File cut(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Music/Audio Cutter/" + name);
    }

    // Frames whose header says MPEG 1 (version 3) or 2 (version 2), Layer III, with the given
    // bitrate and sample rate indexes, every third frame padded; each frame filled with its number.
    static byte[] frames(int count, int version, int bitrateIndex, int rateIndex, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            // Frames 0, 3, 6 and so on get the padding byte, so (n + 2) / 3 of the frames before
            // frame n are padded. The offset sums in the tests rely on this.
            int padding = i % 3 == 0 ? 1 : 0;
            byte[] f = new byte[length + padding];
            // Bytes past the header keep the frame's index, cast to a byte, so any byte of a cut
            // shows which frame it came from.
            Arrays.fill(f, (byte) i);
            f[0] = (byte) 0xFF;
            // 0xE0 completes the 11 sync bits after the 0xFF. The version goes in bits 4 and 3,
            // the layer bits 01 select Layer III, and a set low bit means no CRC follows the
            // header.
            f[1] = (byte) (0xE0 | version << 3 | 1 << 1 | 1);
            // The bitrate index takes the high four bits, the sample rate index the next two, then
            // comes the padding bit; the private bit stays 0.
            f[2] = (byte) (bitrateIndex << 4 | rateIndex << 2 | padding << 1);
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    // An ID3v2 tag of 300 bytes after its header (size 2*128+44 in 7-bit bytes) holding a frame
    // header of its own, then the content.
    static File song(String name, byte[] content) throws Exception {
        // 10 bytes of tag header plus the 300 bytes the size field announces, all zero except the
        // first 13.
        byte[] tag = new byte[310];
        // The bytes after the ten-byte header look like a frame sync inside the tag. The expected
        // cuts hold no tag bytes, so the tests pass only if the tag is skipped by its stated size.
        System.arraycopy(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 2, 44, (byte) 0xFF, (byte) 0xFB, (byte) 0x90}, 0, tag, 0, 13);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(tag);
        out.write(content);
        out.close();
        return file;
    }

    // As the song list's Edit opens the cutter.
    static RingdroidEditActivity open(File song) {
        // The file path serves as the data URI, with was_get_content_intent set to false.
        Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(song.getPath()));
        intent.putExtra("was_get_content_intent", false);
        // setup() runs create, start and resume, so the file has been read by the time this
        // returns.
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    static void touch(MarkerView marker, int action, float x) {
        // Down and event times are 0 and y is fixed at 10, so x is the only thing that differs
        // between events.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    static String text(RingdroidEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog saveAs(RingdroidEditActivity a, String name) {
        a.findViewById(R.id.save).performClick();
        // The save button shows a naming dialog; the latest one the shadow recorded is taken.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null name keeps whatever text the dialog filled in; the first test expects that to be
        // the song name plus "-cut".
        if (name != null)
            ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving posts work to the main looper. Idling runs it, so the file and the started
        // activity exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void assertOpensMyVideoWith(RingdroidEditActivity a, File cut, byte[] content) throws Exception {
        // Only the next activity started since the last call is returned.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyVideo.class.getName(), next.getComponent().getClassName());
        assertEquals(cut.getPath(), next.getStringExtra("currentSongPath"));
        assertTrue(next.getBooleanExtra("fromMp3Cutter", false));
        // The whole saved file is compared, so any extra tag, header or frame fails here.
        assertArrayEquals(content, Files.readAllBytes(cut.toPath()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cutsTheFramesBetweenTheMarkersToANewFileForMyVideo() throws Exception {
        // 128 kbps at 44.1 kHz: 417 bytes a frame, 418 padded.
        byte[] content = frames(100, 3, 9, 0, 417);
        // 100 frames, 34 of them padded, make 41,734 bytes after the tag.
        RingdroidEditActivity a = open(song("My Song.mp3", content));
        assertEquals("My Song", text(a, R.id.song_name));
        MarkerView start = a.findViewById(R.id.start_marker);
        MarkerView end = a.findViewById(R.id.end_marker);
        // The start marker's left edge can travel the track width less the marker's own width, and
        // that span maps onto the whole song.
        int width = a.findViewById(R.id.track).getWidth() - start.getWidth();

        touch(start, MotionEvent.ACTION_DOWN, 100);
        // Moving from 100 to 150 drags the start marker 50 px right of 0. The end marker is then
        // moved 60 px left of the track's end.
        touch(start, MotionEvent.ACTION_MOVE, 150);
        touch(start, MotionEvent.ACTION_UP, 150);
        a.onMoveLeft(end, 60);
        saveAs(a, null);

        // Time maps linearly onto the width: the frames starting from 50 px to before width - 60 px.
        int first = (50 * 100 + width - 1) / width;
        // Worked case for width 1000: first = (5000 + 999) / 1000 = 5 and last = (94000 + 999) /
        // 1000 = 94. Each value rounds up to the first frame that starts at or past its marker.
        int last = ((width - 60) * 100 + width - 1) / width;
        // Frame first begins after first full frames plus one byte for each padded frame before
        // it. For first 5 that is 5 * 417 + 7 / 3 = 2087.
        int from = first * 417 + (first + 2) / 3;
        int to = last * 417 + (last + 2) / 3;
        assertOpensMyVideoWith(a, cut("My Song-cut.mp3"), Arrays.copyOfRange(content, from, to));
    }

    @Test
    public void readsMpeg2FramesAfterTheTagAndInfoFrameAndRefusesAFileWithoutFrames() throws Exception {
        // MPEG 2, 64 kbps at 24 kHz: 192 bytes a frame, 193 padded; 576 samples make 24 ms. The
        // first frame, stereo, is an Info header: "Info" after the 17 bytes of side information.
        byte[] content = frames(51, 2, 8, 1, 192);
        // The 4-byte header plus 17 bytes of MPEG 2 stereo side information put the tag at offset
        // 21 of frame 0.
        System.arraycopy("Info".getBytes(), 0, content, 4 + 17, 4);
        RingdroidEditActivity a = open(song("mpeg2.mp3", content));
        // 50 audio frames remain once the Info frame is dropped, and 50 * 24 ms = 1.20 s.
        assertEquals("1.20", text(a, R.id.end_time));
        saveAs(a, null);
        // Frame 0 is padded, so skipping the Info frame starts the cut at byte 193, and the cut
        // runs to the file's end.
        assertOpensMyVideoWith(a, cut("mpeg2-cut.mp3"), Arrays.copyOfRange(content, 193, content.length));

        // Data with a lone frame header, as in a WAV file, that no other frame follows.
        byte[] wav = new byte[2000];
        // 2000 zero bytes with one full frame at offset 100. Zeros follow its 418 bytes where a
        // second sync word would have to be.
        System.arraycopy(frames(1, 3, 9, 0, 417), 0, wav, 100, 418);
        RingdroidEditActivity refused = open(song("notes.wav", wav));
        // The refusal comes by toast, and the screen closes instead of showing an empty track.
        assertEquals("No MP3 audio found in notes.wav", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void keepsMarkersOnTheTrackInOrderAndRefusesAnEmptyNameOrSelection() throws Exception {
        // 10 frames of 1152 samples at 44.1 kHz last 10 * 26.12 ms, about 0.26 s.
        RingdroidEditActivity a = open(song("short.mp3", frames(10, 3, 9, 0, 417)));
        MarkerView start = a.findViewById(R.id.start_marker);
        MarkerView end = a.findViewById(R.id.end_marker);
        // Pushing each marker past its own end shows the markers are clamped to the track: the
        // times stay 0.00 and the full length.
        a.onMoveLeft(start, 5);
        a.onMoveRight(end, 5);
        assertEquals("0.00", text(a, R.id.start_time));
        assertEquals("0.26", text(a, R.id.end_time));

        // An empty name is rejected by toast. The dialog is kept to show later that no other
        // dialog replaced it.
        AlertDialog dialog = saveAs(a, "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        a.onMoveLeft(end, 20);
        touch(start, MotionEvent.ACTION_DOWN, 0);
        // Dragging the start 1000 px right stops it at the end marker, so both times read the
        // same.
        touch(start, MotionEvent.ACTION_MOVE, 1000);
        assertEquals(text(a, R.id.end_time), text(a, R.id.start_time));
        // With an empty selection, the save click shows a toast instead of a new naming dialog, so
        // the latest dialog is still the old one.
        a.findViewById(R.id.save).performClick();
        assertEquals("The selection holds no audio", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // Neither refused save created the output folder.
        assertFalse(cut("").exists());
    }

    @Test
    public void playsTheSelectionUntilItsEndOrUntilPressedAgain() throws Exception {
        File song = song("play.mp3", frames(100, 3, 9, 0, 417));
        // The shadow player is told the file lasts 2612 ms, which is 100 frames of 26.12 ms, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2612, 0));
        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the screen creates is recorded, so a second press of play can be
        // checked on its own player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RingdroidEditActivity a = open(song);
        a.onMoveRight(a.findViewById(R.id.start_marker), 100);
        a.onMoveLeft(a.findViewById(R.id.end_marker), 100);
        // Marker times come from the labels in seconds and are turned into milliseconds.
        int startMs = (int) (Double.parseDouble(text(a, R.id.start_time)) * 1000);
        int endMs = (int) (Double.parseDouble(text(a, R.id.end_time)) * 1000);
        View play = a.findViewById(R.id.play);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback first seeks to the start marker. The 10 ms of slack covers the label's rounding
        // to hundredths.
        assertEquals(startMs, players.get(0).getCurrentPositionRaw(), 10);
        // 50 ms before the selection's end, the player is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(endMs - startMs - 50));
        assertEquals(State.STARTED, players.get(0).getState());
        // 100 ms later it has passed the end marker and been released, which the shadow reports as
        // END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(State.END, players.get(0).getState());

        // Playing again creates the second player, and a press while it plays stops and releases
        // it at once.
        play.performClick();
        assertEquals(State.STARTED, players.get(1).getState());
        play.performClick();
        assertEquals(State.END, players.get(1).getState());
    }
}
