// Stand-in for the Google Mobile Ads SDK: only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds nothing, unlike the SDK.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setCallToActionView(View view) {
    }
}
