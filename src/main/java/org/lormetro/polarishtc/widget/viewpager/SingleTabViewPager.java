package org.lormetro.polarishtc.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that changes page only through its tabs: it takes no swipes, so the tab indicator's
 * overlay can lock it on one page.
 */
public class SingleTabViewPager extends ViewPager {

    public SingleTabViewPager(Context context) {
        super(context);
    }

    public SingleTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
