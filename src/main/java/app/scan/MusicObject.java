/*
 * Holds one audio item's display name, artist, album and file path as public fields; AudioLoader
 * passes empty strings in place of nulls, and toString leaves out the path.
 */
package app.scan;

public class MusicObject{
	public String songName, artistName, albumName,filePath;

	public MusicObject(String songName, String artistName,
			String albumName,String filePath) {
		super();
		this.songName = songName;
		this.artistName = artistName;
		this.albumName = albumName;
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return "MusicObject [songName=" + songName + ", artistName="
				+ artistName + ", albumName=" + albumName + "]";
	}
	
	
}
