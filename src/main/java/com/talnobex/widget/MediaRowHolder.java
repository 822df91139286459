package com.talnobex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;

/**
 * Holds the views of one media_select_row: the tappable row with the song's texts, the place the
 * action sublist goes into and the place an ad goes into.
 */
public class MediaRowHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView artistText;
    public TextView durationText;
    public TextView sizeText;
    /** Holds durationText and sizeText. */
    public View infoLayout;
    public ViewGroup expandContainer;
    public View rowView;
    public ViewGroup adContainer;

    /**
     * Each id must be in the inflated layout; a missing one leaves its field null here rather than
     * failing.
     */
    public MediaRowHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.row_title_text);
        artistText = itemView.findViewById(R.id.row_artist_text);
        durationText = itemView.findViewById(R.id.row_duration_text);
        sizeText = itemView.findViewById(R.id.row_size_text);
        infoLayout = itemView.findViewById(R.id.row_info_layout);
        // The holder only finds the two containers; what goes into them is added where the row is
        // bound.
        expandContainer = itemView.findViewById(R.id.row_expand_container);
        rowView = itemView.findViewById(R.id.row_view);
        adContainer = itemView.findViewById(R.id.row_ad_container);
    }
}
