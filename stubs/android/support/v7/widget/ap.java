/*
 * Stand-in for the support library's LinearSmoothScroller (minified to ap): scrolls the list so
 * that its target item shows, snapped as c() says: -1 to the start edge, 1 to the end edge,
 * 0 to the nearest edge (no scroll when it is already in view).
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public class ap extends RecyclerView.s {
    private LinearLayoutManager manager;

    public ap(Context context) {
    }

    /** The direction towards the target, asked of the layout manager. */
    @Override
    public PointF c(int targetPosition) {
        return manager == null ? null : manager.d(targetPosition);
    }

    /** The snap preference. */
    protected int c() {
        return 0;
    }

    @Override
    void a(RecyclerView view, LinearLayoutManager layoutManager) {
        manager = layoutManager;
        if (target < 0 || target >= view.getChildCount()) return;
        PointF direction = c(target);
        if (direction == null) return;
        View child = view.getChildAt(target);
        boolean horizontal = direction.x != 0;
        int start = horizontal ? child.getLeft() : child.getTop();
        int end = horizontal ? child.getRight() : child.getBottom();
        int viewStart = horizontal ? view.getScrollX() : view.getScrollY();
        int viewEnd = viewStart + (horizontal ? view.getWidth() : view.getHeight());
        int snap = c();
        int delta;
        if (snap < 0)
            delta = start - viewStart;
        else if (snap > 0)
            delta = end - viewEnd;
        else
            delta = start < viewStart ? start - viewStart : (end > viewEnd ? end - viewEnd : 0);
        view.scrollWithin(horizontal ? delta : 0, horizontal ? 0 : delta);
    }
}
