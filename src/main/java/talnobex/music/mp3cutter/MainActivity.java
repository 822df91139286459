/*
 * Scans device audio through AudioLoader and shows it in a RecyclerView, switching between a song
 * list with a search box and a list of album, artist or folder names. Three song lists work
 * together: allSongs holds every scanned song, songsBackup is the base the search filters (all
 * songs or the chosen category), and visibleSongs is refilled from it and handed to
 * MediaSelectAdapter. Row taps arrive in onItemAction and lead to playback through
 * PlaybackController, a confirmed delete with an optional write-permission round trip, the editor
 * after a possible interstitial ad, or an info dialog. The static activity field must be set in
 * onCreate before dialogs, adapters and runAfterAd use it.
 */
package talnobex.music.mp3cutter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.category.CategoryAdapter;
import app.player.PlaybackController;
import app.scan.AudioLoader;
import app.scan.MediaQueryTask;
import app.scan.MusicObject;
import app.ui.list.ItemActionListener;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.talnobex.widget.CategoryDialog;
import com.talnobex.widget.DeleteConfirmDialog;
import com.talnobex.widget.FileInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device audio with category browsing, a search filter, inline playback, and row actions for
 * editing, deleting and showing info. Rows report taps through onItemAction.
 */
public class MainActivity extends AppCompatActivity implements ItemActionListener
{
    /**
     * Every song from the last scan; category filters only read it, and it changes only on a
     * rescan or a successful delete.
     */
    ArrayList<MusicObject> allSongs;
    /**
     * The same list object that onLoaded received and gave the adapter; the search and category
     * filters clear and refill it in place.
     */
    ArrayList<MusicObject> visibleSongs;
    /**
     * Base list for the search filter: all songs, or the songs of the category last opened.
     */
    ArrayList<MusicObject> songsBackup;
    /**
     * Name lists from the scan, shown by showCategory for categories 1 to 4 (album, artist,
     * folder, cutter folder).
     */
    ArrayList<String> albumNames;
    ArrayList<String> artistNames;
    ArrayList<String> folderPaths;
    ArrayList<String> cutterFolderPaths;

    LinearLayoutManager musicLayoutManager;
    LinearLayoutManager categoryLayoutManager;
    RecyclerView musicList;
    RecyclerView categoryList;
    EditText searchText;
    ImageView clearSearchButton;
    LinearLayout searchPanel;
    MediaSelectAdapter musicAdapter;

    /**
     * A delete is held here while write permission is sought, so onRequestPermissionsResult can
     * finish it with request code 456.
     */
    int pendingDeletePosition;
    MusicObject pendingDeleteItem;
    /**
     * Shared by every CategoryAdapter that showCategory builds; set in onCreate.
     */
    CategoryAdapter.OnItemClickListener categoryClickListener;

    //Admob
    private List<NativeAd> nativeAds=new ArrayList<NativeAd>();
    /**
     * Built in loadNativeAds; its isLoading state decides when the collected ads are handed to the
     * adapter.
     */
    private AdLoader nativeAdLoader;
    /**
     * A loaded interstitial, or null when none has loaded, the load failed, or the last one was
     * shown.
     */
    private InterstitialAd interstitialAd;
    /**
     * True while the song list is on screen, false while a category name list is.
     */
    private boolean listVisible=false;
    /**
     * 0 for all songs, 1 album, 2 artist, 3 folder, 4 cutter folder; onBackPressed uses it to
     * return to the name list.
     */
    private int currentCategory=0;
    int nativeAdStep,nativeAdCount;
    /**
     * When true, no native ads are requested and showInterstitialThen runs its callback at once.
     */
    public static boolean adsRemoved;
    /**
     * Taken from the launching intent's "app" extra, so it is null when that extra is absent.
     */
    public static String callerApp = "";
    /**
     * Static so runAfterAd can reach the current instance; set to null in onDestroy.
     */
    private static Context activity;

