/*
 * Registers an audio file in the MediaStore with a ringtone or notification flag and makes it the
 * device default for the given RingtoneManager type. On API levels above P, it inserts a new entry
 * and copies the file's bytes into it. On older levels, it points the entry at the file's path. It
 * returns false when the entry cannot be created or filled.
 */
package talnobex.music.mp3cutter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class RingtoneHelper
{
	public static boolean setAsRingtone(Context context, File audio, int type)
	{
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE,audio.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mpeg");
		// Only the ringtone and notification types set a flag; any other type is still passed to
		// setActualDefaultRingtoneUri below.
		if( RingtoneManager.TYPE_RINGTONE == type)
			values.put(MediaStore.Audio.Media.IS_RINGTONE,true);
		else if( RingtoneManager.TYPE_NOTIFICATION == type)
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION ,true);

		final ContentResolver resolver = context.getContentResolver();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			Uri contentUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

			OutputStream outStream = null;
			try {
				outStream = resolver.openOutputStream(contentUri);
				// The whole file is read into a single in-memory array, with its length cast to
				// int.
				int size = (int) audio.length();
				byte[] bytes = new byte[size];

				try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(audio))) {
					buf.read(bytes, 0, bytes.length);
				}
				outStream.write(bytes);
				outStream.close();
				outStream.flush();
			}
			catch (Exception e) {
				// Any failed step of the copy takes its empty entry away again.
				if (contentUri != null)
					resolver.delete(contentUri, null, null);
				return(false);
			}
			finally {
				if (outStream != null) {
					try {
						outStream.close();
					}
					catch (Throwable t) {
					}
				}
			}
			// Reached only after the copy succeeded, so the default is set only to an entry that
			// was filled.
			RingtoneManager.setActualDefaultRingtoneUri(context, type, contentUri);
			return true;
		}
		else {
			values.put(MediaStore.MediaColumns.DATA,audio.getAbsolutePath());	
			final Uri uri = MediaStore.Audio.Media.getContentUriForPath(audio.getAbsolutePath());
			if(uri == null)
				return false;

			// Any existing row with the same path is removed first, so the insert does not leave
			// two entries for one file.
			resolver.delete(uri,MediaStore.MediaColumns.DATA + "=?",new String[]{audio.getAbsolutePath()});
			RingtoneManager.setActualDefaultRingtoneUri(context, type, resolver.insert(uri,values));
			return true;
		}
	}
}
