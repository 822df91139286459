package talnobex.music.mp3cutter;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback state shared between the My Work list, the player and the song list. It is static, so
 * it lives as long as the process.
 */
public class PlaybackState {
    /** The paths of My Work's rows, refilled on every load in row order. */
    public static List<String> filePaths = new ArrayList<String>();
    /** The playlist the player uses for any source other than "audio_cutter"; nothing fills it. */
    public static List<String> otherPaths = new ArrayList<String>();
    /**
     * Being static, the value is shared by every screen and only resets when the process restarts.
     */
    public static int mode;
    /** The file the player opens, and its index in the playlist. */
    public static String currentPath;
    /**
     * Indexes the playlist that currentPath came from, so the two must be changed together.
     */
    public static int currentIndex;
    /** 1 while the user has paused the player, which stops its progress loop. */
    public static int pauseFlag;
    /** Deleting a file needs the storage write permission only before scoped storage (API 29). */
    public static boolean needsWritePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
}
