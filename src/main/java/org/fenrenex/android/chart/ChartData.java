/*
 * Supplies what a stacked bar chart draws: bars split into segments, their labels and values, and
 * one maximum used for scaling.
 */
package org.fenrenex.android.chart;

public interface ChartData
{

    public int getSegmentCount(int barNr);

    public String getSegmentLabel(int barNr, int segmentNr);

    public float getSegmentValue(int barNr, int segmentNr);

    public int getBarCount();

    public String getBarLabel(int barNr);

    public float getMaxTotal();

    public String getTotalLabel(int barNr);

}
