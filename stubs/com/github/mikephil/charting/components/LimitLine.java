// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.components.LimitLine: a line at one value (its label is not drawn).
package com.github.mikephil.charting.components;

public class LimitLine {

    private final float limit;

    public LimitLine(float limit, String label) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }
}
