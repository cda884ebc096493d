package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for twowayview's TwoWayView (its RecyclerView-based release is not served): a plain
 * RecyclerView, which takes its layout manager from RecyclerView's own app:layoutManager attribute.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
