/* Stand-in for MPAndroidChart's XAxis: where the x labels go (the stand-in chart draws no labels). */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition pos) { }
}
