package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the RotateLayout library (no registry serves it here), written from its callers:
 * a ViewGroup that shows its one child turned by the angle given to setAngle, in the degrees of
 * OrientationEventListener (the child is turned counter-clockwise, so that it reads upright on a
 * device turned clockwise by that angle). At 90 and 270 the child's width and height swap. The
 * child's own rotation does the drawing, so touches reach it through the same turn.
 */
public class RotateLayout extends ViewGroup {
    private int angle;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        int normalized = ((angle % 360) + 360) % 360;
        if (normalized != this.angle) {
            this.angle = normalized;
            requestLayout();
            invalidate();
        }
    }

    private boolean isSideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || child.getVisibility() == GONE) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        // Turned sideways, the child gets the height we may take as its width and vice versa.
        if (isSideways()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int width = isSideways() ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int height = isSideways() ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || child.getVisibility() == GONE) {
            return;
        }
        // The child keeps its unturned size, centred on ours, and turns about its centre.
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int x = (right - left - childWidth) / 2;
        int y = (bottom - top - childHeight) / 2;
        child.layout(x, y, x + childWidth, y + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        child.setRotation(-angle);
    }
}
