// Stand-in for the Play billing library's product details, built from the product id.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    final String sku;
    private final long priceMicros;

    SkuDetails(String sku, long priceMicros) {
        this.sku = sku;
        this.priceMicros = priceMicros;
    }

    /** Description. */
    public String a() {
        return "Unlocks premium (" + sku + ")";
    }

    /** Price text. */
    public String c() {
        // Always dollars here; the library gives the store's local price text.
        return String.format(Locale.ENGLISH, "$%.2f", priceMicros / 1000000.0);
    }

    /** Price in micros. */
    public long d() {
        return priceMicros;
    }

    /** Title, with the app's name in brackets as the store gives it. */
    public String f() {
        return "Premium " + sku.replace('_', ' ') + " (WordCoach)";
    }
}
