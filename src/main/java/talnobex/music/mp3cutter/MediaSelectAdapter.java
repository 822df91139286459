/*
 * Shows audio files in a RecyclerView, one row per MusicObject. Tapping a row expands a sublist of
 * action buttons below it, and every sixth row can also carry a native ad. Only one row is
 * expanded at a time, tracked by selectedPosition, and deleting or replacing items collapses it.
 * Button taps go to the ItemActionListener with an action code. The host must call setRecyclerView
 * and setLayoutManager before rows are tapped or expanded, and setNativeAds before any ad can
 * appear.
 */
package talnobex.music.mp3cutter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talnobex.widget.MediaRowHolder;

import app.player.MediaUtils;
import app.player.PlaybackController;
import app.scan.MusicObject;
import app.ui.list.ItemActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list whose indices are the adapter positions; updateItems replaces it as a whole.
     */
    List<MusicObject> items;

    ItemActionListener listener;
    LayoutInflater inflater;
    LinearLayoutManager layoutManager;
    private Context context;
    /**
     * Adapter position of the expanded row, or -1 when no row is expanded.
     */
    private int selectedPosition = -1;
    /**
     * Starts empty, so no ad is placed until setNativeAds supplies a non-empty list.
     */
    List<NativeAd> nativeAds = new ArrayList<>();
    RecyclerView recyclerView;

    MediaSelectAdapter(Context context, List<MusicObject> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Wires the four buttons of an expanded sublist. Each one reports the sublist view, item and
     * row index to the listener with a fixed code: edit 0, play 1, delete 2, setting 3.
     */
    private void bindRowButtons(View view, int index, MusicObject item) {
        // The play button is made visible unless the stop button is already showing.
        if (view.findViewById(R.id.imageView_stop).getVisibility() != View.VISIBLE) {
            view.findViewById(R.id.imageView_play).setVisibility(View.VISIBLE);
        }


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(view, 1, item, index);

            }
        };
        view.findViewById(R.id.imageView_play).setOnClickListener(clickListener);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(view, 2, item, index);
            }
        };
        view.findViewById(R.id.imageView_delete).setOnClickListener(clickListener);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(view, 0, item, index);
            }
        };
        view.findViewById(R.id.imageView_edit).setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(view, 3, item, index);
            }
        };
        view.findViewById(R.id.imageView_setting).setOnClickListener(clickListener);
    }

    /**
     * The file is deleted from storage first, and the list entry is removed only if that succeeds.
     * The selection is cleared because every later row shifts up by one.
     */
    public boolean deleteItem(int index) {
        MusicObject song = items.get(index);
        File f = new File(song.filePath);
        if (f.delete()) {
            items.remove(index);
            selectedPosition = -1;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Collapses any expanded row, since its old position may not exist in the new list.
     */
    public void updateItems(List<MusicObject> items) {
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Gives each position its own view type, so RecyclerView only hands a holder back to the same
     * position. This lets the adContainer check below treat a non-empty container as this row's ad
     * already placed.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Holders always come from onCreateViewHolder as MediaRowHolder, so the cast holds.
        final MediaRowHolder holder = (MediaRowHolder) viewHolder;

        final MusicObject song = items.get(i);
        // The title drops everything from the last dot on, so "track.final.mp3" shows as
        // "track.final"; songName must contain a dot.
        holder.titleText.setText(song.songName.substring(0, song.songName.lastIndexOf('.')));
        holder.artistText.setText(song.artistName);
        // Duration and size are read off the UI thread, and the results are applied through
        // runOnUiThread, which requires context to be an Activity.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final String duration = MediaUtils.getDuration(new File(song.filePath));
                final String size = MediaUtils.formatSizeSafe(MediaUtils.getFileSize(song.filePath));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The info row is hidden when either value comes back as its all-zero
                        // text; otherwise both values are shown.
                        if (size.equals("00:00") || duration.equals("00 : 00")) {
                            holder.infoLayout.setVisibility(View.GONE);
                        } else {
                            holder.infoLayout.setVisibility(View.VISIBLE);
                            holder.durationText.setText(duration);
                            holder.sizeText.setText(size);
                        }
                    }
                });

            }
        });

        // Every row has its container emptied so a stale sublist does not linger; only the selected
        // row then gets the sublist of action buttons.
        holder.expandContainer.removeAllViews();
        if (selectedPosition == i) {
            View sublist = inflater.inflate(R.layout.sublist, null);
            sublist.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.expandContainer.addView(sublist);
            bindRowButtons(sublist, i, song);
            // Posts the scroll 10 ms after this bind, once the sublist has been added;
            // layoutManager must be set by then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(i);
                }
            }, 10);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any current playback is released before the selection changes.
                if (PlaybackController.getInstance() != null) {
                    PlaybackController.getInstance().release();
                }

                // Drops cached holders before the expanded row changes; recyclerView must already
                // be set through setRecyclerView.
                recyclerView.getRecycledViewPool().clear();
                // Uses the position captured at bind time. With row 2 expanded, tapping row 5 sets
                // selectedPosition to 5 and refreshes rows 2 and 5. Tapping row 5 again sets -1
                // and refreshes only row 5.
                int position = i;
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    if (selectedPosition == -1) {
                        selectedPosition = position;

                    } else {
                        int oldPosition = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(oldPosition);

                    }
                }
                notifyItemChanged(position);
            }
        });
        // A native ad goes into every sixth row
        if (!MainActivity.adsRemoved) {
            // Returns early when no ads are loaded, for row 0, for rows that are not a multiple of
            // six, and when this row's container already holds an ad.
            if (nativeAds.isEmpty() || i <= 0 || i % 6 != 0 || holder.adContainer.getChildCount() != 0) {
                return;
            }
        } else {
            return;
        }

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_item_select_audio, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.text);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        NativeAdView nativeAdView = (NativeAdView) view.findViewById(R.id.native_ad_view);
        TextView desc = (TextView) view.findViewById(R.id.description);

        // Ads rotate through the list. With two ads, row 6 takes ad 0, row 12 takes ad 1, and row
        // 18 takes ad 0 again.
        NativeAd nativeAd = nativeAds.get(((i / 6) - 1) % nativeAds.size());
        textView.setText(nativeAd.getHeadline());
        desc.setText(nativeAd.getBody());
        // The whole item layout is registered as the tap target for the ad's action.
        nativeAdView.setCallToActionView(linearLayout);
        nativeAdView.setNativeAd(nativeAd);
        // The icon is optional; without one, the thumb keeps whatever its layout sets.
        if (nativeAd.getIcon() != null) {
            thumb.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        holder.adContainer.addView(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.media_select_row, viewGroup, false);
        return new MediaRowHolder(view);
    }

    /**
     * Must be called before any row is expanded, because the delayed scroll in onBindViewHolder
     * uses it.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setNativeAds(List<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
