package com.alledex.common.viewpager;

import android.support.v4.view.ViewPager;

/**
 * @hide
 *
 *
 * The methods that define the contract methods between
 * a View Pager Indicator and the ViewPager.
 */
interface PageIndicator extends 
		ViewPager.OnPageChangeListener
{
	/**
	 * Bind the indicator to a ViewPager.no current item
	 * 
	 * @param view The ViewPager to bind. 
	 */
	public void setViewPager(
			ViewPager view);
	
    /**
     * Bing the indicator to the viewpager and specifies
     * the current page in the viewpage.
     * 
     * @param view The ViewPager to bind. 
     * @param initialPosition The value of the selected page.
     */
	public void setViewPager(
			ViewPager view,
			int initialPosition);
	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This convenience method allows the control the ViewPager 
	 * and the indicator with just one call.
	 * </p>
	 * 
	 * @param item The item we switch to page.
	 */
	public void setCurrentItem(
			int item);

	/**
	 * Set a page change listener which will receive forwarded 
	 * events.
	 * 
	 * @param listener Page change listener
	 */
	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed. 
	 */
	public void notifyDataSetChanged();
}
