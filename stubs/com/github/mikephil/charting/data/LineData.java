// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.data.LineData: x labels and the lines.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(String[] xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public LineData(String[] xVals, LineDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
