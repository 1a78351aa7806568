// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.data.PieDataSet: the slices' entries and style.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(degrees, 45f));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        // Stored as given, where the library converts the shift from dp to pixels.
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /** Sum of all values. */
    public float getYValueSum() {
        float sum = 0;
        for (Entry e : getYVals()) {
            sum += e.getVal();
        }
        return sum;
    }
}
