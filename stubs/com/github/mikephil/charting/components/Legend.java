// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.components.Legend: how the data set labels are shown
// (the stand-in charts draw them in one place, as squares: position, form and wrapping are not applied).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER, BELOW_CHART_LEFT
    }

    public enum LegendForm {
        SQUARE
    }

    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float formToTextSpace = 5f;

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setMaxSizePercent(float percent) {
    }

    /** Custom entries are not kept by this stand-in: the legend always shows the data set labels. */
    public void resetCustom() {
    }
}
