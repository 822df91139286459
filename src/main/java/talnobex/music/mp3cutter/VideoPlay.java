/*
 * Plays one audio file at a time from a shared playlist in a VideoView, with a seek bar, elapsed
 * and total time labels, play/pause, 5-second skips, next/previous, a menu for "set as" and
 * sharing, and a native ad at the bottom. onCreate takes the starting index and path from
 * PlaybackState static fields and uses the "src" intent extra to pick which PlaybackState list
 * acts as the playlist. progressUpdater reposts itself every second to keep the seek bar and
 * elapsed label in step, and PlaybackState.pauseFlag decides whether that loop stops or restarts a
 * stopped track. Back presses and the two inner dialogs share the preference keys "VideoToMp3Love"
 * and "AudioCutterRate" to decide whether to show a dialog or finish.
 */
package talnobex.music.mp3cutter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.talnobex.widget.SetAsDialog;
import com.talnobex.widget.TemplateView;

import java.io.File;
import java.util.List;

public class VideoPlay extends Activity {
   Context context;
    VideoView videoView;
    ImageView playPauseButton;
    ImageView backwardButton;
    ImageView forwardButton;
    ImageView nextButton;
    ImageView previousButton;
    ImageView backButton;
    ImageView optionButton;
    TextView titleText;
    TextView songNameText;
    File currentFile;

    /**
     * Skip steps in milliseconds for the backward and forward buttons, so 5000 moves playback by
     * five seconds.
     */
    private int backwardSkipMs = 5000;
    private int forwardSkipMs = 5000;

    /**
     * Index of the track that next/previous is loading; currentIndex catches up only after the new
     * path is handed to the VideoView.
     */
    int pendingIndex;

    AdLoader adLoader;

    /**
     * Holds a reference to whichever PlaybackState list onCreate picked, not a copy, so
     * next/previous see that list as it is when they run.
     */
    List<String> playlist;

    /**
     * Path of the track on screen; the "set as" and share menu items use it, and next/previous
     * replace it.
     */
    String currentPath;
    TemplateView nativeAdView;
    private NameHolder nameHolder = new NameHolder();
    SeekBar seekBar;
    TextView leftPointer;
    TextView rightPointer;

    /**
     * Runs on the main thread through seekBar.postDelayed, and each run posts itself again one
     * second later, so the loop keeps going until the pauseFlag check returns early.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (VideoPlay.this.seekBar != null) {
                // Progress is in milliseconds because each prepared listener sets the seek bar's
                // max to the duration.
                VideoPlay.this.seekBar.setProgress(VideoPlay.this.videoView.getCurrentPosition());
                VideoPlay.this.leftPointer.setText(VideoPlay.formatTime(VideoPlay.this.videoView.getCurrentPosition(), true));
            }
            // Not playing and not paused by the user covers a track that has reached its end,
            // which is seeked to 0 and started again. onCreate never calls start, so after the
            // first preparation, playback also begins here one second later, unless pauseFlag is
            // already 1.
            if (!VideoPlay.this.videoView.isPlaying()) {
                // Paused by the user: stop the update loop
                if (PlaybackState.pauseFlag == 1) {
                    return;
                }
                VideoPlay.this.videoView.seekTo(0);
                VideoPlay.this.videoView.start();
            }
            VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
        }
    };

    /**
     * Playlist position of the current track, taken from PlaybackState.currentIndex; the next and
     * previous bounds checks test this value, not pendingIndex.
     */
    int currentIndex;

