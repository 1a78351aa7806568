/*
 * Marker shown on a tapped chart point, displaying the label that belongs to that point's x index.
 */
package com.pelvolix.mpchart.line;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.pelvolix.mobo2.R;

public class IMarkerView extends MarkerView {

    private TextView dataContent;
    private TextView dateContent;
    /**
     * Labels indexed by x position, so there must be one for every chart entry.
     */
    private String[] date;

    public IMarkerView(Context context, int layoutResource, String[] data) {
        super(context, layoutResource);
        dateContent = (TextView) findViewById(R.id.date_chartmarkerview);
        date = data;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // An x index past the end of the array throws ArrayIndexOutOfBoundsException.
        dateContent.setText(date[entry.getXIndex()]);
    }

    @Override
    public int getXOffset(float xpos) {
        // Zero offsets draw the marker's top-left corner at the touched point.
        return 0;
    }

    @Override
    public int getYOffset(float ypos) {
        return 0;
    }
}
