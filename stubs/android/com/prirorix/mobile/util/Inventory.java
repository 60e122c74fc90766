/*
 * Stand-in for Google Play billing (the in-app billing helper classes): the purchases the user
 * owns, by product id.
 */
package com.prirorix.mobile.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> compras = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase compra) {
        compras.put(compra.getSku(), compra);
    }

    /** The purchase of sku, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return compras.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return compras.containsKey(sku);
    }
}
