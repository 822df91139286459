// Stand-in for the Google Mobile Ads SDK: only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** A placeholder ad: plain headline and body text, no icon. */
public class NativeAd {
    public NativeAd() {
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Placeholder ad from the ads stand-in";
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
