/*
 * Detects single taps on RecyclerView rows by feeding each intercepted touch event to a
 * GestureDetector. When a tap completes over a child, it reports that child and its adapter
 * position. The tap is then consumed, and every other event passes on to the list.
 */
package com.mivanix.tickets.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports single taps on the rows of a RecyclerView. */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true from onSingleTapUp makes detector.onTouchEvent true on the finger-up of a
        // tap. The other events give false, so scrolls are not taken as clicks.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && detector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // A child that is being removed or is not yet bound has NO_POSITION. Its tap is still
            // consumed, but it is not reported.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
