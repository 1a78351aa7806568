// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.charts.LineChart: keeps its LineData and axes
// and draws the lines plainly (grid, axis labels through the formatters, values, legend, selection, x zoom and drag).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis leftAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis rightAxis = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private int maxVisibleValueCount = 100;
    private boolean dragEnabled = true;
    private float zoomX = 1f;
    private float firstX;
    private float dragStartFirstX;
    private boolean dragging;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftAxis : rightAxis;
    }

    public YAxis getAxisRight() {
        return rightAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    // pinch, double-tap and fling gestures are not offered by the stand-in
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Ignored here; in the library a drag across the chart keeps moving the selected value along
     * under the finger.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in the library the y axis range is refitted to the values in view while
     * zooming or dragging.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /**
     * Only redraws: the duration and easing are ignored, whereas the library animates the lines
     * drawing in along x.
     */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Multiplies the x zoom by scaleX (at least 1: the whole range); y is not zoomed. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY is ignored, and so are x and y, the point the library zooms about; firstX is kept
        // and only clamped back into range.
        zoomX = Math.max(1f, zoomX * scaleX);
        firstX = clampFirst(firstX);
        invalidate();
    }

    /** How many x indices are shown at once. */
    public float getVisibleXRange() {
        int count = data == null ? 0 : data.getXValCount();
        return Math.max(1f, (count - 1) / zoomX);
    }

    private float clampFirst(float first) {
        int count = data == null ? 0 : data.getXValCount();
        return Math.max(0f, Math.min(first, count - 1 - getVisibleXRange()));
    }

    @Override
    protected void onDrag(float dx) {
        if (!dragEnabled || zoomX <= 1f) {
            return;
        }
        if (!dragging) {
            dragging = true;
            dragStartFirstX = firstX;
        }
        RectF c = content();
        firstX = clampFirst(dragStartFirstX - dx / c.width() * getVisibleXRange());
        invalidate();
    }

    @Override
    protected void endDrag() {
        dragging = false;
    }

    private RectF content() {
        float pad = 10 * density;
        float label = 40 * density;
        float left = pad + extraLeft + (leftAxis.isEnabled() ? label : 0);
        float right = getWidth() - pad - extraRight - (rightAxis.isEnabled() ? label : 0);
        float bottom = getHeight() - pad - extraBottom - 20 * density - (legend.isEnabled() ? 20 * density : 0);
        RectF r = new RectF(left, pad + 10 * density, Math.max(left + 1, right), Math.max(pad + 11 * density, bottom));
        viewPortHandler.getContentRect().set(r);
        return r;
    }

    // [min, max] of the values drawn against this axis, with its spacing applied
    private float[] range(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0, min);
            max = Math.max(0, max);
        }
        float span = max - min;
        if (span == 0) {
            span = Math.abs(max) > 0 ? Math.abs(max) : 1;
        }
        return new float[]{min - span * axis.getSpaceBottom() / 100f, max + span * axis.getSpaceTop() / 100f};
    }

    private float xPos(RectF c, float xIndex) {
        return c.left + (xIndex - firstX) / getVisibleXRange() * c.width();
    }

    private static float yPos(RectF c, float[] range, float val) {
        return c.bottom - (val - range[0]) / (range[1] - range[0]) * c.height();
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF c = content();
        if (data.getXValCount() == 0) {
            return null;
        }
        int xIndex = Math.round(firstX + (x - c.left) / c.width() * getVisibleXRange());
        xIndex = Math.max(0, Math.min(xIndex, data.getXValCount() - 1));
        int best = -1;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null || !set.isHighlightEnabled()) {
                continue;
            }
            float dist = Math.abs(yPos(c, range(getAxis(set.getAxisDependency())), e.getVal()) - y);
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = content();
        float[] leftRange = range(leftAxis);
        float[] rightRange = range(rightAxis);
        paint.setTypeface(null);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(c, paint);
        }
        drawYAxis(canvas, c, leftAxis, leftRange, c.left, Paint.Align.RIGHT);
        drawYAxis(canvas, c, rightAxis, rightRange, c.right, Paint.Align.LEFT);
        drawXAxis(canvas, c);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(c, paint);
        }

        int visibleValues = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() >= firstX && e.getXIndex() <= firstX + getVisibleXRange()) {
                    visibleValues++;
                }
            }
        }
        int saved = canvas.save();
        canvas.clipRect(c.left - 5 * density, c.top - 20 * density, c.right + 5 * density, c.bottom + 5 * density);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float px = xPos(c, e.getXIndex());
                float py = yPos(c, range, e.getVal());
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            for (Entry e : set.getYVals()) {
                float px = xPos(c, e.getXIndex());
                float py = yPos(c, range, e.getVal());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, set.getCircleSize() * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, set.getCircleSize() * density / 2f, paint);
                }
                if (set.isDrawValuesEnabled() && visibleValues < maxVisibleValueCount) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getVal(), e, i, viewPortHandler)
                            : String.valueOf(e.getVal());
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * density);
                    paint.setTypeface(data.getValueTypeface());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, px, py - 5 * density, paint);
                }
            }
        }
        canvas.restoreToCount(saved);

        if (highlighted != null) {
            LineDataSet set = data.getDataSetByIndex(highlighted.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXIndex(highlighted.getXIndex());
            if (e != null) {
                float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
                float px = xPos(c, e.getXIndex());
                float py = yPos(c, range, e.getVal());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(set.getHighlightLineWidth() * density);
                if (set.isVerticalHighlightIndicatorEnabled()) {
                    canvas.drawLine(px, c.top, px, c.bottom, paint);
                }
                if (set.isHorizontalHighlightIndicatorEnabled()) {
                    canvas.drawLine(c.left, py, c.right, py, paint);
                }
                if (markerView != null) {
                    markerView.draw(canvas, px, py);
                }
            }
        }

        if (legend.isEnabled()) {
            float x = c.left;
            float y = getHeight() - 10 * density - extraBottom;
            for (LineDataSet set : data.getDataSets()) {
                drawLegendEntry(canvas, x, y, set.getColor(), set.getLabel());
                x += paint.measureText(set.getLabel() == null ? "" : set.getLabel())
                        + (legend.getFormSize() + legend.getFormToTextSpace() + legend.getXEntrySpace()) * density;
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF c, YAxis axis, float[] range, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float val = range[0] + (range[1] - range[0]) * i / (n - 1);
            float y = yPos(c, range, val);
            // Grid lines come only from the left axis here; the library also draws the right axis
            // grid when its grid lines are enabled.
            if (axis.isDrawGridLinesEnabled() && axis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(axis.getGridLineWidth() * density);
                float[] dash = axis.getGridDash();
                paint.setPathEffect(dash != null && dash[1] > 0 ? new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]) : null);
                canvas.drawLine(c.left, y, c.right, y, paint);
                paint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(axis.getTextSize() * density);
                paint.setTypeface(axis.getTypeface());
                paint.setTextAlign(align);
                float gap = (align == Paint.Align.RIGHT ? -4 : 4) * density;
                canvas.drawText(axis.getFormattedLabel(val), x + gap, y + 3 * density, paint);
            }
        }
        for (com.github.mikephil.charting.components.LimitLine line : axis.getLimitLines()) {
            float y = yPos(c, range, line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            // Every limit line is drawn as a plain red line at whatever stroke width the paint
            // holds; the library uses the line's own colour, width, dash and label.
            paint.setColor(Color.RED);
            canvas.drawLine(c.left, y, c.right, y, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(x, c.top, x, c.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float lineY = top ? c.top : c.bottom;
        int count = data.getXValCount();
        int step = Math.max(1, (int) Math.ceil(getVisibleXRange() / 5f));
        for (int i = (int) Math.ceil(firstX); i < count && i <= firstX + getVisibleXRange(); i += step) {
            float x = xPos(c, i);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getGridColor());
                paint.setStrokeWidth(xAxis.getGridLineWidth() * density);
                canvas.drawLine(x, c.top, x, c.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(xAxis.getTextSize() * density);
                paint.setTypeface(xAxis.getTypeface());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(data.getXVals().get(i), x, top ? c.top - 4 * density : c.bottom + 14 * density, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            canvas.drawLine(c.left, lineY, c.right, lineY, paint);
        }
    }
}
