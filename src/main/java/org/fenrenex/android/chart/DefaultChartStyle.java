/*
 * Provides a fixed chart style: each bar and segment index picks entries from PALETTES, the first
 * gradient for fills and the second for highlights, and segment labels take their color from the
 * highlight pair. Label and title paints are sized from getTextSize in dp times the screen
 * density, so a subclass can override it to resize them.
 */
package org.fenrenex.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class DefaultChartStyle implements ChartStyle
{

    private static final int[][] GREEN_STRONG = { { -8388864, -16744448 }, { -8388864, -10040064 } };

    private static final int[][] GREEN_SOFT = { { -3473552, -11179217 }, { -3473552, -4395416 } };

    private static final int[][] YELLOW_STRONG = { { -256, -7632128 }, { -256, -3289856 } };

    private static final int[][] YELLOW_SOFT = { { -23296, -7644672 }, { -23296, -3308288 } };

    private static final int[][] BLUE_STRONG = { { -7876865, -11898741 }, { -7876865, -9656627 } };

    private static final int[][] GRAY_STRONG = { { -10039894, -13676721 }, { -8388652, -10039894 } };

    private static final int[][] RED_STRONG = { { -1154205, -5952982 }, { -38294, -3320491 } };

    private static final int[][] RED_SOFT = { { -20807, -7643291 }, { -20807, -3306347 } };

    private static final int[][] TRANSPARENT_WHITE_TRACK = { { 0x7fffffff, 2139851145 }, { 0x7fffffff, 0x7fffffff } };

    /**
     * Indexed as [bar][segment][0 fill, 1 highlight][gradient start, end]; it holds four bars with
     * two segments each.
     */
    protected static final int[][][][] PALETTES = { { GREEN_SOFT, GREEN_STRONG },
        { YELLOW_SOFT, YELLOW_STRONG }, { GRAY_STRONG, BLUE_STRONG }, { RED_STRONG, RED_SOFT } };

    /**
     * One shared instance is returned as every bar's title paint, so the centre alignment
     * ChartView sets on it applies to all bars.
     */
    protected final Paint labelPaint;

    private final float density;

    protected final Paint rightLabelPaint;

    public DefaultChartStyle(Context context)
    {
        this.density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp, e.g. 14 at density 2 gives 28 px text.
        int fontSize = getTextSize();

        rightLabelPaint = new Paint();
        rightLabelPaint.setColor(Color.WHITE);
        rightLabelPaint.setAntiAlias(true);
        rightLabelPaint.setTextSize(fontSize * density);
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(fontSize * density);

    }

    @Override
    public int[] getFillColors(int barNr, int segment)
    {
        return PALETTES[barNr][segment][0];
    }

    @Override
    public int[] getHighlightColors(int barNr, int segment)
    {
        return PALETTES[barNr][segment][1];
    }

    @Override
    public Paint getSegmentLabelPaint(int barNr, int segment)
    {
        Paint paint = new Paint();
        paint.setColor(PALETTES[barNr][segment][1][1]);
        paint.setAntiAlias(true);
        paint.setTextSize(getTextSize() * density);
        paint.setTextAlign(Paint.Align.RIGHT);

        return paint;
    }

    @Override
    public int[] getBackgroundColors()
    {
        // Entry 0 paints the whole track under the segments, entry 1 the cap drawn over its top.
        return TRANSPARENT_WHITE_TRACK[0];
    }

    @Override
    public int[] getTrackColors()
    {
        return TRANSPARENT_WHITE_TRACK[1];
    }

    @Override
    public Paint getTitlePaint(int barNr)
    {
        return labelPaint;
    }

    @Override
    public Paint getTotalPaint(int barNr)
    {
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);
        // Totals use a fixed 14 dp bold centred paint, independent of getTextSize.
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        return paint;
    }

    protected int getTextSize()
    {
        return 14;
    }
}
