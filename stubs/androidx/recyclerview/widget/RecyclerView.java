// Stand-in for androidx.recyclerview.widget.RecyclerView: a ScrollView that creates and binds one view per
// adapter item (no recycling), in rows as its layout manager says.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Lays out every item at once whenever the adapter or layout manager is set. The stub Adapter has
 * no notify methods, so data changes appear only after setAdapter is called again.
 */
public class RecyclerView extends ScrollView {

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        // items per row (vertical) or all items in one row (horizontal)
        abstract int spanCount();

        abstract boolean horizontal();
    }

    private final LinearLayout rows;
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        rows.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        boolean horizontal = layoutManager.horizontal();
        int span = horizontal ? Integer.MAX_VALUE : layoutManager.spanCount();
        LinearLayout row = null;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (row == null || row.getChildCount() >= span) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only the item's height is kept; its width becomes match-parent, wrap-content or an
            // equal weighted share, where the library honours the item's own width.
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams cell = horizontal || span == 1
                    ? new LinearLayout.LayoutParams(horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, height)
                    : new LinearLayout.LayoutParams(0, height, 1f);
            row.addView(holder.itemView, cell);
        }
        // keep the last grid row's cells the same width as the others
        if (row != null && !horizontal && span > 1) {
            while (row.getChildCount() < span) {
                row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }
    }
}
