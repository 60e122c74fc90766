/*
 * Stand-in for Google Play billing (the in-app billing helper classes): one purchase of a product.
 */
package com.prirorix.mobile.util;

/**
 * Holds only a product id, unlike the billing helper's Purchase, which is built from purchase JSON
 * and a signature.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
