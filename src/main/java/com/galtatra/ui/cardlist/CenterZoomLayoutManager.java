package com.galtatra.ui.cardlist;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal LinearLayoutManager that scales each row by its distance from the centre of the
 * list: full size at the centre, shrinking linearly to MIN_SCALE at SHRINK_DISTANCE of half the
 * width and beyond. Rows are rescaled after every layout and every horizontal scroll.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    private static final float MIN_SCALE = 0.85f;
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        float midpoint = getWidth() / 2.0f;
        float shrinkDistance = SHRINK_DISTANCE * midpoint;
        if (shrinkDistance <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float distance = Math.min(shrinkDistance, Math.abs(midpoint - childMidpoint));
            float scale = 1.0f - (1.0f - MIN_SCALE) * distance / shrinkDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
