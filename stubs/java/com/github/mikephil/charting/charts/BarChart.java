// Stands in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (MPAndroidChart is
// not served). Not its renderer: a plain view that keeps its data and draws one bar per entry of
// the first data set, with the x axis's labels under them, or its no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "No chart data available.";
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * No animation: the bars are drawn at once.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Only this first data set is drawn. MPAndroidChart's BarChart draws every data set in its
        // data, along with grid lines, axis value labels, a legend and a description, none of
        // which this view reads.
        BarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        float maxY = axisLeft.getAxisMinimum();
        for (int i = 0; i < count; i++) {
            maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
        }
        // The bars stand on a baseline one and a half text lines above the bottom; the tallest
        // reaches the top.
        float base = getHeight() - paint.getTextSize() * 1.5f;
        float min = axisLeft.getAxisMinimum();
        float slot = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float center = slot * i + slot / 2;
            if (entry.getY() > min) {
                paint.setColor(set.getColor());
                canvas.drawRect(center - slot * 0.35f, base - base * (entry.getY() - min) / (maxY - min),
                        center + slot * 0.35f, base, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), center,
                    getHeight() - paint.descent(), paint);
        }
    }
}