    /**
     * Opens the category picker preselected on the current category; a pick stops playback, then
     * shows all songs for 0 or the name list for 1 to 4.
     */
    private void showCategoryDialog() {

        CategoryDialog categoryDialog=new CategoryDialog(activity,"");
        categoryDialog.setSelectedCategory(currentCategory);
        categoryDialog.setOnCategorySelectedListener(new CategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int index) {
                currentCategory=index;
                // Stop playback when changing categories
                PlaybackController pc = PlaybackController.getInstance();
                if (pc != null && pc.getPlayer().isPlaying())
                    pc.togglePlayPause();
                if (index == 0)
                {
                    listVisible =true;
                    // All songs are the search's base again; refilled before the search is cleared.
                    if (allSongs != null) {
                        songsBackup.clear();
                        songsBackup.addAll(allSongs);
                    }
                    // Clearing the text makes the watcher rebuild visibleSongs from the refilled
                    // songsBackup with an empty query, which every song name contains, and update
                    // the adapter.
                    searchText.setText("");
                    searchPanel.setVisibility(View.VISIBLE);
                    musicList.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.GONE);
                }
                else
                {
                    showCategory(currentCategory);
                }

            }

        });
        categoryDialog.show();
    }
    /**
     * Scans audio with a progress dialog that is shown on start, advanced per callback and
     * dismissed on the result. Category 1 lists albums, 2 artists, 3 folders and 4 the cutter's
     * own folder.
     */
    private void loadAllAudios()
    {
        // Max starts at 100 and is replaced by the loader's total on each progress call; for
        // current 30 and total 120 the bar shows 30 of 120.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Listing all audios...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);

        AudioLoader audioLoader=new AudioLoader(activity);
        audioLoader.setListener(new AudioLoader.LoadListener() {
            @Override
            public void onLoaded(ArrayList<MusicObject> list,ArrayList<String> cutterFolders,ArrayList<String> folders,ArrayList<String> artists,ArrayList<String> albums) {
                // Separate copies are needed because visibleSongs is the very list passed in and
                // is cleared and refilled by filtering; the copies keep the full set.
                allSongs=new ArrayList<MusicObject>();
                songsBackup=new ArrayList<MusicObject>();
                allSongs.addAll(list);
                songsBackup.addAll(list);
                visibleSongs=list;

                albumNames=albums;
                artistNames=artists;
                folderPaths=folders;
                cutterFolderPaths=cutterFolders;

                progressDialog.dismiss();
                musicAdapter.updateItems(list);
                musicAdapter.setRecyclerView(musicList);
                musicAdapter.setLayoutManager(musicLayoutManager);

                musicList.setAdapter(musicAdapter);
                // A scan always returns to the all-songs view in category 0, whatever was shown
                // before.
                listVisible =true;
                currentCategory=0;
                searchPanel.setVisibility(View.VISIBLE);
                musicList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int current, int total) {
                progressDialog.setMax(total);
                progressDialog.setProgress(current);
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        });
        audioLoader.execute();
    }

    private void showFileInfoDialog(String path)
    {
        new FileInfoDialog(this,path).show();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Requests five native ads in one batch; each loaded ad is collected, and once the loader
     * stops loading after the last success or failure they are handed to the adapter and the list
     * is redrawn.
     */
    private void loadNativeAds()
    {
        AdLoader.Builder adLoader=new AdLoader.Builder(this,getString(R.string.native_advanced_ad_unit_id));

        adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                nativeAds.add(ad);
                nativeAdCount+=nativeAdStep;
                Log.wtf("Native","loaded "+nativeAds.size());
                // Skipped while the batch is still loading, so the list is redrawn once rather
                // than for each ad.
                if (!nativeAdLoader.isLoading() ) {
                    musicAdapter.setNativeAds(nativeAds);
                    musicAdapter.notifyDataSetChanged();
                }
            }
        });
        adLoader.withAdListener(new AdListener() {
                       @Override
                       public void onAdFailedToLoad(LoadAdError error)
                       {
                           // A failed request can be the last of the batch, so it also hands over
                           // whatever ads were collected.
                           if (!nativeAdLoader.isLoading() ) {
                               musicAdapter.setNativeAds(nativeAds);
                               musicAdapter.notifyDataSetChanged();
                           }
                       }
                   }
        );
        nativeAdLoader=adLoader.build();
        nativeAdLoader.loadAds(new AdRequest.Builder().build(),5);
    }

    /**
     * Runs c after an interstitial when one can be shown. Any exception, such as activity being
     * null after onDestroy, runs c at once so the action is never dropped.
     */
    public static void runAfterAd(Callback c)
    {
        try {
            ((MainActivity) activity).showInterstitialThen(c);
        }
        catch (Exception e)
        {
            c.run();
        }
    }
    /**
     * Opens path in this package's edit activity after any interstitial has finished.
     */
    private void openEditor(final String path)
    {
        runAfterAd(new Callback() {
            @Override
            public void run() {
                // A failure to start the editor is logged and the tap then does nothing.
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_EDIT,
                            Uri.parse(path));
                    intent.putExtra("was_get_content_intent", false);


                    // The explicit class name sends the ACTION_EDIT intent straight to the edit
                    // activity instead of letting the system choose a handler.
                    intent.setClassName(
                            MainActivity.this,
                            "talnobex.music.mp3cutter.RingdroidEditActivity");
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Ringdroid", "Couldn't start ");
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * The action is 0 editor, 1 play, 2 delete and 3 info or return path. Other
     * values do nothing.
     */
    @Override
    public void onItemAction(View row, final int action, MusicObject item, int itemPos)
    {
        if (action == 1) { // play
            // Swaps the row's play icon for the stop icon, then starts playback bound to that
            // row's seek bar and stop icon.
            row.findViewById(R.id.imageView_play).setVisibility(View.GONE);
            row.findViewById(R.id.imageView_stop).setVisibility(View.VISIBLE);
            PlaybackController.create(this,(SeekBar) row.findViewById(R.id.music_seekbar),(ImageView) row.findViewById(R.id.imageView_stop),null,item.filePath);
        } else if (action == 2) { // delete
            try {
                confirmDelete(item,itemPos);
            }catch (Exception e){

            }
        }
        else if (action == 0) // open in editor
        {
            openEditor(item.filePath);
        }
        else if(action==3) // info, or return the path to the calling app
        {
            // The null check keeps equals from throwing when the intent had no "app" extra.
            if(callerApp!=null && callerApp.equals("photomovie"))
            {
                // The calling app reads the path from "aupath".
                setResult(RESULT_OK,new Intent().putExtra("aupath",item.filePath));
                finish();
            }
            else
                showFileInfoDialog(item.filePath);
        }
    }

    /**
     * The adapter delete goes first; only when it reports success are allSongs and songsBackup
     * updated, otherwise they stay as they were and a toast is shown.
     */
    void deleteSong(MusicObject song, int position)
    {
        if(musicAdapter.deleteItem(position))
        {
            allSongs.remove(song);
            songsBackup.remove(song);
        }
        else
            Toast.makeText(getApplicationContext(),"Failed to delete!",Toast.LENGTH_SHORT).show();

    }
    /**
     * Inside a category's song list, back returns to that category's name list; from a name list
     * or from all songs it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(listVisible && currentCategory !=0)
            showCategory(currentCategory);
        else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);

        // Must be set before anything below that builds dialogs, adapters or layout managers with
        // activity.
        activity=this;
        loadInterstitialAd();
        Toolbar actionBar=findViewById(R.id.toolbar);
        actionBar.setNavigationIcon(R.drawable.ic_back_new);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchPanel=findViewById(R.id.search_panel);
        // Read by onItemAction when action 3 decides between returning a path and showing info.
        callerApp=getIntent().getStringExtra("app");

        clearSearchButton =findViewById(R.id.btn_clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        searchText =findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Before the first scan finishes there is no list to filter, so typed text is
                // reset; the reset reenters this method, which returns again, and the empty check
                // stops the loop.
                if(visibleSongs ==null)
                {
                    if(!searchText.getText().toString().equals(""))
                        searchText.setText("");
                    return;
                }
                // Case-insensitive substring match of songName against songsBackup, so "love"
                // keeps "Lovely Day"; the result replaces visibleSongs in place.
                visibleSongs.clear();
                for(MusicObject song : songsBackup)
                    if(song.songName.toLowerCase().contains(charSequence.toString().toLowerCase()))
                        visibleSongs.add(song);
                musicAdapter.updateItems(visibleSongs);
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is hidden when the text becomes empty and shown otherwise.
                if (editable.toString().equals("")) {
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        categoryList=findViewById(R.id.rvMusicCategory);
        musicList =findViewById(R.id.rvMusic);

        categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setHasFixedSize(true);

        musicLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(musicLayoutManager);
        musicList.setHasFixedSize(true);

        // Starts with no items; onLoaded fills it after the scan.
        musicAdapter = new MediaSelectAdapter(activity, null, this);


        if(!adsRemoved)
            loadNativeAds();


        // Filters allSongs by exact album name (1), exact artist name (2) or path prefix (3, 4),
        // so the name "/sdcard/Music" keeps "/sdcard/Music/a.mp3".
        categoryClickListener=new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String name) {
                if(index==1) // album
                {
                    visibleSongs.clear();
                    for(MusicObject song : allSongs)
                    {
                        if(song.albumName.equals(name))
                            visibleSongs.add(song);
                    }
                }
                else if(index==2) // artist
                {
                    visibleSongs.clear();
                    for(MusicObject song : allSongs)
                    {
                        if(song.artistName.equals(name))
                            visibleSongs.add(song);
                    }
                }
                else if(index==3 || index==4) // path prefix
                {
                    visibleSongs.clear();
                    for(MusicObject song : allSongs)
                    {
                        if(song.filePath.indexOf(name)==0)
                            visibleSongs.add(song);
                    }
                }
                // songsBackup becomes the category's songs, so a later search looks only within
                // them.
                songsBackup.clear();
                songsBackup.addAll(visibleSongs);
                musicAdapter.updateItems(visibleSongs);
                listVisible =true;
                // Clearing the search reruns the watcher with an empty query, which copies every
                // songsBackup entry back into visibleSongs.
                searchText.setText("");
                searchPanel.setVisibility(View.VISIBLE);
                musicList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);

            }
        };

        // Without read permission nothing is scanned here; onRequestPermissionsResult scans on
        // request code 123 once it is granted.
        if (PermissionHelper.checkReadStoragePermission(this))
            loadAllAudios();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_right_side_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        activity=null;
        // Also releases any player and dismisses MediaQueryTask's shared progress dialog when it
        // is still showing.
        if(PlaybackController.getInstance()!=null)
            PlaybackController.getInstance().release();
        System.gc();
        super.onDestroy();
        if(MediaQueryTask.progressDialog!=null && MediaQueryTask.progressDialog.isShowing())
            MediaQueryTask.progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh pauses a playing song before rescanning, and rescans only with read permission.
        if (id == R.id.action_refresh) {
            PlaybackController pc=PlaybackController.getInstance();

            if(pc!=null && pc.getPlayer().isPlaying())
                pc.togglePlayPause();
            if (PermissionHelper.checkReadStoragePermission(this))
                loadAllAudios();
            return true;
        }
        else if (id == R.id.action_list) {
            showCategoryDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Playback is released on every pause of the activity.
        if(PlaybackController.getInstance()!=null)
            PlaybackController.getInstance().release();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result acts: 123 resumes the scan and 456 the held delete.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode==123)
                loadAllAudios();
            else if(requestCode==456)
                deleteSong(pendingDeleteItem, pendingDeletePosition);
        }
    }
    /**
     * Asks for confirmation, then releases playback and deletes; when
     * PlaybackState.needsWritePermission is set the delete is stored first and, if write
     * permission is not yet held, left to onRequestPermissionsResult.
     */
    public void confirmDelete(MusicObject item,int itemPos) {
        DeleteConfirmDialog dialog=new DeleteConfirmDialog(activity);
        dialog.setOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if(PlaybackController.getInstance()!=null)
                    PlaybackController.getInstance().release();

                if(PlaybackState.needsWritePermission)
                {
                    pendingDeleteItem=item;
                    pendingDeletePosition=itemPos;
                    if(!PermissionHelper.checkWriteStoragePermission(MainActivity.this))
                        return;
                }
                deleteSong(item, itemPos);
            }
        });
        dialog.show();
    }

    /**
     * Loads an interstitial in the background; interstitialAd is set on success and set to null on
     * failure, so showInterstitialThen shows only a loaded ad.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

        });
    }

    /**
     * Builds a CategoryAdapter over the name list for index 1 to 4 and shows it in place of the
     * song list and the search panel.
     */
    void showCategory(int index)
    {
        CategoryAdapter categoryAdapter = null;
        if(index==1)
            categoryAdapter = new CategoryAdapter(activity, albumNames,index);
        else if(index==2)
            categoryAdapter = new CategoryAdapter(activity, artistNames,index);
        if(index==3)
            categoryAdapter = new CategoryAdapter(activity, folderPaths,index);
        if(index==4)
            categoryAdapter = new CategoryAdapter(activity, cutterFolderPaths,index);

        categoryAdapter.setOnItemClickListener(categoryClickListener);
        categoryList.setAdapter(categoryAdapter);
        listVisible =false;
        searchPanel.setVisibility(View.GONE);
        musicList.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
    }
    /**
     * Runs callback at once when ads are removed or no ad is loaded, starting a load for next time
     * in the second case; otherwise shows the ad and runs callback when it is dismissed or fails
     * to show.
     */
    public void showInterstitialThen(final Callback callback)
    {
        if(adsRemoved)
        {
            callback.run();
            return;
        }
        if (interstitialAd == null)
        {
            loadInterstitialAd();
            callback.run();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
                callback.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
                loadInterstitialAd();
                callback.run();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                interstitialAd = null;
                // The shown ad cannot be reused, so it is dropped and a new one requested while
                // this one is still on screen.
                loadInterstitialAd();
                Log.d("TAG", "The ad was shown.");
            }
        });
        interstitialAd.show(this);
    }
}
