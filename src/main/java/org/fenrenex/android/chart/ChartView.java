/*
 * Draws a stacked bar chart from a ChartData source and a ChartStyle, both set by the caller
 * before drawing. onDraw gives each bar an equal slot and draws a rounded track with one filled
 * section per segment, stacked in order and scaled against the data's maximum total. Each
 * segment's end gets a rounded highlight cap; in the upright layout, segment and total labels sit
 * beside the bar and its title below it. The view positions no children and paints itself.
 */
package org.fenrenex.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.LinearLayout;

public class ChartView extends LinearLayout {
    private ChartData data;
    /**
     * When false, zero-valued segments after the first get no fill or cap in the upright layout,
     * though their labels are still drawn.
     */
    private boolean showZeroLabels;
    private ChartStyle style;
    private boolean vertical;

    public ChartView(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; clearing this flag lets the chart paint itself.
        setWillNotDraw(false);
    }

    private Paint createBarPaint(int barNr, int segment, boolean fill, float x0, float y0, float x1, float y1) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int[] colors = fill ? this.style.getFillColors(barNr, segment) : this.style.getHighlightColors(barNr, segment);
        paint.setShader(new LinearGradient(x0, y0, x1, y1, colors[0], colors[1], Shader.TileMode.CLAMP));
        return paint;
    }

    private Paint createTrackPaint(boolean background, float x0, float y0, float x1, float y1) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int[] colors = background ? this.style.getBackgroundColors() : this.style.getTrackColors();
        paint.setShader(new LinearGradient(x0, y0, x1, y1, colors[0], colors[1], Shader.TileMode.CLAMP));
        return paint;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setData(ChartData chartData) {
        this.data = chartData;
    }

    public void setStyle(ChartStyle chartStyle) {
        this.style = chartStyle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        ChartData chartData = this.data;
        // A chart without bars draws nothing: both layouts below divide by the bar count.
        if (chartData == null || this.style == null || chartData.getBarCount() == 0) {
            return;
        }
        int barCount = chartData.getBarCount();
        if (this.vertical) {
            int height = getHeight();
            // Bars lying across the view: bar i is centred at (i+1)/(barCount+1) of the height,
            // e.g. 3 bars in 400 px give centres 100, 200, 300 and a 133 px slot each.
            int barSpace = height / barCount;
            for (int bar = 0; bar < barCount; bar++) {
                drawVerticalBar(canvas, bar, ((bar + 1) * height) / (barCount + 1), barSpace);
            }
            return;
        }
        // Upright bars: each gets an equal column centred a third of the way in, e.g. 600 px and 3
        // bars give 200 px columns with centres 66, 266, 466.
        int width = getWidth() / barCount;
        for (int bar = 0; bar < barCount; bar++) {
            drawHorizontalBar(canvas, bar, (width * bar) + (width / 3), width);
        }
    }

    private void drawVerticalBar(Canvas canvas, int barNr, int center, int space) {
        // The bar is two thirds of its slot thick with a radius a quarter of that, e.g. a 133 px
        // slot gives 88 px and a 22 px radius.
        int thickness = (space * 2) / 3;
        int halfThickness = thickness / 2;
        int top = center - halfThickness;
        int bottom = top + thickness;
        int segmentCount = this.data.getSegmentCount(barNr);
        int width = getWidth() - 10;
        int radius = thickness / 4;
        float radiusX = radius;
        float radiusY = halfThickness;
        canvas.drawRoundRect(new RectF(10, top, width, bottom), radiusX, radiusY, createBarPaint(barNr, segmentCount, true, 0.0f, top, 0.0f, bottom));
        float capWidth = radius * 2;
        // The cap width is excluded from the run so that a total equal to the maximum ends exactly
        // at the track's far edge once its radius is added.
        int length = (width - 10) - ((int) capWidth);
        float maxTotal = this.data.getMaxTotal();
        int start = radius + 10;
        float previous = start;
        float total = 0.0f;
        int segment = 0;
        while (segment < segmentCount) {
            float segmentValue = this.data.getSegmentValue(barNr, segment);
            total += segmentValue;
            // Ends follow the running total, so each segment starts where the last ended; e.g.
            // length 300, maximum 10 and values 2 then 3 give ends at start+60 and start+150.
            int end = start + ((int) ((length * total) / maxTotal));
            float endX = end;
            canvas.drawRoundRect(new RectF(previous - radius, top, end + radius, bottom), radiusX, radiusY, createBarPaint(barNr, segment, true, 0.0f, top, 0.0f, bottom));
            canvas.drawRoundRect(new RectF(endX - radius, top, endX + radius, bottom), radiusX, radiusY, createBarPaint(barNr, segment, false, 0.0f, top, 0.0f, bottom));
            segment++;
            previous = endX;
        }
        canvas.drawRoundRect(new RectF(width - ((int) capWidth), top, width, bottom), radiusX, radiusY, createBarPaint(barNr, segmentCount, false, 0.0f, top, 0.0f, bottom));
    }

    private void drawHorizontalBar(Canvas canvas, int barNr, int center, int space) {
        int thickness = (space * 55) / 100;
        int halfThickness = thickness / 2;
        int left = center - halfThickness;
        int right = left + thickness;
        int segmentCount = this.data.getSegmentCount(barNr);
        int height = getHeight();
        Paint titlePaint = this.style.getTitlePaint(barNr);
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // The track stops above one line of title text (ascent is negative), and its top starts an
        // eighth of that height down.
        int bottom = ((height + ((int) fontMetrics.ascent)) - ((int) fontMetrics.descent)) - 2;
        int top = bottom / 8;
        int radius = thickness / 4;
        float radiusX = halfThickness;
        float radiusY = radius;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radiusX, radiusY, createTrackPaint(true, left, top, right, top));
        float capHeight = radius * 2;
        int length = (bottom - top) - ((int) capHeight);
        float maxTotal = this.data.getMaxTotal();
        // Segments grow upward from base, so ends are subtracted; a full total ends one radius
        // below top, where the top cap begins.
        int base = bottom - radius;
        int previous = base;
        float total = 0.0f;
        int segment = 0;
        while (segment < segmentCount) {
            float segmentValue = this.data.getSegmentValue(barNr, segment);
            total += segmentValue;
            int end = base - ((int) ((length * total) / maxTotal));
            Paint fillPaint = createBarPaint(barNr, segment, true, left, top, right, top);
            RectF fillRect = new RectF(left, end - radius, right, previous + radius);
            if (segment == 0 || segmentValue != 0.0f || this.showZeroLabels) {
                canvas.drawRoundRect(fillRect, radiusX, radiusY, fillPaint);
            }
            Paint highlightPaint = createBarPaint(barNr, segment, false, left, top, right, top);
            RectF highlightRect = new RectF(left, end - radius, right, end + radius);
            if (segment == 0 || segmentValue != 0.0f || this.showZeroLabels) {
                canvas.drawRoundRect(highlightRect, radiusX, radiusY, highlightPaint);
            }
            String segmentLabel = this.data.getSegmentLabel(barNr, segment);
            drawLabel(canvas, segmentLabel, center, space, thickness, end, previous, this.style.getSegmentLabelPaint(barNr, segment));
            // The total label uses the last segment's span for its vertical position.
            if (segment == segmentCount - 1) {
                drawLabel(canvas, this.data.getTotalLabel(barNr), center, space, thickness, end, previous, this.style.getTotalPaint(barNr));
            }
            segment++;
            previous = end;
        }
        canvas.drawRoundRect(new RectF(left, top, right, top + ((int) capHeight)), radiusX, radiusY, createTrackPaint(false, left, top, right, top));
        String barLabel = this.data.getBarLabel(barNr);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(barLabel, center, (height - fontMetrics.descent) - 2.0f, titlePaint);
    }

    /**
     * The baseline is the midpoint of y1 and y2 plus the descent, floored at ascent + 2.
     * Left-aligned text moves back half a slot, centred text stays on x, and right-aligned text
     * starts 4 dp past the bar's right edge because x is pushed past it by the text's own width. A
     * null label draws nothing; other alignments throw.
     */
    public void drawLabel(Canvas canvas, String label, int x, int space, int thickness, int y1, int y2, Paint paint) {
        if (label == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float y = Math.max(((y2 + y1) / 2) + fontMetrics.descent, fontMetrics.ascent + 2.0f);
        float labelWidth = paint.measureText(label);
        switch (paint.getTextAlign()) {
            case LEFT:
                x -= space / 2;
                break;
            case CENTER:
                break;
            case RIGHT:
                x = (int) (x + (thickness / 2) + labelWidth + (density * 4.0f));
                break;
            default:
                throw new RuntimeException(String.valueOf(paint.getTextAlign()));
        }
        canvas.drawText(label, x, y, paint);
    }
}
