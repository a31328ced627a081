package org.fenrenex.android.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.fenrenex.android.util.ResourceHelper;

/**
 * One of the fixed card sizes. Its bitmaps are the drawables named by a prefix and the size
 * suffix, for example g4a_cards_67x91: the faces sheet (13 faces across, 4 suits down, each cell
 * width x height), the back, the joker, the empty card and the sheet drawn under a lit card. They
 * are decoded unscaled, because CardRenderer cuts the faces at exact pixel cells.
 */
public class CardSize {

    private final String suffix;

    private final int width;

    private final int height;

    /**
     * Width and height are one face cell, in unscaled bitmap pixels.
     */
    public CardSize(String suffix, int width, int height) {
        this.suffix = suffix;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap loadFaces(Context context) {
        return load(context, "g4a_cards");
    }

    public Bitmap loadBack(Context context) {
        return load(context, "g4a_back");
    }

    public Bitmap loadJoker(Context context) {
        return load(context, "g4a_joker");
    }

    public Bitmap loadEmpty(Context context) {
        return load(context, "g4a_empty");
    }

    public Bitmap loadSheet(Context context) {
        return load(context, "g4a_sheet");
    }

    private Bitmap load(Context context, String prefix) {
        // The resource name is prefix plus suffix: for example g4a_back with _67x91 gives
        // g4a_back_67x91.
        final int id = new ResourceHelper(context).getResourceId("drawable", prefix + suffix);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this the bitmap is scaled for screen density, and the face cells no longer fall
        // on width x height pixel boundaries.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }
}
