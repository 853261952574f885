// Plain stand-in for Google Mobile Ads (legacy 19.x API), which no registry serves here: it answers as a
// network with no ad to give, so every load ends in the no-fill failure and every flow goes on as when no ad loads.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Lacks the SDK's getWidth and getHeight.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
