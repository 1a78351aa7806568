// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.components.XAxis: where the x labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels are drawn level. */
    public void setLabelRotationAngle(float angle) {
    }
}
