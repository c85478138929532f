/* Stand-in for MPAndroidChart 2.x BarData: the x labels and the one data set GraphViewAct gives (values are not written). */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final List<String> mXVals;
    private final BarDataSet mDataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() { return mXVals; }
    public BarDataSet getDataSet() { return mDataSet; }
    public void setValueTextSize(float size) { }
}
