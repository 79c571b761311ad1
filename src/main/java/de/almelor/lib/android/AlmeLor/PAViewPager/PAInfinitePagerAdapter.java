/*
 * Adapter that a ViewPager sees as having Integer.MAX_VALUE pages. Every call about a page goes to
 * the wrapped adapter with the position taken modulo that adapter's count, and all other calls
 * pass through unchanged. With 3 real pages, position 7 becomes page 1.
 */
package de.almelor.lib.android.AlmeLor.PAViewPager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so that its pages repeat without end: reports a very large count and hands
 * every position to the wrapped adapter modulo its real count.
 */
public class PAInfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter adapter;

    public PAInfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter reports 0 pages, so the pager never asks for an item and the
        // modulo below never divides by zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapped adapter makes the returned object, so destroyItem, setPrimaryItem and
        // isViewFromObject hand it back to that adapter unchanged.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position % getRealCount(), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
