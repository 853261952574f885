// Plain stand-in for Google Mobile Ads (legacy 19.x API), which no registry serves here: it answers as a
// network with no ad to give, so every load ends in the no-fill failure and every flow goes on as when no ad loads.
package com.google.android.gms.ads;

/**
 * Unlike the SDK class, it carries no response info.
 */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
