// Plain stand-in for Google Mobile Ads (legacy 19.x API), which no registry serves here: it answers as a
// network with no ad to give, so every load ends in the no-fill failure and every flow goes on as when no ad loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Nothing is set up or stored: the context and the request configuration are ignored.
 */
public class MobileAds {
    /** Completes on the main looper, with no mediation adapter to report. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Test devices only matter to ads that can load; none can. */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {}

    /** No ad plays sound. */
    public static void setAppMuted(boolean muted) {}
}
