package talnobex.music.mp3cutter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bluefishapp.mp3cutter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cuts an MP3. The song at the intent's data path is read as MPEG Layer III frames; two markers on
 * a track choose the start and end times, play plays that selection, and save writes the frames of
 * the selection, unchanged, to a new file that MyVideo then shows.
 */
public class RingdroidEditActivity extends AppCompatActivity implements MarkerView.MarkerListener
{
    // Layer III bitrates in kbps by bitrate index. Index 0 (free format) and 15 are not frames.
    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    /**
     * MPEG 2 and 2.5 share this Layer III table.
     */
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    // MPEG 1 sample rates by index; MPEG 2 halves them and MPEG 2.5 quarters them. Index 3 is not a frame.
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    File songFile;
    String songName;
    /**
     * The whole file in memory; save copies frames out of it, so it stays loaded while the
     * activity lives.
     */
    byte[] bytes;
    /**
     * Offset, length and start time in seconds of every frame, in file order. The selection is the
     * frames whose start time is at or after startTime and before endTime.
     */
    ArrayList<Integer> frameOffsets = new ArrayList<Integer>();
    ArrayList<Integer> frameLengths = new ArrayList<Integer>();
    ArrayList<Double> frameTimes = new ArrayList<Double>();
    /**
     * Total seconds of all audio frames. startTime and endTime stay between 0 and this value.
     */
    double duration;
    double startTime;
    double endTime;

    // Where a drag began: the finger's raw X and the marker's position then.
    float dragStartX;
    int dragStartPos;

    View track;
    MarkerView startMarker;
    MarkerView endMarker;
    TextView startText;
    TextView endText;
    ImageButton playButton;

