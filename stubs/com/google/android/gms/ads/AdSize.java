// Stand-in for the mobile ads banner size; m is the standard banner.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize m = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
