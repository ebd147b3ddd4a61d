// Stands in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is
// not served). The stand-in BarChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
