/*
 * Turns touches on a RecyclerView into item click and long-click callbacks without consuming them.
 * onInterceptTouchEvent records the child under each event, its adapter position and the adapter's
 * item count in fields, then feeds a copy of the event to a GestureDetector. The inner
 * GestureListener reads those fields when it recognises a tap or long press, and skips the first
 * and last positions. Only onItemClick and onItemLongClick are called from this class.
 */
package com.galtatra.ui.cardlist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListenerAdapter listener;
    private final GestureDetector gestureDetector;

    /**
     * Written on every intercepted event and read by GestureListener, so a long press reports
     * whatever the latest event recorded.
     */
    private View childView;
    private int childViewPosition;
    private int itemCount;

    public OnItemTouchListener(Context context, OnItemClickListenerAdapter listener) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector gets a copy, recycled in finally even if detection throws, while the
        // original event is left for RecyclerView.
        MotionEvent newEvent = MotionEvent.obtain(e);
        try {
            childView = rv.findChildViewUnder(newEvent.getX(), newEvent.getY());
            // -1 when no child lies under the touch.
            childViewPosition = childView == null ? -1 : rv.getChildAdapterPosition(childView);
            RecyclerView.Adapter adapter = rv.getAdapter();
            itemCount = adapter == null ? 0 : adapter.getItemCount();
            gestureDetector.onTouchEvent(newEvent);
        } finally {
            newEvent.recycle();
        }
        // Returning false never claims the gesture, so RecyclerView keeps scrolling normally.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (childView != null && !isHeaderView() && !isFooterView()) {
                listener.onItemClick(childView, childViewPosition);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (childView != null && !isHeaderView() && !isFooterView()) {
                listener.onItemLongClick(childView, childViewPosition);
            }
        }

        /**
         * Position 0 counts as a header, matching a list that starts with a padding row.
         */
        private boolean isHeaderView() {
            return childViewPosition == 0;
        }

        /**
         * With no adapter itemCount is 0, so this compares against -1.
         */
        private boolean isFooterView() {
            return childViewPosition == (itemCount - 1);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onHeaderClick(View view);

        void onFooterClick(View view);

        void onInviteClick(View view);
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class OnItemClickListenerAdapter implements OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onHeaderClick(View view) {

        }

        @Override
        public void onFooterClick(View view) {

        }

        @Override
        public void onInviteClick(View view) {

        }

    }

}
