/*
 * Shows the audio files saved under Music/Audio Cutter on external storage, newest first, as a
 * scrolling list where each row can be played, set as a sound, shared or deleted. A background
 * task builds the list into loadedFiles, and onPostExecute hands it to items and attaches the
 * adapter. While building it, the task also refills PlaybackState.filePaths in the same order, so
 * a row position is also a player index. Banner, inline native and interstitial ads are loaded
 * unless MainActivity.adsRemoved is set, and interstitials run before some follow-up actions
 * through showAdSafely. When opened with certain extras, a two-step feedback prompt is shown,
 * driven by two shared preferences.
 */
package talnobex.music.mp3cutter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talnobex.widget.DeleteConfirmDialog;
import com.talnobex.widget.NativeAdViewHolder;
import com.talnobex.widget.SetAsDialog;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MyVideo extends AppCompatActivity {
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is set whenever onPostExecute
     * checks it.
     */
    ProgressDialog progressDialog;
    /**
     * Rows the adapter shows: FileItem entries from loadAudioFiles, assigned in onPostExecute and
     * shrunk by index on delete. It is null until the first load finishes, and getItemCount treats
     * that as zero rows.
     */
    List<Object> items;
    /**
     * Set to this in onCreate; used as the Context for the progress dialog, the layout manager and
     * the adapter.
     */
    Context activity;
    ImageView backButton;

    RelativeLayout adContainer;
    private AdView adView;

    FileListAdapter adapter;

    private File audioDir;
    /**
     * Holds the result between the background thread that writes it and onPostExecute, which reads
     * it on the UI thread.
     */
    private List<Object> loadedFiles;

    /**
     * Native ads from the latest loadNativeAds call; rows pick from it by position, so it must be
     * non-empty before an index is taken.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    private AdLoader adLoader;

    /**
     * Null when no interstitial is ready: before the first load completes, after a failed load,
     * and once a shown ad has been dropped.
     */
    private InterstitialAd interstitialAd;


    /**
     * Runs on the background thread. Returns an empty list when external storage is not mounted or
     * the folder does not exist. Otherwise it returns FileItem entries for non-empty files whose
     * names end in one of the listed audio suffixes. As a side effect, it rebuilds
     * PlaybackState.filePaths with the same paths in the same order.
     */
    private List<Object> loadAudioFiles() {

        String state = Environment.getExternalStorageState();

        List<Object> filesAndDirs = new ArrayList<Object>();
        if (Environment.MEDIA_MOUNTED.equals(state) && audioDir.isDirectory()) {
            File[] files = audioDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Zero-length files are left out here; a row whose file has emptied since is
                    // hidden again at bind time.
                    return pathname.length() > 0;
                }
            });
            // An unreadable folder lists nothing.
            if (files == null)
                files = new File[0];
            // newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    // Only the sign of the gap is returned, since a long difference does not fit
                    // an int result. If file2 was modified later, diff > 0 gives 1 and file1 sorts
                    // after it.
                    long diff = file2.lastModified() - file1.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });
            final int N = files.length;

            // Cleared just before refilling, so the list and these paths come from the same sorted
            // array and stay index-aligned.
            PlaybackState.filePaths.clear();

            for (int i = 0; i < N; i++) {
                File f = files[i];

                // A plain suffix match on the name: "take.m4a" passes, while "take.ogg" is skipped
                // and gets no entry in either list.
                if (f.getName().endsWith("mp3") || f.getName().endsWith("m4a") || f.getName().endsWith("aac")
                        || f.getName().endsWith("3gpp") || f.getName().endsWith("3gp") || f.getName().endsWith("amr")
                        || f.getName().endsWith("wav")) {
                    filesAndDirs.add(new FileItem(f.getName(), f.getPath()));
                    PlaybackState.filePaths.add(f.getPath());
                }
            }

        }
        return filesAndDirs;

    }

    /**
     * Picks the unit by how many whole powers of 1024 fit. For 1536 bytes, log10(1536)/log10(1024)
     * ≈ 1.06 gives index 1, and 1536/1024 formats as "1.5 KB". For 500 bytes the index is 0 and
     * the result is "500 B". Sizes of zero or below return "0" before the logarithm, which is
     * undefined there.
     */
    public static String formatFileSize(long size)
    {
        if (size <= 0)
            return "0";

        final String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};

        int charIndex = (int) (Math.log10(size) / Math.log10(1024));
        // Keeps one optional decimal digit and groups thousands, so 5,000,000 bytes becomes index
        // 2 and shows as "4.8 MB".
        DecimalFormat format = new DecimalFormat("#,##0.#");
        return format.format(size / Math.pow(1024, charIndex)) + " " + units[charIndex];
    }

    /**
     * Reached from LoveDialog's save button and from onCreate once the love preference is "yes".
     */
    public void showRateDialog()
    {
        RateDialog rateDialog = new RateDialog(MyVideo.this);
        rateDialog.show();
    }

    /**
     * First step of the feedback prompt. Cancel closes it and shows an interstitial with nothing
     * to run afterwards, storing no preference, so the dialog can appear again on a later launch.
     * Save stores VideoToMp3Love = "yes" and opens RateDialog, so later launches go straight to
     * the rate prompt.
     */
    class LoveDialog extends Dialog
    {
        Context context;

        public LoveDialog(Context context)
        {
            super(context);
            this.context = context;

        }

        @Override
        public void show()
        {
            // Must come before setContentView, since a window feature cannot be requested once
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.love, null);
            // With both flags off, neither an outside touch nor the back key closes the dialog;
            // only its two buttons do.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(view);
            TextView bannerTitle = (TextView) findViewById(R.id.banner_quality);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            bannerTitle.setTypeface(font);
            final Button btnCancel = (Button) view.findViewById(R.id.cancel);
            final Button btnSave = (Button) view.findViewById(R.id.save);
            btnCancel.setTypeface(font);
            btnSave.setTypeface(font);
            Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            TextView bodyText = (TextView) findViewById(R.id.bodyQuality);
            bodyText.setTypeface(font2);


            btnCancel.setOnClickListener(
                    new View.OnClickListener(){
                        public void onClick(View view){
                            LoveDialog.super.dismiss();
                            showAdSafely(new Callback() {
                                @Override
                                public void run() {

                                }
                            });

                        }
                    }
            );
            btnSave.setOnClickListener(
                    new View.OnClickListener(){

                        public void onClick(View view){
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("VideoToMp3Love", "yes").commit();
                            showRateDialog();
                            LoveDialog.super.dismiss();
                        }
                    } );


            super.show();

        }
    }

    /**
     * Wraps the interstitial path so that an exception thrown while showing still runs the
     * follow-up callback rather than dropping the user's action.
     */
    public void showAdSafely(Callback callback) {
        try {
            showInterstitialThen(callback);
        } catch (Exception ignored) {
            callback.run();
        }
    }

    /**
     * Second feedback step. Save stores AudioCutterRate = "yes", which stops onCreate from showing
     * either dialog again, and then opens the store page for this package. Cancel closes it and
     * shows an interstitial.
     */
    class RateDialog extends Dialog
    {
        Context context;

        public RateDialog(Context context)
        {
            super(context);
            this.context = context;

        }

        @Override
        public void show()
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.rate, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(view);
            TextView bannerTitle = (TextView) findViewById(R.id.banner_quality);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            bannerTitle.setTypeface(font);
            final Button btnCancel = (Button) view.findViewById(R.id.cancel);
            final Button btnSave = (Button) view.findViewById(R.id.save);
            btnCancel.setTypeface(font);
            btnSave.setTypeface(font);
            Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            TextView bodyText = (TextView) findViewById(R.id.bodyQuality);
            bodyText.setTypeface(font2);


            btnCancel.setOnClickListener(
                    new View.OnClickListener(){
                        public void onClick(View view){
                            RateDialog.super.dismiss();
                            showAdSafely(new Callback() {
                                @Override
                                public void run() {

                                }
                            });

                        }
                    }
            );
            btnSave.setOnClickListener(
                    new View.OnClickListener(){

                        public void onClick(View view){
                            RateDialog.super.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("AudioCutterRate", "yes").commit();

                            // The market scheme needs an installed store app. Without one,
                            // startActivity throws ActivityNotFoundException, which is caught and
                            // logged, and the preference stays saved.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    } );


            super.show();

        }
    }

    /**
     * Binds items to rows. Each file row gets a play handler and an options menu, and every sixth
     * row also gets an inline native ad. It reads the activity's items, nativeAds and
     * PlaybackState directly rather than keeping its own copies.
     */
    class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        Context context;

        FileListAdapter(Context context)
        {
            this.context = context;
        }


        /**
         * Holds the views of one file row; adHolder is the container that receives an inline
         * native ad.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder
        {
            TextView fileNameView, sizeView;
            LinearLayout mainLayout;
            ImageView optionButton;
            LinearLayout adHolder;
            LinearLayout parentLayout;


            public FileViewHolder(View view)
            {
                super(view);
                parentLayout = (LinearLayout) view.findViewById(R.id.parent);
                fileNameView = (TextView) view.findViewById(R.id.file_name);
                sizeView = (TextView) view.findViewById(R.id.tv_size);
                mainLayout = (LinearLayout) view.findViewById(R.id.rl_main);
                optionButton = (ImageView) view.findViewById(R.id.btn_option);
                adHolder = (LinearLayout) view.findViewById(R.id.ad_holder);


            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == -11) {
                View view = inflater.inflate(R.layout.list_ad_item,
                        parent, false);
                return new NativeAdViewHolder(context, view);
            }  else {
                View view = inflater.inflate(R.layout.myvideolistfile,
                        parent, false);
                return new FileViewHolder(view);
            }
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == -11) {
                NativeAd nativeAd = (NativeAd) items.get(position);
                final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
                adHolder.bindAd(nativeAd);
                Log.wtf("AdItem", "unexpected");
            } else {

                final FileItem item = (FileItem)(items.get(position));

                final FileViewHolder fileHolder = (FileViewHolder)holder;


                fileHolder.fileNameView.setText(item.name);


                // The size is read from disk at bind time rather than taken from the load, so a
                // file emptied after loading shows as 0 here.
                final long size = new File(item.path).length();

                if(size==0)
                {
                    // Hides the row and returns before any click listener or ad is attached to it.
                    fileHolder.parentLayout.setVisibility(View.GONE);
                    return;
                }
                else {
                    fileHolder.sizeView.setText(formatFileSize(size));
                }

                fileHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Player state is set before the player activity starts, so the player
                        // finds the chosen path and index.
                        PlaybackState.mode = 0;
                        PlaybackState.currentPath = item.path;
                        Log.wtf("filepath", PlaybackState.currentPath);
                        // The stored index matches filePaths, since a delete removes the row and
                        // its path together.
                        PlaybackState.currentIndex = position;
                        // The player activity is started only inside the callback passed to
                        // MainActivity.runAfterAd.
                        MainActivity.runAfterAd(new Callback() {
                            @Override
                            public void run() {
                                Intent play = new Intent(MyVideo.this, VideoPlay.class);
                                play.putExtra("src", "audio_cutter");
                                startActivity(play);
                            }
                        });


                    }
                });

                // The listener captures the holder, item and position of this bind, and the menu
                // and delete handlers read them back through it.
                fileHolder.optionButton.setOnClickListener(
                        new FileOptionClickListener(fileHolder, item, position));

                // a native ad is placed under every sixth row
                if(!MainActivity.adsRemoved) {
                    // The child-count check keeps a rebound holder from collecting a second ad
                    // view.
                    if (!nativeAds.isEmpty() && position > 0 && position % 6 == 0 && fileHolder.adHolder.getChildCount() == 0) {

                        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View adLayout = inflater.inflate(R.layout.list_ad_item, null);

                        adLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TextView headline = (TextView) adLayout.findViewById(R.id.text);

                        LinearLayout buttonLayout = (LinearLayout) adLayout.findViewById(R.id.item_layout);

                        ImageView imageView = (ImageView) adLayout.findViewById(R.id.thumb);

                        NativeAdView adView = (NativeAdView) adLayout.findViewById(R.id.native_ad_view);

                        TextView description = (TextView) adLayout.findViewById(R.id.description);



                        // Gives each sixth row the next ad in turn and wraps around the batch.
                        // With 5 ads, row 6 takes (1 - 1) % 5 = 0, row 12 takes ad 1, and row 36
                        // takes (6 - 1) % 5 = 0 again.
                        final int adIndex = (position / 6 - 1) % nativeAds.size();

                        NativeAd nativeAd = nativeAds.get(adIndex);

                        headline.setText(nativeAd.getHeadline());

                        description.setText(nativeAd.getBody());

                        // The button layout is registered as the click target, and the ad is
                        // attached to the view so that view can handle its clicks.
                        adView.setCallToActionView(buttonLayout);

                        adView.setNativeAd(nativeAd);

                        if (nativeAd.getIcon() != null)
                            imageView.setImageDrawable(nativeAd.getIcon().getDrawable());


                        fileHolder.adHolder.addView(adLayout);
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so an id shifts when rows above it are deleted.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so a holder is recycled only for the same
            // position; this is what lets the ad check above rely on the holder's child count.
            return position;
        }

        /**
         * Handles the options button of one row, keeping that row's holder, item and bind-time
         * position for the nested menu and delete handlers.
         */
        class FileOptionClickListener implements View.OnClickListener
        {
            final FileViewHolder holder;
            final FileItem item;
            final int position;


            FileOptionClickListener(FileViewHolder holder, FileItem item, int position)
            {
                this.item = item;
                this.holder = holder;
                this.position = position;

            }

            @Override
            public void onClick(View v)
            {
                // Opens the popup menu anchored to this row's options button; the chosen entry
                // goes to MenuItemClickListener.
                showPopupMenu(holder.optionButton, new MenuItemClickListener(this));


            }

            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener{

                final FileOptionClickListener option;

                MenuItemClickListener(FileOptionClickListener option)
                {
                    this.option = option;
                }

                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Returns true for the three handled ids so the menu treats the click as
                    // consumed; any other id returns false.
                    final int id = item.getItemId();

                    if (id == R.id.set_as) {
                        new SetAsDialog(context, option.item.path).show();

                        return true;
                    } else if (id == R.id.share) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // setFlags replaces all flags with the read grant, which lets the
                        // receiving app open the content URI.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Converter");
                        shareIntent.setType("audio/*");
                        // The authority is the package name plus ".provider"; it must match a
                        // FileProvider declared for this app, or getUriForFile throws.
                        Uri audioUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider",
                                new File(option.item.path));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                        startActivity(Intent.createChooser(shareIntent, "Where to Share?"));

                        return true;
                    } else if (id == R.id.delete) {
                        // Deletion runs only from onConfirm of the listener set here, not from the
                        // menu click itself.
                        DeleteConfirmDialog confirm = new DeleteConfirmDialog(context);
                        confirm.setOnConfirmListener(new DeleteConfirmListener(this));
                        confirm.show();
                        return true;
                    }
                    return false;
                }

                class DeleteConfirmListener implements DeleteConfirmDialog.OnConfirmListener
                {
                    final MenuItemClickListener menu;

                    DeleteConfirmListener(MenuItemClickListener menu)
                    {
                        this.menu = menu;
                    }

                    @Override
                    public void onConfirm()
                    {

                        // The file is removed from disk first; only then do the list entry and
                        // the player's path go. The position used is the one captured when the row
                        // was bound.
                        final File deleteFile = new File(menu.option.item.path);
                        if (!deleteFile.delete()) {
                            Toast.makeText(context, "Failed to delete!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // items.remove takes an index, while filePaths.remove takes the path
                        // string and removes its first equal entry.
                        items.remove(menu.option.position);
                        PlaybackState.filePaths.remove(menu.option.item.path);
                        // Rebinding every row hands each new listener its current position after
                        // the shift.
                        FileListAdapter.this.notifyDataSetChanged();
                    }
                }

            }

        }
    }

    /**
     * Requests up to 5 native ads. The adapter is refreshed only once the loader has finished, on
     * the last success or on a failure, so rows recheck nativeAds in one pass rather than once per
     * ad. The callbacks use adapter, so it must be assigned before this runs.
     */
    private void loadNativeAds() {

        // Ads from an earlier load are dropped, so ad indexes only point into the current
        // batch.
        nativeAds.clear();
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_ad_unit_id));
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                nativeAds.add(nativeAd);
                if (!adLoader.isLoading()) {

                    adapter.notifyDataSetChanged();

                }
            }


        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (!adLoader.isLoading()) {

                    adapter.notifyDataSetChanged();

                }
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        // The five ads are shared by every sixth row through the modulo index in onBindViewHolder.
        adLoader.loadAds(adRequest, 5);

    }

    class LoadFilesTask extends AsyncTask<String, String, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... args)
        {

            // Only the list is built here; views and items are touched later in onPostExecute on
            // the UI thread.
            loadedFiles = loadAudioFiles();


            // The result is not used; onPostExecute ignores isSuccess.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess)
        {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // items is assigned on the UI thread once the whole list is built, before the adapter
            // is attached.
            items = loadedFiles;


            final RecyclerView recyclerView = (RecyclerView) MyVideo.this.findViewById(R.id.rv_fragment);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            recyclerView.setHasFixedSize(true);

            // The adapter is created before loadNativeAds so that the ad callbacks find it, and it
            // is attached to the view afterwards.
            adapter = new FileListAdapter(activity);

            if(!MainActivity.adsRemoved)
            loadNativeAds();



            recyclerView.setAdapter(adapter);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before loading starts and not cancelable, so the list cannot be used until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myvideoxml);
        activity = this;
        Log.wtf("created", "now");

        adContainer = (RelativeLayout) MyVideo.this.findViewById(R.id.lv_adview);
        loadInterstitialAd();


        // Asks the media scanner to index a file path passed in by the caller.
        if (getIntent().hasExtra("currentSongPath")) {
            scanMediaFile(getIntent().getExtras().getString("currentSongPath"));
        }

        // Feedback prompts appear only when the activity is opened with one of these extras while
        // a network is connected. Rate "no" with love "no" shows LoveDialog. Rate "no" with love
        // "yes" shows RateDialog. Rate "yes" shows nothing.
        if(getIntent().hasExtra("fromTask") || getIntent().hasExtra("fromMp3Cutter")) {
            if(isNetworkAvailable()) {
                String isLove = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("VideoToMp3Love", "no");
                String isRate = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("AudioCutterRate", "no");
                if (isRate.equals("no")) {
                    if (isLove.equals("no")) {

                        LoveDialog loveDialog = new LoveDialog(this);
                        loveDialog.show();
                    } else {
                        showRateDialog();
                    }
                }
            }
        }

        backButton = (ImageView) MyVideo.this.findViewById(R.id.btnBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.wtf("back", "button");
                onBackPressed();

            }

        });

        // Must be set before the load task starts, because loadAudioFiles reads it on the
        // background thread.
        audioDir = new File (Environment.getExternalStorageDirectory() + "/Music/Audio Cutter");

        new LoadFilesTask().execute();

        if(isNetworkAvailable()) {

            // Returning here ends onCreate after the list load has started, so with ads removed
            // only the banner is skipped.
            if (MainActivity.adsRemoved)
                return;

            adView = (AdView) MyVideo.this.findViewById(R.id.ad_view);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner container is made visible only once an ad has actually loaded.
                    adContainer.setVisibility(View.VISIBLE);

                }

            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Null when no network is active; the result is true only for a connected one.
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows a toast only when this request code comes back with its first permission granted.
        if (requestCode == 125) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                Toast.makeText(getApplicationContext(), "Write Settings Now :)", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void scanMediaFile(String pathToScan) {
        File f = new File(pathToScan);
        Uri contentUri = Uri.fromFile(f);
        // Broadcasts a scan request for the file's URI so the media store picks up the file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        sendBroadcast(scanIntent);
    }

    /**
     * Shared by the options button of every row; the entries come from music_menu and are handled
     * by the given listener.
     */
    public void showPopupMenu(View view, PopupMenu.OnMenuItemClickListener listener)
    {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.getMenuInflater().inflate(R.menu.music_menu, popupMenu.getMenu());
        popupMenu.show();
    }


    /**
     * Loading is asynchronous, and the field is filled or cleared later in the callback, so a show
     * right after this call still sees the old value.
     */
    public void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd)
            {
                MyVideo.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                interstitialAd = null;
            }
        });

    }

    /**
     * Follows one of three paths. With ads removed, the listener runs at once. With no ad ready, a
     * new load starts and the listener runs at once. Otherwise the ad is shown, and the listener
     * runs when the ad is dismissed or fails to show.
     */
    public void showInterstitialThen(Callback listener) {
        if (MainActivity.adsRemoved) {
            listener.run();

            return;
        }

        if (interstitialAd == null) {
            loadInterstitialAd();
            listener.run();
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                listener.run();

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("TAG", "The ad failed to show.");

                loadInterstitialAd();
                listener.run();

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An interstitial can be shown once, so the reference is dropped and the next ad
                // is requested as soon as this one is on screen.
                interstitialAd = null;
                loadInterstitialAd();
                Log.d("TAG", "The ad was shown.");

            }
        });

        interstitialAd.show(this);
    }

}
