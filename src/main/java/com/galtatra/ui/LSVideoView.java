package com.galtatra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView for layouts that fills the bounds its parent gives it, so the intro video covers the
 * whole screen instead of keeping its own aspect ratio.
 */
public class LSVideoView extends VideoView {

    public LSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
