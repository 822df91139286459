package app.ui.list;

import android.view.View;

import app.scan.MusicObject;

/**
 * Receives a row's action: the row view, the action code, the song and its position.
 */
public interface ItemActionListener
{
	/**
	 * The meaning of each action code is set where the call is made.
	 */
	public void onItemAction(View row, int action, MusicObject item, int itemPos);
}
