// Stand-in for androidx.viewpager.widget.ViewPager: a FrameLayout that shows only the current page (no swiping).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every page made so far, since nothing destroys pages. Listeners get only onPageSelected,
 * never the scroll callbacks the library also sends.
 */
public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private OnPageChangeListener listener;
    // page objects made so far, by position
    private final Map<Integer, Object> pages = new HashMap<>();

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages.clear();
        currentItem = 0;
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    // makes the current page and its neighbours, then shows only the current one
    private void populate() {
        if (adapter != null) {
            boolean made = false;
            for (int i = currentItem - 1; i <= currentItem + 1; i++) {
                if (i >= 0 && i < adapter.getCount() && !pages.containsKey(i)) {
                    pages.put(i, adapter.instantiateItem(this, i));
                    made = true;
                }
            }
            if (made) {
                // The library also calls startUpdate before instantiating pages; this stub's
                // adapter has no such method.
                adapter.finishUpdate(this);
            }
        }
        updateVisibility();
    }

    private void updateVisibility() {
        Object current = pages.get(currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show = current != null && adapter.isViewFromObject(child, current);
            child.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            updateVisibility();
        }
    }
}
