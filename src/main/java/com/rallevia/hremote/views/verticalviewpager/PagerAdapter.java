/*
 * Abstract source of pages for VerticalViewPager. The pager calls instantiateItem and destroyItem
 * as pages come within or leave its offscreen limit, and matches child views to keys during
 * layout.
 */
package com.rallevia.hremote.views.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager. instantiateItem adds the page to the container and
 * returns a key for it; isViewFromObject tells which child view belongs to a key.
 */
public abstract class PagerAdapter {

	public abstract int getCount();

	/**
	 * Used during layout to place each child at the position of its key.
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/** -1 (unchanged) keeps the page where it is, -2 (none) has it rebuilt */
	public int getItemPosition(Object object) {
		return -1;
	}
}
