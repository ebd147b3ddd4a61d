// Stands in for MPAndroidChart's com.github.mikephil.charting.data.BarData (MPAndroidChart is not
// served): the data sets a BarChart shows.
package com.github.mikephil.charting.data;

public class BarData {

    private final BarDataSet[] dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
