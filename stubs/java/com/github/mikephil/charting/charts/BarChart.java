/*
 * Stand-in for the MPAndroidChart 2.x BarChart (a chart renderer no registry serves here), written from
 * GraphViewAct's calls: it keeps the data it is given and draws one plain bar per entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Paint mPaint = new Paint();
    private BarData mData;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setMaxVisibleValueCount(int count) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setDrawHighlightArrow(boolean enabled) { }
    /**
     * Kept only as the view's content description; MPAndroidChart draws the description text on
     * the chart.
     */
    public void setDescription(String desc) { setContentDescription(desc); }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public BarData getData() { return mData; }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    /**
     * Redraws at once and ignores the duration, while MPAndroidChart animates the bars along the y
     * axis over durationMillis.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSet().getEntries().isEmpty()) return;
        java.util.List<BarEntry> entries = mData.getDataSet().getEntries();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getVal());
        if (max <= 0) return;
        float w = (float) getWidth() / entries.size();
        int[] colors = mData.getDataSet().getColors();
        for (BarEntry e : entries) {
            mPaint.setColor(colors[e.getXIndex() % colors.length]);
            float top = getHeight() * (1 - e.getVal() / max);
            canvas.drawRect(e.getXIndex() * w + w / 8, top, (e.getXIndex() + 1) * w - w / 8, getHeight(), mPaint);
        }
    }
}
