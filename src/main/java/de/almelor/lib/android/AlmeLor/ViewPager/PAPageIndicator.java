package de.almelor.lib.android.AlmeLor.ViewPager;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Contract for views that show a ViewPager's position. Implementations receive the pager's page
 * change events and forward them to the listener passed to setOnPageChangeListener.
 */
public interface PAPageIndicator extends OnPageChangeListener 
{
    /**
     * Bind the View pager to the page indicator
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the View pager to the page indicator
     * 
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen (e.g., default
     * start page).
     * </p>
     * 
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    void setOnPageChangeListener(OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
