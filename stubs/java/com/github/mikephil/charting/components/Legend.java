/* Stand-in for MPAndroidChart's Legend: GraphViewAct only asks the chart for it. */
package com.github.mikephil.charting.components;

public class Legend {
}
