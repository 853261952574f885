// Plain stand-in for Google Mobile Ads (legacy 19.x API), which no registry serves here: it answers as a
// network with no ad to give, so every load ends in the no-fill failure and every flow goes on as when no ad loads.
package com.google.android.gms.ads.formats;

/** The assets of a native ad; no instance is ever made, since no ad arrives. */
public abstract class UnifiedNativeAd {
    /**
     * Only five assets; the SDK class also offers images, price and more.
     */
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract NativeAd.Image getIcon();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
