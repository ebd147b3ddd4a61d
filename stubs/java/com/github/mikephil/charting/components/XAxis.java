// Stands in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (MPAndroidChart is
// not served). The stand-in BarChart always draws the labels under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
