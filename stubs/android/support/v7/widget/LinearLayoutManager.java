/*
 * Stand-in for the support library's LinearLayoutManager: lays a RecyclerView's items out in one
 * row or column, in order or reversed, and starts smooth scrollers.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean reverse;
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverse = reverseLayout;
    }

    /** Smooth scroll to a position with a linear scroller. */
    public void a(RecyclerView view, RecyclerView.t state, int position) {
        ap scroller = new ap(view.getContext());
        scroller.d(position);
        a(scroller);
    }

    /** Starts a smooth scroller. */
    public void a(RecyclerView.s scroller) {
        if (recyclerView != null) scroller.a(recyclerView, this);
    }

    /** The direction from the first visible item to a position. */
    public PointF d(int targetPosition) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) return null;
        int direction = (targetPosition < firstVisible()) != reverse ? -1 : 1;
        return horizontal() ? new PointF(direction, 0) : new PointF(0, direction);
    }

    boolean horizontal() {
        return orientation == HORIZONTAL;
    }

    private int firstVisible() {
        boolean horizontal = horizontal();
        int start = horizontal ? recyclerView.getScrollX() : recyclerView.getScrollY();
        int end = start + (horizontal ? recyclerView.getWidth() : recyclerView.getHeight());
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            int position = reverse ? recyclerView.getChildCount() - 1 - i : i;
            View child = recyclerView.getChildAt(position);
            int childEnd = horizontal ? child.getRight() : child.getBottom();
            int childStart = horizontal ? child.getLeft() : child.getTop();
            if (childEnd > start && childStart < end) return position;
        }
        return 0;
    }

    /** Measures every item; returns the content's width and height. */
    int[] measureItems(RecyclerView view, int widthSpec, int heightSpec) {
        boolean horizontal = horizontal();
        int along = 0;
        int across = 0;
        int padX = view.getPaddingLeft() + view.getPaddingRight();
        int padY = view.getPaddingTop() + view.getPaddingBottom();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            child.measure(ViewGroup.getChildMeasureSpec(horizontal ? free : widthSpec, padX, lp.width),
                    ViewGroup.getChildMeasureSpec(horizontal ? heightSpec : free, padY, lp.height));
            along += horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            across = Math.max(across, horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        return horizontal ? new int[]{along + padX, across + padY} : new int[]{across + padX, along + padY};
    }

    /** Places the items one after another; returns their extent along the list. */
    int layoutItems(RecyclerView view) {
        boolean horizontal = horizontal();
        int pos = horizontal ? view.getPaddingLeft() : view.getPaddingTop();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(reverse ? count - 1 - i : i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (horizontal) {
                child.layout(pos, view.getPaddingTop(), pos + w, view.getPaddingTop() + h);
                pos += w;
            } else {
                child.layout(view.getPaddingLeft(), pos, view.getPaddingLeft() + w, pos + h);
                pos += h;
            }
        }
        return pos + (horizontal ? view.getPaddingRight() : view.getPaddingBottom());
    }
}
