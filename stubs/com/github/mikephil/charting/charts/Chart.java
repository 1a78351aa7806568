// Stand-in for MPAndroidChart 2.1.6 com.github.mikephil.charting.charts.Chart: keeps the data it is given,
// the description, legend, marker and selection listener; subclasses draw the data plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    protected String description = "Description";
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    protected boolean highlightPerTap = true;
    protected OnChartValueSelectedListener selectionListener;
    protected final Legend legend = new Legend();
    protected MarkerView markerView;
    protected Highlight highlighted;
    protected float extraLeft, extraRight, extraBottom;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Recomputes what depends on the data; this stand-in computes it while drawing. */
    public void notifyDataSetChanged() {
    }

    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset * density;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset * density;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset * density;
    }

    /**
     * Ignored here; in the library this turns on logging of chart events to logcat.
     */
    public void setLogEnabled(boolean enabled) {
    }

    /** The stand-in does not animate: the whole chart is shown at once. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    // selects the value (null clears) and tells the listener
    protected void select(Highlight h) {
        highlighted = h;
        Entry e = h == null ? null : data.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
        if (e == null) {
            highlighted = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            if (markerView != null) {
                markerView.refreshContent(e, h);
            }
            if (selectionListener != null) {
                selectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    /** The value under a tap at (x, y), or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    private float downX, downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 * density && Math.abs(event.getY() - downY) < 10 * density) {
                    if (highlightPerTap) {
                        select(getHighlightByTouchPoint(event.getX(), event.getY()));
                    }
                    performClick();
                } else {
                    endDrag();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected void onDrag(float dx) {
    }

    protected void endDrag() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        if (description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 10 * density - extraRight, getHeight() - 10 * density, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    protected abstract void drawData(Canvas canvas);

    /** Draws one legend row (colour square and label per entry) starting at (x, y). */
    protected void drawLegendEntry(Canvas canvas, float x, float y, int color, String label) {
        float form = legend.getFormSize() * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, y - form, x + form, y, paint);
        paint.setColor(legend.getTextColor());
        paint.setTextSize(legend.getTextSize() * density);
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label == null ? "" : label, x + form + legend.getFormToTextSpace() * density, y, paint);
    }
}
