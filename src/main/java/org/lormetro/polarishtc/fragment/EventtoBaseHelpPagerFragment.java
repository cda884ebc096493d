package org.lormetro.polarishtc.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over framework fragments: each page has a title and a tab icon, and is built
 * from the given Bundle. A page is added when the pager shows it and removed when the pager lets
 * it go, so getItem builds a fresh fragment each time.
 */
public abstract class EventtoBaseHelpPagerFragment extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final String[] mTitles;
    private final int[] mIcons;
    protected final Bundle bundle;
    private FragmentTransaction mCurTransaction;

    public EventtoBaseHelpPagerFragment(FragmentManager fm, String[] titles, int[] icons, Bundle bundle) {
        mFragmentManager = fm;
        mTitles = titles;
        mIcons = icons;
        this.bundle = bundle;
    }

    public abstract Fragment getItem(int position);

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    public int getIconResId(int position) {
        return mIcons[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = "page:" + position;
        // A page the fragment manager restored after a configuration change is replaced, so the
        // pages are always the ones getItem built.
        Fragment restored = mFragmentManager.findFragmentByTag(tag);
        if (restored != null) {
            mCurTransaction.remove(restored);
        }
        Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment, tag);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
