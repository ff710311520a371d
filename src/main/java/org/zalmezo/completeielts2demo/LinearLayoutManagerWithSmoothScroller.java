/*
 * Lays out a RecyclerView as a linear list whose smooth scrolling moves the target item to the
 * list's start edge instead of just into view. The one-argument constructor makes it horizontal
 * and not reversed.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {


    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context,HORIZONTAL ,false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller each call. Its direction comes from the layout manager, so orientation
        // and reversal are respected.
        RecyclerView.SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SmoothScroller extends LinearSmoothScroller {

        public SmoothScroller(Context context){
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, which knows the orientation and whether the layout
            // is reversed.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        // snap to start
        @Override
        protected int getHorizontalSnapPreference() {
            // SNAP_TO_START aligns the target item with the start edge of the list.
            return SNAP_TO_START;
        }
    }

}
