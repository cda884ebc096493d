/*
 * Horizontal row of text tabs built from a ViewPager's adapter, each showing the page's title with
 * that page's icon above it. Typeface, text size and icon position are read only when setViewPager
 * builds the tabs, so they must be set before that call. The indicator then listens to the pager
 * and marks the tab of the selected page as selected.
 */
package org.lormetro.polarishtc.widget.viewpager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lormetro.polarishtc.fragment.EventtoBaseHelpPagerFragment;

/**
 * One tab per page of the pager, with the page's icon and title; tapping a tab shows its page,
 * and the tab of the current page is selected.
 */
public class SingleTabIconedPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Where the icon goes beside the title.
     */
    public enum IconPosition {
        TOP
    }

    private IconPosition mIconPosition = IconPosition.TOP;
    private Typeface mTypeface;
    private float mTextSize = 12;

    public SingleTabIconedPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIconPosition(IconPosition iconPosition) {
        mIconPosition = iconPosition;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * The titles' size, in sp.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        // The adapter must be an EventtoBaseHelpPagerFragment, which supplies getIconResId; any
        // other adapter makes this cast fail.
        EventtoBaseHelpPagerFragment adapter = (EventtoBaseHelpPagerFragment) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(mTypeface);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (mIconPosition == IconPosition.TOP) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs; for example, three tabs
            // each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Registers for page changes, then runs onPageSelected once by hand so the current page's
        // tab is marked before any change happens.
        viewPager.addOnPageChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The one tab whose index equals the page ends up selected; a position past the last
            // tab clears them all.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
