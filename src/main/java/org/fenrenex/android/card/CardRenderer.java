/*
 * Loads card artwork for one of several fixed sizes and draws single cards onto a canvas. setSize
 * picks the largest predefined size that fits the given area, or one step smaller when small cards
 * are set. It then loads that size's images, slices the face sheet into one bitmap per card and
 * notifies size listeners. draw maps a card to its bitmap and passes it to drawCardBitmap, which
 * can paint a background sheet first and narrows the card by the rotation. setSize must run before
 * any draw so the bitmaps and the scaled sizes exist.
 */
package org.fenrenex.android.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.card.Card;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;

public class CardRenderer {
    
    /**
     * Shared anti-aliased paint; draw and drawCardBitmap use the paint passed by the caller
     * instead.
     */
    public static final Paint paint = new Paint();
    
    static {
        paint.setAntiAlias(true);
    }
    
    public interface SizeListener {
        void onSizeChanged();
    }
        
    /**
     * Ordered from smallest to largest, so the last entry that fits in chooseCardSize is also the
     * largest that fits.
     */
    private final static CardSize[] defaultSizes = new CardSize[] {
        new CardSize("_43x64", 43, 64),
        new CardSize("_67x91", 67, 91),
        new CardSize("_79x123", 79, 123),
        new CardSize("_107x150", 107, 150),
        new CardSize("_132x190", 132, 190),
        new CardSize("_167x242", 167, 242),
        new CardSize("_221x320", 221, 320), 
    };
    
    private static CardSize[] sizes = defaultSizes;
        
    private Bitmap sheetBitmap;
    
    /**
     * Indexed as [suit ordinal][face ordinal], so the suit and face enums can have at most 4 and
     * 13 values.
     */
    private final Bitmap[][] cardBitmaps = new Bitmap[4][13];
    
    private Bitmap backBitmap;
    
    private Bitmap jokerBitmap;

    private Bitmap emptyBitmap;
    
    private int cardWidth;
    
    private int cardHeight;
    
    private CardSize currentSize;
    
    /**
     * These four rectangles are reused on every draw, so drawing allocates no objects.
     */
    private final Rect srcRect = new Rect();
    
    private final RectF dstRect = new RectF();

    private final Rect halfSrcRect = new Rect();
    
    private final RectF halfDstRect = new RectF();
    
    /**
     * The card size clamped to the area given to setSize; it is never larger than cardWidth and
     * cardHeight.
     */
    private int scaledWidth;
    
    private int scaledHeight;

    private int sheetWidth;
    
    private int sheetHeight;
    
    private final Broadcaster<SizeListener> listeners;
    
    private Context context;
    
    public CardRenderer(Context context) {
        this.context = context;
        this.listeners = new Broadcaster<SizeListener>(SizeListener.class);
    }

    public Registration addSizeListener(SizeListener listener) {
        return listeners.register(listener);
    }
    
    /**
     * cardWidth and cardHeight must already hold the current size, because they give the grid
     * step: suits are rows and faces are columns. For example, with 67x91 the card with suit
     * ordinal 2 and face ordinal 3 is cut at (201, 182).
     */
    public void loadBitmaps(
        Bitmap fullSource, 
        Bitmap backSource, 
        Bitmap jokerSource, 
        Bitmap emptySource,
        Bitmap sheetBitmap) 
    {
        for (Suit suit : Suit.values()) {
            int si = suit.ordinal();
            int srcY = si * cardHeight;
            for (Face face : Face.values()) {
                int fi = face.ordinal();
                int srcX = fi * cardWidth;
                final Bitmap source = Bitmap.createBitmap(fullSource, 
                    srcX, srcY, 
                    cardWidth, cardHeight);
                final Bitmap prepared = prepareCardBitmap(new Card(face, suit), source);
                cardBitmaps[si][fi] = prepared;
            }
        }
        jokerBitmap = prepareCardBitmap(Card.UNKNOWN, jokerSource);
        emptyBitmap = prepareCardBitmap(null, emptySource);
        backBitmap = prepareCardBitmap(Card.createWildcard(), backSource);
        this.sheetBitmap = sheetBitmap;
        sheetWidth = this.sheetBitmap.getWidth();
        sheetHeight = this.sheetBitmap.getHeight();
    }
    
    /**
     * A null card draws nothing. The checks run in order: wildcard uses the back, hidden uses the
     * joker, blank uses the empty image, and any other card uses its face.
     */
    public void draw(Canvas canvas, Card card, int offX, int offY, 
            Paint paint, float rotation, int alpha, int sheetAlpha) {
        if (card == null) {
            return;
        }
        Bitmap bitmap;
        if (card.isWildcard()) {
            bitmap = backBitmap;
        } else if (card.isHidden()) {
            bitmap = jokerBitmap;
        } else if (card.isBlank()) {
            bitmap = emptyBitmap;
        } else {
            bitmap = cardBitmaps[card.getSuit().ordinal()][card.getFace().ordinal()];
        }
        drawCardBitmap(canvas, offX, offY, paint, bitmap, 
            getScaledWidth(), getScaledHeight(), rotation, alpha, sheetAlpha); 
    }
    
