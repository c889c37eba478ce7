// Stand-in for the Play billing library's purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final String sku;
    private final int state;
    private final String token;

    Purchase(String sku, int state, String token) {
        this.sku = sku;
        this.state = state;
        this.token = token;
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int b() {
        return state;
    }

    /** Purchase token. */
    public String c() {
        return token;
    }

    /** The products bought. */
    public ArrayList<String> e() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
