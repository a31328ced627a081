/*
 * Supplies colors and text paints for a stacked bar chart; each color array holds a gradient's
 * start and end colors.
 */
package org.fenrenex.android.chart;

import android.graphics.Paint;

public interface ChartStyle
{

    public int[] getFillColors(int barNr, int segment);

    public int[] getHighlightColors(int barNr, int segment);

    public Paint getSegmentLabelPaint(int barNr, int segment);

    public Paint getTitlePaint(int barNr);

    public int[] getBackgroundColors();

    public int[] getTrackColors();

    public Paint getTotalPaint(int barNr);
}
