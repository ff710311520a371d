package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ap;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {


    /**
     * Defaults to a horizontal, non-reversed list.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context,HORIZONTAL ,false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int HORIZONTAL, boolean b) {
        super(context,HORIZONTAL,b);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.t state, int position) {
        RecyclerView.s smoothScroller = new SmoothScroller(recyclerView.getContext());
        smoothScroller.d(position);
        a(smoothScroller);
    }

    /**
     * Scroller whose target direction comes from the layout manager.
     */
    private class SmoothScroller extends ap{

        public SmoothScroller(Context context){
            super(context);
        }

        @Override
        public PointF c(int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this.d(targetPosition);
        }

        // snap to start
        @Override
        protected int c() {
            // Returning -1 aligns the target item with the start edge of the list.
            return -1;
        }
    }

}
