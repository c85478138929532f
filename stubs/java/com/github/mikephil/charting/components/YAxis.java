/* Stand-in for MPAndroidChart's YAxis: shown or not, and whether it starts at zero. */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean mEnabled = true, mStartAtZero = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }
}
