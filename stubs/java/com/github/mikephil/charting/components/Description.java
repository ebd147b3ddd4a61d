// Stands in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served). The stand-in BarChart draws no description.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