    /**
     * Changes the alpha of the given paint, once for the sheet and again for the card, so the
     * caller's paint keeps the card alpha afterwards.
     */
    @SuppressLint("FloatMath")
    void drawCardBitmap(Canvas canvas, int offX, int offY, Paint paint, Bitmap bitmap, 
            int width, int height, float rotation, int alpha, int sheetAlpha) {
        
        int scaledSheetWidth;
        
        float delta = 0.0f;
        if (rotation != 0.0f) {
        	// Integer division comes before the sine. For width 107 and a rotation of π/6, delta
        	// is 53 × 0.5 = 26.5, and the sign follows the sine.
        	delta = (float) (width / 2 * Math.sin(rotation));
        }

        // The sheet is drawn only when sheetAlpha is above zero and the card is not clipped, that
        // is when the scaled size equals the full card size.
        if (sheetAlpha > 0 && scaledWidth == cardWidth && scaledHeight == cardHeight) {
        	paint.setAlpha(sheetAlpha);
        	if (delta == 0.0) {
        		halfSrcRect.set(0, 0, sheetWidth, sheetHeight);
        		halfDstRect.set(offX, offY, offX + sheetWidth, offY + sheetHeight);
        		canvas.drawBitmap(sheetBitmap, halfSrcRect, halfDstRect, paint);
        	} else {
        		// When rotated, the sheet is split at the card's horizontal middle. Each half is
        		// cut and moved inward by delta so the sheet narrows together with the card.
        		int halfWidth = cardWidth / 2;
        		scaledSheetWidth = sheetWidth - halfWidth;
        		int secondHalfLeft = offX + halfWidth; 
        		
        		halfSrcRect.set(0, 0, (int) (halfWidth - delta), sheetHeight);
        		halfDstRect.set(offX + delta, offY, secondHalfLeft, offY + sheetHeight);
        		canvas.drawBitmap(sheetBitmap, halfSrcRect, halfDstRect, paint);

        		halfSrcRect.set((int) (halfWidth + delta), 0, sheetWidth, sheetHeight);
        		halfDstRect.set(secondHalfLeft, offY, secondHalfLeft + scaledSheetWidth - delta, offY + sheetHeight);
        		canvas.drawBitmap(sheetBitmap, halfSrcRect, halfDstRect, paint);
        	}
        	
        }

        
        // The source is the top-left area of scaledWidth × scaledHeight. Because draw passes the
        // same scaled size as the destination, a clipped card is cropped, not shrunk.
        srcRect.set(0, 0, scaledWidth, scaledHeight);
        dstRect.set(offX, offY, offX + width, offY + height);
        // Moving both sides inward by delta narrows the card symmetrically around its centre to
        // suggest a turn. A negative delta widens it instead.
        dstRect.left += delta;
        dstRect.right -= delta;
        paint.setAlpha(alpha);
        
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }
        
    public int getScaledWidth() {
        return scaledWidth;
    }
    
    public int getScaledHeight() {
        return scaledHeight;
    }
    
    /**
     * A card pulled up by more than a fifth of this counts as played.
     */
    public int getDragThreshold() {
        return getScaledHeight();
    }
    
    public int getCardWidth() {
        return cardWidth;
    }
    
    public int getCardHeight() {
        return cardHeight;
    }

    /**
     * The size is chosen first so the clamp uses the new card size. For example, an area of 30×50
     * falls back to 43x64, so the scaled size becomes 30×50.
     */
    public void setSize(SettingsStore settings, int width, int height) {
        chooseCardSize(settings, width, height);
        scaledWidth = Math.min(width, cardWidth);
        scaledHeight = Math.min(height, cardHeight);
    }

    /**
     * Returns without effect when there is no context, so the size and bitmaps stay as they were.
     */
    private void chooseCardSize(SettingsStore store, int widthPixels, int heightPixels) {
        if (context == null) {
            return;
        }
        CardSize chosenSize = sizes[0];
        CardSize lastFitting = sizes[0];
        for (CardSize size : sizes) {
            // Width may equal the limit, but height must be strictly smaller. When no size fits,
            // the first size is used.
            if (size.getWidth() <= widthPixels && size.getHeight() < heightPixels) {
                // With small cards, chosenSize lags one fitting size behind. For an area of
                // 120×200, 43x64, 67x91, 79x123 and 107x150 fit. Normally 107x150 is chosen; with
                // small cards 79x123 is chosen.
                if (!store.isSmallCards()) {
                    lastFitting = size;
                }
                chosenSize = lastFitting;
                lastFitting = size;
            }
        }
        // Compared by reference. Images reload and listeners fire only when the chosen size
        // differs, and listeners are called after the new dimensions and bitmaps are set.
        if (chosenSize != currentSize) {
            currentSize = chosenSize;
            cardWidth = currentSize.getWidth();
            cardHeight = currentSize.getHeight();
            Bitmap faces = currentSize.loadFaces(context);
            Bitmap back = currentSize.loadBack(context);
            Bitmap joker = currentSize.loadJoker(context);
            Bitmap empty = currentSize.loadEmpty(context);
            Bitmap sheet = currentSize.loadSheet(context);
            loadBitmaps(faces, back, joker, empty, sheet);
            listeners.getProxy().onSizeChanged();
        }
    }
    
    /**
     * allows subclasses to modify bitmap
     */
    protected Bitmap prepareCardBitmap(Card card, Bitmap bitmap) {
        // The default returns the source unchanged. loadBitmaps passes null as the card for the
        // empty image, Card.UNKNOWN for the joker and a wildcard for the back.
        return bitmap;
    }
}
