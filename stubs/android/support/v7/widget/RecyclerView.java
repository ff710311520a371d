/*
 * Stand-in for the support library's RecyclerView, under the minified names the app uses: a view
 * group that shows every item of its adapter, laid out in a line by its LinearLayoutManager, that
 * lets item touch listeners see each touch first, and that scrolls to a position through its
 * layout manager.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private a<w> adapter;
    private LinearLayoutManager layoutManager;
    private DefaultItemAnimator itemAnimator;
    private final List<w> holders = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;
    private final t state = new t();
    private int extent;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(a<?> newAdapter) {
        if (adapter != null) adapter.owner = null;
        adapter = (a<w>) newAdapter;
        if (adapter != null) adapter.owner = this;
        rebuild();
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        manager.recyclerView = this;
        requestLayout();
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
        itemAnimator = animator;
    }

    /** Adds a listener that sees each touch before the items do. */
    public void a(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** Smooth scroll to an adapter position, as the layout manager does it. */
    public void b(int position) {
        if (layoutManager != null) layoutManager.a(this, state, position);
    }

    /** The adapter position of an item view, -1 when it is not one. */
    public int f(View child) {
        int index = indexOfChild(child);
        return index < 0 ? -1 : holders.get(index).d();
    }

    public View findChildViewUnder(float x, float y) {
        x += getScrollX();
        y += getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
                return child;
        }
        return null;
    }

    private void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.a(); i++) {
            w holder = adapter.b(this, 0);
            holder.position = i;
            adapter.a(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private void bindAll() {
        if (holders.size() != adapter.a()) {
            rebuild();
            return;
        }
        for (int i = 0; i < holders.size(); i++)
            adapter.a(holders.get(i), i);
    }

    /** Scrolls by the given distance, kept within the items' extent. */
    void scrollWithin(int dx, int dy) {
        boolean horizontal = layoutManager == null || layoutManager.horizontal();
        int viewport = horizontal ? getWidth() : getHeight();
        int max = Math.max(0, extent - viewport);
        int along = (horizontal ? getScrollX() + dx : getScrollY() + dy);
        along = Math.max(0, Math.min(max, along));
        scrollTo(horizontal ? along : 0, horizontal ? 0 : along);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            return;
        }
        int[] size = layoutManager.measureItems(this, widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) return;
        extent = layoutManager.layoutItems(this);
        scrollWithin(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // No item took the gesture: the listeners still see the rest of it.
        if (activeListener != null)
            activeListener.onTouchEvent(this, e);
        else if (e.getActionMasked() != MotionEvent.ACTION_DOWN)
            onInterceptTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)
            activeListener = null;
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : touchListeners)
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    /** The adapter: a() counts the items, b() makes a holder, a(holder, position) binds it. */
    public abstract static class a<VH extends w> {
        private RecyclerView owner;

        public abstract int a();

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        /** Rebinds every item. */
        public final void e() {
            if (owner != null) owner.bindAll();
        }
    }

    /** Holds an item view. */
    public abstract static class w {
        public final View itemView;
        private int position = -1;

        public w(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The adapter position of this item. */
        public final int d() {
            return position;
        }
    }

    /** The state handed to the layout manager. */
    public static class t {
    }

    /** Scrolls until its target position is in view. */
    public abstract static class s {
        int target = -1;

        public void d(int position) {
            target = position;
        }

        public abstract PointF c(int targetPosition);

        abstract void a(RecyclerView recyclerView, LinearLayoutManager manager);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
