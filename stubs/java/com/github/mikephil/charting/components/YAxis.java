/* Stand-in for MPAndroidChart's YAxis (the stand-in chart draws no axis; its bars start at zero). */
package com.github.mikephil.charting.components;

public class YAxis {
    public void setEnabled(boolean enabled) { }
    public void setStartAtZero(boolean startAtZero) { }
}
