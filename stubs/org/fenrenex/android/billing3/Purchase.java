// Stand-in for the in-app billing service: a product the user owns.
package org.fenrenex.android.billing3;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
