// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.charts.PieChart: keeps its PieData and draws
// the slices plainly (hole, centre text, percent values, legend); a tap on a slice selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Unlike MPAndroidChart, which places the legend by Legend.setPosition, this stub always keeps the
 * right 30 % of the width for the legend when it is enabled, and centres the pie in the rest, both
 * for taps and for drawing.
 */
public class PieChart extends Chart<PieData> {

    private boolean holeTransparent;
    private float holeRadiusPercent = 50f;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean usePercentValues;
    private String centerText = "";
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColorTransparent(boolean enable) {
        holeTransparent = enable;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Turning by finger is not offered by the stand-in. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextTypeface(Typeface tf) {
        centerTextTypeface = tf;
    }

    /** True when the value at this x index of this data set is the selected one. */
    public boolean needsHighlight(int xIndex, int dataSetIndex) {
        return highlighted != null && highlighted.getXIndex() == xIndex && highlighted.getDataSetIndex() == dataSetIndex;
    }

    private RectF circle() {
        float legendWidth = legend.isEnabled() ? getWidth() * 0.3f : 0;
        float w = getWidth() - legendWidth;
        float radius = Math.max(1f, Math.min(w, getHeight()) / 2f - 20 * density);
        return new RectF(w / 2f - radius, getHeight() / 2f - radius, w / 2f + radius, getHeight() / 2f + radius);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = data.getDataSet();
        RectF c = circle();
        double dx = x - c.centerX();
        double dy = y - c.centerY();
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (set == null || dist > c.width() / 2f || (drawHole && dist < c.width() / 2f * holeRadiusPercent / 100f)) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360 + 360) % 360;
        float sum = set.getYValueSum();
        float start = 0;
        for (Entry e : set.getYVals()) {
            float sweep = sum == 0 ? 0 : e.getVal() / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(e.getXIndex(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        if (set == null) {
            return;
        }
        RectF c = circle();
        float sum = set.getYValueSum();
        List<Entry> entries = set.getYVals();
        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = sum == 0 ? 0 : e.getVal() / sum * 360f;
            RectF r = new RectF(c);
            if (needsHighlight(e.getXIndex(), 0)) {
                float shift = set.getSelectionShift();
                r.inset(-shift, -shift);
            }
            paint.setColor(set.getColor(i));
            canvas.drawArc(r, start + set.getSliceSpace() / 2f, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues && sum != 0 ? e.getVal() / sum * 100f : e.getVal();
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(value, e, 0, viewPortHandler)
                        : String.format(java.util.Locale.US, usePercentValues ? "%.1f %%" : "%.1f", value);
                double mid = Math.toRadians(start + sweep / 2f);
                float rr = c.width() / 2f * (drawHole ? (1 + holeRadiusPercent / 100f) / 2f : 0.6f);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density / 1.5f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, c.centerX() + (float) Math.cos(mid) * rr, c.centerY() + (float) Math.sin(mid) * rr, paint);
            }
            start += sweep;
        }
        if (drawHole && !holeTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(c.centerX(), c.centerY(), c.width() / 2f * holeRadiusPercent / 100f, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(centerTextSize * density);
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, c.centerX(), c.centerY() + centerTextSize * density / 3f, paint);
            paint.setTypeface(null);
        }
        if (legend.isEnabled()) {
            float x = c.right + 20 * density;
            float y = c.centerY() - entries.size() * 10 * density;
            for (int i = 0; i < entries.size(); i++) {
                int xIndex = entries.get(i).getXIndex();
                String label = xIndex < data.getXValCount() ? data.getXVals().get(xIndex) : "";
                drawLegendEntry(canvas, x, y, set.getColor(i), label);
                y += (legend.getFormSize() + 12) * density;
            }
        }
    }
}
