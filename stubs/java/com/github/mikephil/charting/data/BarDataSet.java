// Stands in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (MPAndroidChart is
// not served): the entries, label and colour of one row of bars.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The stand-in BarChart draws no values over the bars either way.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
