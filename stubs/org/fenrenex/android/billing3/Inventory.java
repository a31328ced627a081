// Stand-in for the in-app billing service: the products the user owns, by sku.
package org.fenrenex.android.billing3;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Iterable<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    /** The purchase of the product, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
