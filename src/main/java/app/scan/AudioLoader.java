/*
 * Queries the device's external audio media in the background, newest modified first, turning each
 * row into a MusicObject and gathering distinct folders, artists and albums in the order first
 * seen. The listener gets onStart, then onProgress once per row, then onLoaded with the list and
 * the four name lists, so it must be set before execute. The cutter folder list holds the fixed
 * output directory only when some file lies directly in it.
 */
package app.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class AudioLoader extends AsyncTask<String, Integer, ArrayList<MusicObject>> {

	Context context;
	ArrayList<String> cutterFolders,folders , artists, albums;
	LoadListener listener;
	String outputDir;
	
	public AudioLoader(Context context) {
		super();
		this.context = context;
		// This is compared exactly with each file's parent folder, so it carries no trailing '/'.
		outputDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Music/Audio Cutter";
	}
	
	private Cursor cursor;

	public static final String[] PROJECTION = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };

	@Override
	protected ArrayList<MusicObject> doInBackground(String... params) {
		long startTime = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();
		
		cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
				MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
		ArrayList<MusicObject> data = new ArrayList<MusicObject>();
		
		cutterFolders = new ArrayList<String>();
		folders = new ArrayList<String>();
		artists = new ArrayList<String>();
		albums = new ArrayList<String>();
		
		// With no cursor, an empty list and empty name lists are returned.
		if (cursor != null) {
			Log.wtf("load", "called "+cursor.getCount());
			if (cursor.moveToFirst()) {
				String name, artist, album,filePath;
				// Column indexes are looked up once before the loop, since they are the same for
				// every row.
				int displayCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int pathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int total= cursor.getCount(), count=0;
				do {
					name = cursor.getString(displayCol);
					artist = cursor.getString(artistCol);
					album = cursor.getString(albumCol);
					filePath = cursor.getString(pathCol);
					
					// check empties
					if(name==null) name="";
					if(artist==null) artist="";
					if(album==null) album="";
					if(filePath==null) filePath="";
					
					MusicObject info = new MusicObject(name, artist, album,filePath);
					
					data.add(info);
					
					String path = info.filePath;
					
										
					// A path with no '/', or none at all, and "/a.mp3" yield the empty folder.
					String folder = ""+path.substring(0,Math.max(0,path.lastIndexOf('/')));
					
					// The output directory is added once at most, the first time a file's folder
					// equals it.
					if(!cutterFolders.contains(outputDir))
						if(folder.equals(outputDir)) cutterFolders.add(outputDir);
					
					// ArrayList.contains scans the whole list, so the duplicate checks take longer
					// as distinct values grow.
					if(!folders.contains(folder)) folders.add(folder);
					if(!artists.contains(info.artistName)) artists.add(info.artistName);
					if(!albums.contains(info.albumName)) albums.add(info.albumName);
					count++;
					// Each row reports its 1-based count and the total, e.g. 3 of 120, delivered
					// to onProgressUpdate on the UI thread.
					publishProgress(count,total);
				} while (cursor.moveToNext());

				Log.wtf("audioloading", ""+(System.currentTimeMillis()-startTime));
				Log.wtf("audioloading", total+" files");
			}
			cursor.close();
			
		}
		
		return data;
	}

	
	@Override
	protected void onPostExecute(ArrayList<MusicObject> result) {
		super.onPostExecute(result);
		// Runs on the UI thread with the lists built in doInBackground, which are new for each
		// run.
		listener.onLoaded(result,cutterFolders,folders,artists,albums);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		listener.onProgress(values[0], values[1]);
	}
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onStart();
	}
	
	public interface LoadListener{
		public void onLoaded(ArrayList<MusicObject> musics, ArrayList<String> cutterFolders,ArrayList<String> folders,
				ArrayList<String> artists, ArrayList<String> albums);
		
		public void onProgress(int current,int total);
		public void onStart();
	}

}
