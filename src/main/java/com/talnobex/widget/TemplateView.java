/*
 * A FrameLayout that inflates native_template_view into itself on construction and keeps its ad
 * view and two text views. setNativeAd fills the texts and attaches the ad, and destroyNativeAd
 * releases the last ad set.
 */
package com.talnobex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bluefishapp.mp3cutter.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows a native ad's headline and body inside a NativeAdView.
 */
public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private TextView headlineView;
    private TextView bodyView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the template's views become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.native_template_view, this, true);
        nativeAdView = findViewById(R.id.native_ad_view);
        headlineView = findViewById(R.id.native_ad_headline);
        bodyView = findViewById(R.id.native_ad_body);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // The ad is kept so that destroyNativeAd can release it later.
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        nativeAdView.setNativeAd(nativeAd);
    }

    public void destroyNativeAd() {
        // Before any ad is set there is nothing to release, so the call does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
