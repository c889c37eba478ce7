/*
 * Serializable record pairing a numeric product id with its SkuDetails and a purchase time;
 * PurchaseAdapter reads the details to fill each row.
 */
package com.brinorex.wordcoach.purchase;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

public class ProductItem implements Serializable {
    private int productId;
    private long purchaseTime;
    private SkuDetails details;

    public ProductItem(int productId, SkuDetails details, long purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.details = details;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public SkuDetails getDetails() {
        return details;
    }

    /**
     * Equality and hashCode use productId alone, so items differing only in details or time are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        ProductItem pi = (ProductItem) obj;
        return (productId == pi.productId);
    }

    @Override
    public int hashCode() {
        return productId;
    }
}
