/*
 * Finds the ad row's views once when the holder is made, then bindAd fills them from a NativeAd
 * and registers them with the NativeAdView. The whole item layout is registered as the
 * call-to-action, so a tap anywhere on it counts as a tap on the ad.
 */
package com.talnobex.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A list row over list_ad_item that shows one native ad: headline, body and icon when it has one.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    TextView headline;
    TextView description;
    ImageView icon;
    LinearLayout buttonLayout;
    NativeAdView adView;

    public NativeAdViewHolder(Context context, View view) {
        super(view);
        headline = (TextView) view.findViewById(R.id.text);
        description = (TextView) view.findViewById(R.id.description);
        icon = (ImageView) view.findViewById(R.id.thumb);
        buttonLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        adView = (NativeAdView) view.findViewById(R.id.native_ad_view);
    }

    public void bindAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        description.setText(nativeAd.getBody());
        // The call-to-action view is registered before setNativeAd, so the ad view already knows
        // it when the ad is attached.
        adView.setCallToActionView(buttonLayout);
        adView.setNativeAd(nativeAd);
        // Without an icon the image view is not touched and keeps whatever drawable it already
        // had.
        if (nativeAd.getIcon() != null)
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
    }
}