    MediaPlayer player;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is posted and removed, so removeCallbacks in stopPlaying can cancel
     * it.
     */
    Runnable stopAtEnd = new Runnable() {
        @Override
        public void run() {
            stopPlaying();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainActivity passes a plain file path as the data Uri, so its string is the path itself.
        songFile = new File(getIntent().getData().toString());
        songName = songFile.getName();
        // Requiring > 0 keeps a name like ".mp3" whole instead of cutting it to nothing.
        if (songName.lastIndexOf('.') > 0)
            songName = songName.substring(0, songName.lastIndexOf('.'));

        try {
            readFrames();
        } catch (IOException e) {
            // A read error is handled like a file with no frames: any frames found so far are
            // dropped.
            frameOffsets.clear();
        }
        // At least one frame means duration is above zero before anything divides by it.
        if (frameOffsets.isEmpty()) {
            Toast.makeText(this, "No MP3 audio found in " + songFile.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        startTime = 0;
        // The selection starts as the whole song.
        endTime = duration;

        setContentView(R.layout.editor);
        ((TextView) findViewById(R.id.song_name)).setText(songName);
        track = findViewById(R.id.track);
        startMarker = findViewById(R.id.start_marker);
        endMarker = findViewById(R.id.end_marker);
        startText = findViewById(R.id.start_time);
        endText = findViewById(R.id.end_time);
        playButton = findViewById(R.id.play);
        startMarker.setListener(this);
        endMarker.setListener(this);

        // The markers' pixel positions depend on the track's width, known only once it is laid out.
        track.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateMarkers();
            }
        });
        // Also runs now. Before layout both widths are 0, so both markers sit at 0.
        updateMarkers();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live player means playback is running, so the button stops it.
                if (player != null)
                    stopPlaying();
                else
                    play();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askNameAndSave();
            }
        });
    }

    @Override
    protected void onPause() {
        // As in the song list, playback never continues behind another screen.
        if (player != null)
            stopPlaying();
        super.onPause();
    }

    /**
     * Reads the whole file and finds its frames by their headers, after any ID3v2 tag at the start.
     * Bytes that do not start a whole frame followed by another are stepped over one at a time.
     */
    void readFrames() throws IOException {
        RandomAccessFile in = new RandomAccessFile(songFile, "r");
        // The int cast limits files to under 2 GB, all of it held in memory.
        bytes = new byte[(int) in.length()];
        in.readFully(bytes);
        in.close();

        int pos = 0;
        // "ID3", version, flags, then the size of the rest of the tag in four 7-bit bytes. A footer,
        // flagged by bit 4, adds 10 more bytes.
        if (bytes.length >= 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
            // Each size byte carries 7 bits. For example 00 00 02 01 is 2*128+1 = 257, so audio
            // starts at 10+257 = 267.
            pos = 10 + ((bytes[6] & 0x7F) << 21 | (bytes[7] & 0x7F) << 14
                    | (bytes[8] & 0x7F) << 7 | (bytes[9] & 0x7F));
            if ((bytes[5] & 0x10) != 0)
                pos += 10;
        }

        duration = 0;
        // A header needs four bytes, so scanning stops once fewer are left.
        while (pos + 4 <= bytes.length) {
            int length = frameLength(pos);
            // A frame counts only when the next one starts where it ends, or the data ends there.
            boolean followed = length > 0 && (pos + length == bytes.length
                    || pos + length + 4 <= bytes.length && frameLength(pos + length) > 0);
            if (followed) {
                // An Info frame is stepped over like any frame but adds no time and is never
                // saved.
                if (!isInfoFrame(pos)) {
                    frameOffsets.add(pos);
                    frameLengths.add(length);
                    // Each frame's start time is the total so far. At 44100 Hz an MPEG 1 frame
                    // adds 1152/44100, about 0.0261 s.
                    frameTimes.add(duration);
                    // A frame holds 1152 samples in MPEG 1, 576 in MPEG 2 and 2.5.
                    duration += (version(pos) == 3 ? 1152.0 : 576.0) / sampleRate(pos);
                }
                pos += length;
            } else {
                // Stepping one byte at a time finds a header after junk or a broken frame.
                pos++;
            }
        }
    }

    /**
     * Whether the frame at pos is a Xing or Info header, which describes the song and holds no audio.
     * Its tag follows the side information: 32 bytes for MPEG 1 stereo, 17 for MPEG 1 mono and
     * MPEG 2/2.5 stereo, 9 for MPEG 2/2.5 mono.
     */
    boolean isInfoFrame(int pos) {
        // Channel mode 3, both top bits set, is mono.
        boolean mono = (bytes[pos + 3] & 0xC0) == 0xC0;
        int tag = pos + 4 + (version(pos) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        // If the tag would run past the data, the frame is not treated as an Info header.
        if (tag + 4 > bytes.length)
            return false;
        String name = new String(bytes, tag, 4, StandardCharsets.US_ASCII);
        return name.equals("Xing") || name.equals("Info");
    }

    // The version bits: 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5 and 1 is reserved.
    int version(int pos) {
        // Bytes are signed, but the mask keeps only two bits, so sign extension does not matter.
        return (bytes[pos + 1] >> 3) & 3;
    }

    int sampleRate(int pos) {
        int version = version(pos);
        // Call only for a header that frameLength accepted, since index 3 is outside the array.
        // For example, index 0 gives 44100 >> 1 = 22050 in MPEG 2 and 44100 >> 2 = 11025 in MPEG
        // 2.5.
        return SAMPLE_RATES[(bytes[pos + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /**
     * The length in bytes of the Layer III frame whose header is at pos, or 0 when there is none.
     * The length is 144 (MPEG 1) or 72 (MPEG 2 and 2.5) times bitrate over sample rate, rounded
     * down, plus 1 for a padded frame.
     */
    int frameLength(int pos) {
        // Callers keep pos + 3 inside bytes.
        int b1 = bytes[pos + 1] & 0xFF;
        int b2 = bytes[pos + 2] & 0xFF;
        int bitrateIndex = b2 >> 4;
        // Rejected: no 11-bit sync, the reserved version, a layer other than III (bits 01), a free
        // or invalid bitrate, or the reserved sample rate.
        if ((bytes[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version(pos) == 1
                || ((b1 >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15
                || ((b2 >> 2) & 3) == 3)
            return 0;

        boolean mpeg1 = version(pos) == 3;
        int bitrate = 1000 * (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
        // For example, MPEG 1 at 128 kbps and 44100 Hz gives 144*128000/44100 = 417 bytes, or 418
        // when padded.
        return (mpeg1 ? 144 : 72) * bitrate / sampleRate(pos) + ((b2 >> 1) & 1);
    }

    // The index of the first frame starting at or after the time, or the frame count if none does.
    int frameAt(double time) {
        int i = 0;
        // Frame times rise in file order, so the scan stops at the first time that is not below
        // the target.
        while (i < frameTimes.size() && frameTimes.get(i) < time)
            i++;
        return i;
    }

    // The room a marker moves in: the track less the marker's own width. Time maps linearly onto it.
    int trackWidth() {
        // Zero or less before layout.
        return track.getWidth() - startMarker.getWidth();
    }

    int timeToPixels(double time) {
        // For example, 30 s on a 600 px room for a 120 s song is 30*600/120 = 150 px.
        return (int) Math.round(time * trackWidth() / duration);
    }

    int position(MarkerView marker) {
        return timeToPixels(marker == startMarker ? startTime : endTime);
    }

    // Puts the marker at the pixel position, kept on the track and with the start never past the end.
    void moveMarker(MarkerView marker, int pixels) {
        // The start is clamped between 0 and the end's pixel, and the end between the start's
        // pixel and the track width. Both are then turned back into seconds, so times move in
        // whole-pixel steps.
        if (marker == startMarker)
            startTime = Math.max(0, Math.min(pixels, position(endMarker))) * duration / trackWidth();
        else
            endTime = Math.max(position(startMarker), Math.min(pixels, trackWidth())) * duration / trackWidth();
        updateMarkers();
    }

    void updateMarkers() {
        startMarker.setTranslationX(position(startMarker));
        endMarker.setTranslationX(position(endMarker));
        // Locale.US keeps a dot as the decimal mark.
        startText.setText(String.format(Locale.US, "%.2f", startTime));
        endText.setText(String.format(Locale.US, "%.2f", endTime));
    }

    /**
     * Plays the file from the start time, and stops it once the selection's length has passed.
     */
    void play() {
        // Truncated to whole milliseconds.
        int startMs = (int) (startTime * 1000);
        int endMs = (int) (endTime * 1000);
        player = new MediaPlayer();
        try {
            player.setDataSource(songFile.getPath());
            player.prepare();
        } catch (IOException e) {
            // player goes back to null, so the button keeps offering play.
            player.release();
            player = null;
            Toast.makeText(this, "Can't play " + songFile.getName(), Toast.LENGTH_SHORT).show();
            return;
        }
        player.seekTo(startMs);
        player.start();
        // The stop is timed by the clock, not by the player's position. For example, 10.5 s to
        // 15.25 s waits 4750 ms.
        handler.postDelayed(stopAtEnd, endMs - startMs);
        playButton.setImageResource(R.drawable.ic_pause_stop);
    }

    void stopPlaying() {
        // Only call while player is set. The pending stop is removed first so it cannot run after
        // the player is released.
        handler.removeCallbacks(stopAtEnd);
        player.stop();
        player.release();
        player = null;
        playButton.setImageResource(R.drawable.ic_player_play);
    }

    void askNameAndSave() {
        // The frames are fixed when the dialog opens; moving the markers while it shows does not
        // change what is saved.
        final int first = frameAt(startTime);
        final int end = frameAt(endTime);
        // Equal indexes mean no frame starts inside the selection, for example when both markers
        // fall within one frame.
        if (first >= end) {
            Toast.makeText(this, "The selection holds no audio", Toast.LENGTH_SHORT).show();
            return;
        }

        final EditText nameText = new EditText(this);
        nameText.setText(songName + "-cut");
        new AlertDialog.Builder(this)
                .setTitle("Save as")
                .setView(nameText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed; an empty result is refused in save.
                        save(nameText.getText().toString().trim(), first, end);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Writes frames first to end (exclusive) to the folder MyVideo lists, then opens MyVideo with
     * the new file and closes the cutter.
     */
    void save(String name, int first, int end) {
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory(), "Music/Audio Cutter");
        // If the folder cannot be made, the write below fails and reports it.
        dir.mkdirs();
        // An existing file with this name is overwritten.
        File out = new File(dir, name + ".mp3");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            // Frames are copied byte for byte, so the output keeps the source's encoding and needs
            // no re-encoding. The ID3 tag and the Info frame are left out.
            for (int i = first; i < end; i++)
                stream.write(bytes, frameOffsets.get(i), frameLengths.get(i));
            stream.close();
        } catch (IOException e) {
            Toast.makeText(this, "Couldn't save " + out.getPath(), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, MyVideo.class);
        intent.putExtra("currentSongPath", out.getPath());
        intent.putExtra("fromMp3Cutter", true);
        startActivity(intent);
        // Finishing means back from MyVideo does not return to the cutter.
        finish();
    }

    @Override
    public void onDragStart(MarkerView markerView, float rawX) {
        dragStartX = rawX;
        // Each move uses the start position plus the finger's total travel, so rounding does not
        // build up over moves.
        dragStartPos = position(markerView);
    }

    @Override
    public void onDragMove(MarkerView markerView, float rawX) {
        moveMarker(markerView, dragStartPos + (int) (rawX - dragStartX));
    }

    @Override
    public void onDragEnd(MarkerView markerView) {
    }

    @Override
    public void onMoveLeft(MarkerView markerView, int pixels) {
        // The same clamping as a drag applies.
        moveMarker(markerView, position(markerView) - pixels);
    }

    @Override
    public void onMoveRight(MarkerView markerView, int pixels) {
        moveMarker(markerView, position(markerView) + pixels);
    }

    @Override
    public void onMarkerDraw() {
    }

    @Override
    public void onFocused(MarkerView markerView) {
    }

    @Override
    public void onKeyReleased() {
    }

    @Override
    public void onCenterPressed(MarkerView markerView) {
    }
}
