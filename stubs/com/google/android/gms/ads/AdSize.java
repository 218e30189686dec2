// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): banner sizes in dp (a() height, c() width).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize j = new AdSize(728, 90);
    public static final AdSize i = new AdSize(468, 60);
    public static final AdSize h = new AdSize(320, 100);
    public static final AdSize g = new AdSize(320, 50);
    public static final AdSize k = new AdSize(300, 250);
    public static final AdSize l = new AdSize(160, 600);
    /** Full width (-1) and automatic height (-2). */
    public static final AdSize m = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return height;
    }

    public int c() {
        return width;
    }
}
