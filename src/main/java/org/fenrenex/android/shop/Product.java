/*
 * Immutable holder for one in-app product: its id, title, description, icon and an ownership flag
 * fixed at construction. ShopDialog keys its rows by the id.
 */
package org.fenrenex.android.shop;

import android.graphics.drawable.Drawable;

/**
 * In app product.
 */
public class Product {
    private final String productId;

    private final String title;

    private final String description;

    private final Drawable icon;

    /**
     * Final, so a change in ownership needs a new Product.
     */
    private final boolean owned;

    public Product(String productId, String title, String description, Drawable icon, boolean owned) {
        super();
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.owned = owned;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isOwned() {
        return owned;
    }

    @Override
    public String toString() {
        // Leaves out the icon and the owned flag.
        return "Product[id=" + productId + ",title=" + title + ",description=" + description + "]";
    }
}
