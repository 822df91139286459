/*
 * Declares a background task typed to give a Cursor, with a static ProgressDialog field any caller
 * can set and two constants that wrap the internal and external audio content URIs in double
 * quotes.
 */
package app.scan;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

public class MediaQueryTask extends AsyncTask<String, String, Cursor> {

	public static ProgressDialog progressDialog = null;

	private static final String internalSelection = "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"";
	private static final String externalSelection = "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"";

	@Override
	protected Cursor doInBackground(String... params) {
		throw new AbstractMethodError();
	}

}
