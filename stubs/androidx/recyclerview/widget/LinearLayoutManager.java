// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: one item per row, or all in one row when horizontal.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    private boolean horizontal;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        horizontal = orientation == HORIZONTAL;
    }

    @Override
    int spanCount() {
        return 1;
    }

    @Override
    boolean horizontal() {
        return horizontal;
    }
}