    /**
     * Minutes are not capped at 60 and there is no hours field, so 3725000 ms gives "62:05".
     * forceDoubleDigits pads only minutes below 10, while seconds are always two digits: 5000 ms
     * gives "0:05" without it and "00:05" with it. A duration of -1 truncates to 0 minutes and 0
     * seconds, giving "00:00".
     */
    public static String formatTime(int millis, boolean forceDoubleDigits) {
        String result = "";
        int minutes = millis / 60000;
        // Seconds left over after the whole minutes. Example: 125000 ms gives minutes 2 and
        // seconds (125000 - 120000) / 1000 = 5, shown as "02:05".
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String str = result + (forceDoubleDigits && minutes < 10 ? "0" : "") + minutes + ":";
        if (seconds < 10) {
            result = str + "0" + seconds;
        } else {
            result = str + seconds;
        }
        return result;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; this result
     * gates both the ad request and the dialog flow on back press.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public void showRateDialog() {
        new RateDialog(this).show();
    }

    /**
     * The listener passed in decides what each item of the inflated player_option menu does, and
     * its return value tells PopupMenu whether the click was handled.
     */
    public void showOptionsMenu(View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(listener);
        popup.inflate(R.menu.player_option);
        popup.show();
    }

    /**
     * With a network, a user who has not rated yet gets the love dialog first, or the rate dialog
     * once "VideoToMp3Love" is "yes"; a user who has rated goes through MainActivity.runAfterAd
     * before finishing. Offline the activity just finishes.
     */
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()) {
            // Both preference reads default to "no" when the key has never been written, which is
            // how a first-time user reaches the love dialog.
            String text = PreferenceManager.getDefaultSharedPreferences(this).getString("VideoToMp3Love", "no");
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("AudioCutterRate", "no").equals("no")) {
                if (text.equals("no")) {
                    new LoveDialog(this).show();
                } else {
                    showRateDialog();
                }
            } else {
                // This path finishes the activity only when MainActivity.runAfterAd calls the
                // callback; it does not call finish itself.
                MainActivity.runAfterAd(new Callback() {
                    @Override
                    public void run() {
                        VideoPlay.this.finish();
                    }
                });
            }
        } else {
            finish();
        }
    }

    /**
     * Reads the starting track from PlaybackState, binds the views, requests an ad, and wires
     * every button and listener; no listener does anything until the prepare callback or a user
     * action arrives later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_share_video_view);
        this.context = this;
        this.titleText = (TextView) findViewById(R.id.tvVideolistname);
        this.songNameText = (TextView) findViewById(R.id.txtSongName);
        // A TextView runs a marquee only while it is selected, so this lets a long file name
        // scroll.
        this.songNameText.setSelected(true);
        this.titleText.setText("Share Audio");
        this.backButton = (ImageView) findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlay.this.onBackPressed();
            }
        });
        this.currentIndex = PlaybackState.currentIndex;
        this.currentPath = PlaybackState.currentPath;
        // Shows only the part after the last '/'; "/music/a.mp3" becomes "a.mp3", and a path with
        // no '/' gives lastIndexOf -1, so the whole string shows.
        this.songNameText.setText(this.currentPath.substring(this.currentPath.lastIndexOf('/') + 1));
        Log.wtf("filename", this.currentPath);
        this.nameHolder.setPath(this.currentPath);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.leftPointer = (TextView) findViewById(R.id.left_pointer);
        this.rightPointer = (TextView) findViewById(R.id.right_pointer);
        this.videoView = (VideoView) findViewById(R.id.videoView1);
        this.videoView.setVideoPath(this.nameHolder.getPath());
        this.seekBar.setOnSeekBarChangeListener(null);

        this.optionButton = (ImageView) findViewById(R.id.btn_option);
        this.nativeAdView = findViewById(R.id.native_bottom);
        this.nativeAdView.setBackgroundColor(ContextCompat.getColor(this, R.color.fg));

        // Asks for an ad only when online and when MainActivity.adsRemoved is false; the ad view
        // is made visible only from the load callback, so with no ad it keeps its layout
        // visibility.
        if (isNetworkAvailable() && !MainActivity.adsRemoved) {
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_ad_unit_id));
            // Video ads in the native unit start with sound rather than muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    VideoPlay.this.nativeAdView.setNativeAd(nativeAd);
                    VideoPlay.this.nativeAdView.setVisibility(View.VISIBLE);
                }
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        this.optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the menu pauses playback and sets pauseFlag to 1 so that progressUpdater
                // stops its loop instead of restarting the track; closing the menu does not resume
                // it.
                if (VideoPlay.this.videoView.isPlaying()) {
                    VideoPlay.this.videoView.pause();
                    VideoPlay.this.playPauseButton.setImageResource(R.drawable.ic_player_play);
                    PlaybackState.pauseFlag = 1;
                }
                VideoPlay.this.showOptionsMenu(VideoPlay.this.optionButton, new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        if (itemId == R.id.set_as) {
                            new SetAsDialog(VideoPlay.this.context, VideoPlay.this.currentPath).show();
                            return true;
                        }
                        if (itemId == R.id.share) {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            // The read grant lets the receiving app read the FileProvider content
                            // URI.
                            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Converter");
                            sharingIntent.setType("audio/*");
                            // The authority is the package name plus ".provider" and has to match
                            // the FileProvider the app declares; getUriForFile throws
                            // IllegalArgumentException for a file outside that provider's
                            // configured paths.
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPlay.this, VideoPlay.this.getApplication().getPackageName() + ".provider", new File(VideoPlay.this.currentPath)));
                            VideoPlay.this.startActivity(Intent.createChooser(sharingIntent, "Where to Share?"));
                            return true;
                        }
                        // Returning false for any other item leaves it unhandled by this listener.
                        return false;
                    }
                });
            }
        });
        // The first preparation pauses if already playing, sets the seek bar range to the duration
        // in milliseconds, shows the total time, and starts the progress loop; next and previous
        // later replace this listener with their own.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (VideoPlay.this.videoView.isPlaying()) {
                    VideoPlay.this.videoView.pause();
                }
                VideoPlay.this.seekBar.setProgress(VideoPlay.this.videoView.getCurrentPosition());
                VideoPlay.this.seekBar.setMax(VideoPlay.this.videoView.getDuration());
                VideoPlay.this.rightPointer.setText(VideoPlay.formatTime(VideoPlay.this.videoView.getDuration(), true));
                VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
            }
        });
        this.playPauseButton = (ImageView) findViewById(R.id.puaseplay);
        this.playPauseButton.setImageResource(R.drawable.ic_player_pause);
        // pauseFlag is set before the updater is posted so that its next run sees the new state:
        // after a pause it updates the position once and stops, and after a resume it keeps
        // reposting.
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoPlay.this.videoView.isPlaying()) {
                    PlaybackState.pauseFlag = 1;
                    VideoPlay.this.videoView.pause();
                    VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
                    VideoPlay.this.playPauseButton.setImageResource(R.drawable.ic_player_play);
                    return;
                } else {
                    PlaybackState.pauseFlag = 0;
                    VideoPlay.this.videoView.start();
                    VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
                    VideoPlay.this.playPauseButton.setImageResource(R.drawable.ic_player_pause);
                }
            }
        });
        this.backwardButton = (ImageView) findViewById(R.id.btnbackword);
        this.backwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int position = VideoPlay.this.videoView.getCurrentPosition();
                // Goes back only when at least backwardSkipMs has played: at 3000 ms a five-second
                // step would be negative, so a toast shows instead of seeking to 0.
                if (position - VideoPlay.this.backwardSkipMs >= 0) {
                    VideoPlay.this.videoView.seekTo(position - VideoPlay.this.backwardSkipMs);
                } else {
                    Toast.makeText(VideoPlay.this.context, "Sorry! You cant backward", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.forwardButton = (ImageView) findViewById(R.id.btnforword);
        this.forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = VideoPlay.this.videoView.getCurrentPosition();
                // Goes forward only if the target stays within the duration: with a 60000 ms track
                // at 56000 ms, 61000 is past the end, so a toast shows instead.
                if (VideoPlay.this.forwardSkipMs + pos <= VideoPlay.this.videoView.getDuration()) {
                    VideoPlay.this.videoView.seekTo(VideoPlay.this.forwardSkipMs + pos);
                } else {
                    Toast.makeText(VideoPlay.this.context, "Sorry! You cant forward", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.nextButton = (ImageView) findViewById(R.id.btnnext);
        // The value "audio_cutter" selects PlaybackState.filePaths and any other value selects
        // PlaybackState.otherPaths.
        this.playlist = getIntent().getStringExtra("src").equals("audio_cutter") ? PlaybackState.filePaths : PlaybackState.otherPaths;

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlay.this.playPauseButton.setImageResource(R.drawable.ic_player_pause);
                // Stops at the last entry and rejects a negative index: with three tracks and
                // currentIndex 2 there is no next, so only the toast shows.
                if (VideoPlay.this.currentIndex >= VideoPlay.this.playlist.size() - 1 || VideoPlay.this.currentIndex < 0) {
                    Toast.makeText(VideoPlay.this, "No More Found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new path is read through pendingIndex, and currentIndex is incremented only
                // at the end, after setVideoPath, so a failure before then leaves the index
                // unchanged.
                VideoPlay.this.pendingIndex = VideoPlay.this.currentIndex + 1;
                VideoPlay.this.currentPath = VideoPlay.this.playlist.get(VideoPlay.this.pendingIndex);
                VideoPlay.this.nameHolder.setPath(VideoPlay.this.currentPath);
                VideoPlay.this.songNameText.setText(VideoPlay.this.currentPath.substring(VideoPlay.this.currentPath.lastIndexOf('/') + 1));
                VideoPlay.this.currentFile = new File(VideoPlay.this.currentPath);

                // A freshly prepared track is not playing, so this listener normally starts it,
                // which matches the pause icon set above; the seek bar position is left for
                // progressUpdater to refresh a second later.
                VideoPlay.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer arg0) {
                        if (VideoPlay.this.videoView.isPlaying()) {
                            VideoPlay.this.videoView.pause();
                        } else {
                            VideoPlay.this.videoView.start();
                        }
                        VideoPlay.this.seekBar.setMax(VideoPlay.this.videoView.getDuration());
                        VideoPlay.this.rightPointer.setText(VideoPlay.formatTime(VideoPlay.this.videoView.getDuration(), true));
                        VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
                    }
                });
                // The new prepared listener is installed before the path is set so that it, not
                // the previous one, handles this preparation.
                VideoPlay.this.videoView.setVideoPath(VideoPlay.this.nameHolder.getPath());
                VideoPlay.this.currentIndex++;
            }
        });
        this.previousButton = (ImageView) findViewById(R.id.btnpreviose);
        this.previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlay.this.playPauseButton.setImageResource(R.drawable.ic_player_pause);
                // Rejects index 0, where there is nothing before, and any index at or past the end
                // of the playlist.
                if (VideoPlay.this.currentIndex <= 0 || VideoPlay.this.currentIndex >= VideoPlay.this.playlist.size()) {
                    Toast.makeText(VideoPlay.this, "No More Found", Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoPlay.this.pendingIndex = VideoPlay.this.currentIndex - 1;
                VideoPlay.this.currentPath = VideoPlay.this.playlist.get(VideoPlay.this.pendingIndex);
                VideoPlay.this.songNameText.setText(VideoPlay.this.currentPath.substring(VideoPlay.this.currentPath.lastIndexOf('/') + 1));
                VideoPlay.this.nameHolder.setPath(VideoPlay.this.currentPath);
                VideoPlay.this.currentFile = new File(VideoPlay.this.currentPath);
                VideoPlay.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer arg0) {
                        if (VideoPlay.this.videoView.isPlaying()) {
                            VideoPlay.this.videoView.pause();
                        } else {
                            VideoPlay.this.videoView.start();
                        }
                        VideoPlay.this.seekBar.setMax(VideoPlay.this.videoView.getDuration());
                        VideoPlay.this.rightPointer.setText(VideoPlay.formatTime(VideoPlay.this.videoView.getDuration(), true));
                        VideoPlay.this.seekBar.postDelayed(VideoPlay.this.progressUpdater, 1000);
                    }
                });
                VideoPlay.this.videoView.setVideoPath(VideoPlay.this.nameHolder.getPath());
                VideoPlay.this.currentIndex--;
            }
        });
        // Only drags by the user seek the video; the updater's own setProgress calls arrive with
        // fromUser false, so they do not feed back into seekTo.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    VideoPlay.this.videoView.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks whether the user likes the app. Cancel ends the activity through MainActivity.runAfterAd;
     * save stores "VideoToMp3Love" = "yes" so later back presses go straight to the rate dialog.
     */
    class LoveDialog extends Dialog {
       /**
        * Context given by the caller, used to inflate the layout and to reach the default shared
        * preferences.
        */
       Context context;

        public LoveDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            // The feature must be requested before setContentView or the window throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View rootView = LayoutInflater.from(this.context).inflate(R.layout.love, null);
            // The dialog cannot be cancelled by a touch outside it or by the back key, so the user
            // has to press one of the two buttons.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(rootView);
            // Lookups on the dialog search the content view just set, so they must come after
            // setContentView.
            TextView tv = (TextView) findViewById(R.id.banner_quality);
            Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            tv.setTypeface(face);
            Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
            Button btnSave = (Button) rootView.findViewById(R.id.save);
            btnCancel.setTypeface(face);
            btnSave.setTypeface(face);
            ((TextView) findViewById(R.id.bodyQuality)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed first, and the activity finishes only when
                    // runAfterAd calls back.
                    LoveDialog.super.dismiss();
                    MainActivity.runAfterAd(new Callback() {
                        @Override
                        public void run() {
                            VideoPlay.this.finish();
                        }
                    });
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // commit writes synchronously, so the "yes" is stored before the rate dialog
                    // opens.
                    PreferenceManager.getDefaultSharedPreferences(LoveDialog.this.context).edit().putString("VideoToMp3Love", "yes").commit();
                    // The rate dialog is opened on the activity before this one closes, so the
                    // user passes straight from one to the other.
                    VideoPlay.this.showRateDialog();
                    LoveDialog.super.dismiss();
                }
            });
            super.show();
        }
    }

    /**
     * Asks the user to rate the app, using the same window setup and fonts as LoveDialog with the
     * rate layout; cancel finishes the activity through MainActivity.runAfterAd, and save records
     * the rating and opens the store page.
     */
    class RateDialog extends Dialog {
       Context context;

        public RateDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View rootView = LayoutInflater.from(this.context).inflate(R.layout.rate, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(rootView);
            TextView tv = (TextView) findViewById(R.id.banner_quality);
            Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            tv.setTypeface(face);
            Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
            Button btnSave = (Button) rootView.findViewById(R.id.save);
            btnCancel.setTypeface(face);
            btnSave.setTypeface(face);
            ((TextView) findViewById(R.id.bodyQuality)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RateDialog.super.dismiss();
                    MainActivity.runAfterAd(new Callback() {
                        @Override
                        public void run() {
                            VideoPlay.this.finish();
                        }
                    });
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RateDialog.super.dismiss();
                    // Once "AudioCutterRate" is "yes", later back presses skip both dialogs and go
                    // through runAfterAd.
                    PreferenceManager.getDefaultSharedPreferences(RateDialog.this.context).edit().putString("AudioCutterRate", "yes").commit();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VideoPlay.this.getPackageName()));
                    try {
                        VideoPlay.this.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            super.show();
        }
    }
}
