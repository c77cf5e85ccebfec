package aldevan.wwephotosuit.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every item of its adapter side by side in one row and scrolls it sideways with a finger
 * drag. All item views are created at once, so it suits short lists only.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer. The next measure rebuilds every child from the adapter.
     */
    private boolean dataChanged;
    private int contentWidth;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;
    private final Rect hitRect = new Rect();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // adapter must not be null: it is registered at once.
        adapter.registerDataSetObserver(dataObserver);
        scrollTo(0, 0);
        // Marks the data changed and asks for layout, so the children are built on the next
        // measure.
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Replaces the children with a fresh view for every adapter item when the data has changed,
     * then measures each child at its own width and at most this view's height. Unless the height
     * is fixed, the view takes the height of its tallest child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            // The InLayout variants change children without asking for another layout pass while
            // this one runs.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so no view is reused: every item gets a new view.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
        }
        // An UNSPECIFIED width lets each child take its own width, however long the row grows.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The view's width follows its parent, not the content. Content wider than the view is
        // reached by scrolling.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            // Children are packed edge to edge from x = 0 with no spacing, and contentWidth is
            // their total.
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // Keeps the scroll position in range after the content shrinks or the view is resized.
        scrollToClamped(getScrollX());
    }

    /**
     * Scrolls to x, kept between the start of the row and the point where its end meets the right
     * edge.
     */
    private void scrollToClamped(int x) {
        // Example: 900 px of content in a 300 px view scrolls 0..600. Content narrower than the
        // view gives a negative limit, and max keeps it at 0.
        scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
    }

    /**
     * Every touch is handled here rather than by the item views, so a drag that starts on an item
     * still scrolls the row.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling waits until the finger passes the touch slop, so a slight wobble
                // during a tap still counts as a click.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Only the step since the last event is added. A finger moving left scrolls
                    // the content right.
                    scrollToClamped(getScrollX() + (int) (lastX - x));
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Hit rects are in content coordinates, so the touch x is shifted by the
                    // scroll offset.
                    int contentX = (int) x + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.getHitRect(hitRect);
                        if (hitRect.contains(contentX, (int) ev.getY())) {
                            // Clicks reach the AdapterView's item click listener. The item views
                            // never see the touch, since every touch is intercepted.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
