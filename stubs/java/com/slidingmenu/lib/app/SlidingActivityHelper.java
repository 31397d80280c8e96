package com.slidingmenu.lib.app;

import android.app.Activity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Replaces the SlidingMenu library's activity helper (not served): it holds the activity's
 * sliding menu, which the activity sets as its content view.
 */
public class SlidingActivityHelper {
	public SlidingMenu mSlidingMenu;

	public SlidingActivityHelper(Activity activity) {
		mSlidingMenu = new SlidingMenu(activity);
	}
}
