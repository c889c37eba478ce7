// Stand-in for the mobile ads full screen callback: d() is called when the ad shows, a() when it
// is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void d() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void a() {
    }
}
