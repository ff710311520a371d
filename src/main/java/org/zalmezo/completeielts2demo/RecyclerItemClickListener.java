/*
 * Reports item clicks from a RecyclerView by watching touches before the view handles them. A
 * GestureDetector decides whether a tap or a long press happened over a child, and both cases call
 * the same callback with that child and its adapter position.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
     
    private OnItemClickListener listener;
    private GestureDetector gestureDetector; 
    public static interface OnItemClickListener {
    	public void onItemClick(View view, int position);
    }
     
    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, which is what fires the click in onInterceptTouchEvent.
                return true;
            }
     
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && listener != null){
                    // The position can be RecyclerView.NO_POSITION when the child has no current
                    // adapter position.
                    listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionevent) {
		View childView = rv.findChildViewUnder(motionevent.getX(), motionevent.getY());
		
		if(childView != null && listener != null && gestureDetector.onTouchEvent(motionevent)){
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
		}
		// Returning false keeps scrolling working and means the onTouchEvent below is never
		// called.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent motionevent) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowintercepttoucheven) {
	}

}
