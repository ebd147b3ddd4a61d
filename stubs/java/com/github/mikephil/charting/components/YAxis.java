// Stands in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (MPAndroidChart is
// not served). The stand-in BarChart reads only the minimum, where its bars start; it draws no
// grid lines or value labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis {

    private boolean drawGridLines = true;
    private float axisMinimum;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
