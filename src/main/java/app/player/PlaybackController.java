package app.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bluefishapp.mp3cutter.R;

import java.io.IOException;

/**
 * At most one controller is tracked; create releases the previous one first.
 */
public class PlaybackController{

	private static PlaybackController instance;

	MediaPlayer player;
	Context context = null;
	SeekBar seekBar;
	ImageView  playButton;

	String path;
	ProgressDialog progressDialog;

	/**
	 * Gives the current controller instance
	 */
	public static PlaybackController getInstance() {
		return instance;
	}

	/**
	 * Creates a new instance, closing current if running
	 */
	public static PlaybackController create(Context context, SeekBar seekbar, ImageView playButton, ImageView half,
			String path) {
		// close existing
		if (instance != null)
			instance.release();

		// The constructor starts async preparation and shows a progress dialog, so create must be
		// called with an Activity context.
		instance = new PlaybackController(context, seekbar, playButton, half, path);
		// A controller whose player could not be set up has released itself and is not kept.
		if (instance.player == null)
			instance = null;

		return instance;
	}

	private PlaybackController(Context context, SeekBar seekbar, ImageView playButton, ImageView half, String path) {
		// check for null
		if (seekbar != null) {
			this.seekBar = seekbar;
			seekbar.setProgress(0);
			seekbar.setSecondaryProgress(0);
			seekbar.setEnabled(false);
		}

		this.context = context;
		this.playButton = playButton;

		this.path = path;
		// A player that cannot be set up, e.g. for a missing file, is released with its dialog.
		try {
			// set up the player and start preparing it
			prepare(context);
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}

	}

	// define seekbar updater to run on ui
	Handler handler = new Handler();
	/**
	 * Repeats every 300 ms while duration is known, mapping position to 0..100, e.g. 30000 of
	 * 120000 ms gives 25.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {

			if (seekBar != null) {
				// playback slider handling

				// check if the duration has been determined
				int duration = player.getDuration();
				if (duration > 0) {
					// position*100 is int math; it overflows past about 21,474,836 ms.
					seekBar.setProgress(player.getCurrentPosition() * 100 / player.getDuration());
					scheduleProgressUpdate();
				} else {
					// A zero or negative duration stops the updates and shows a message instead.
					Toast.makeText(context.getApplicationContext(), "Corrupted! Failed to read actual duration!",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	private void startPlayback() {

		player.start();

		if (seekBar != null) {
			// enable playback controls
			seekBar.setEnabled(true);
		}

		playButton.setImageResource(R.drawable.ic_pause_stop);

		// start progress update
		scheduleProgressUpdate();

		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (seekBar != null)
					seekBar.setSecondaryProgress(percent);
			}
		});

		if (seekBar != null)
			// seekbar listener
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (player != null)
						player.seekTo(player.getDuration() * seekBar.getProgress() / 100);

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}
			});

		// playback controls
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
		});
	}

	private void prepare(Context context) throws IOException {

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog abandons preparation by releasing the player.
				release();
			}
		});
		progressDialog.setMessage("Fetching data...");
		progressDialog.show();

		player = new MediaPlayer();
		player.setDataSource(path);

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				startPlayback();
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing playback releases everything, so replay needs a new controller.
				release();
			}
		});

		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release();
				// Returning false makes MediaPlayer also call the completion listener, which calls
				// release again; the second call skips the null player.
				return false;
			}
		});

		player.prepareAsync();

	}

	private void scheduleProgressUpdate() {
		// Only one pending update is expected; release removes it.
		handler.postDelayed(progressRunnable, 300);
	}

	/**
	 * Stops playback, removes any scheduled operations, closes MediaPlayer
	 */
	public void release() {
		// cleanup
		if (player != null) {
			// Listeners are cleared before stop so no callback fires on a released player. Only a
			// playing player may be stopped; one still preparing or failed is just released.
			player.setOnPreparedListener(null);
			player.setOnBufferingUpdateListener(null);
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}

		// A dialog still fetching is closed, so its cancel can no longer release a later controller.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// remove pending seekbar updates
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
		}

		playButton.setImageResource(R.drawable.ic_pause_stop);
		playButton.setVisibility(View.GONE);

		try {
			((Activity) context).findViewById(R.id.imageView_play).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears the static slot even if another instance was created since.
		PlaybackController.instance = null;
	}

	/**
	 * Gives the current playback instance.
	 */
	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * Toggles play/pause state of current player.
	 */
	public void togglePlayPause() {
		if (player != null) {
			if (player.isPlaying()) {
				if (handler != null)
					handler.removeCallbacks(progressRunnable);
				// close on pause
				release();

			} else {
				scheduleProgressUpdate();
				playButton.setImageResource(R.drawable.ic_pause_stop);
				player.start();
			}
		}
	}
}
