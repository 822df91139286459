/*
 * Static helpers read an audio file's duration through MediaMetadataRetriever and format it as
 * minutes and seconds, and look up or format a file's size, falling back to 0 or fixed text on
 * failure.
 */
package app.player;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
	
	/**
	 * Integer division splits the time; e.g. 3725000 gives 1 h, 2 min and 5 s, so "1 : 02 : 05",
	 * while under an hour only "mm : ss" is shown.
	 */
	public static String formatDuration(long millis){
		long hour, minute, second;
		// calculations
		hour = millis/(1000*60*60);
		millis %=(1000*60*60);
		minute = millis/(1000*60);
		millis%=(1000*60);
		
		second = (millis/1000);
		
		String s = String.format("%02d : %02d", minute,second);
		
		if(hour>0) 
			s=String.format("%d : ", hour)+s;
		return s;
	}
	
	public static String getDuration(File file){

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
        } catch (RuntimeException ex) {
        	try { retriever.release(); } catch (IOException ignored) {}
            // A path the retriever cannot open gives a zero-time text, after the retriever is
            // released.
            return "00 : 00";
        }

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // Missing or non-numeric duration metadata leaves ms at 0, so the result is "00 : 00".
        long ms = 0;

        try {
            ms = Long.parseLong(duration);
        } catch (NumberFormatException ignored) {}
        try { retriever.release(); } catch (IOException ignored) {}
        return formatDuration(ms);
    }
	
	public static long getFileSize(String path) {
		try {
			return new File(path).length();
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Formats a byte size; the fallback text reads like a duration.
	 */
	public static String formatSizeSafe(long size) {
		try {
			return FileSizeFormatter.formatSize(size);
		} catch (Exception e) {			
			return "00:00";
		}
	}
}
