// Plain stand-in for Google Mobile Ads (legacy 19.x API), which no registry serves here: it answers as a
// network with no ad to give, so every load ends in the no-fill failure and every flow goes on as when no ad loads.
package com.google.android.gms.ads;

public class AdRequest {
    /** The request went through but the network had no ad for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
