// Stand-in for the mobile ads banner listener; o() is the loaded callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void o() {
    }
}
