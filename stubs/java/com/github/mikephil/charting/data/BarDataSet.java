/* Stand-in for MPAndroidChart's BarDataSet: the entries, their label and bar colours. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    /**
     * This stub's default bar colour differs from the library's default, rgb(140, 234, 255).
     */
    private int[] mColors = { 0xFF4080C0 };

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<BarEntry> getEntries() { return mEntries; }
    public String getLabel() { return mLabel; }
    public int[] getColors() { return mColors; }
    public void setColors(int[] colors) { mColors = colors; }
}
