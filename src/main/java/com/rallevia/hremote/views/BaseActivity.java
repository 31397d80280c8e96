/*
 * Hosts a SlidingActivityHelper whose sliding menu gets menu_frame as its menu and content_frame
 * as its content, and then becomes the activity's content view. Subclasses pass a title resource
 * to the constructor and call toggle or showContent to move between menu and content. getmHelper
 * returns null until onCreate has run.
 */
package com.rallevia.hremote.views;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rallevia.hremote.R;
import com.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Base of the main screen: the menu (R.id.menu_frame) lies behind the content
 * (R.id.content_frame), and toggle() slides the content aside to show it.
 */
public class BaseActivity extends SherlockFragmentActivity {
	private int mTitleRes;
	private SlidingActivityHelper mHelper;

	/**
	 * Android creates activities through a no-argument constructor, so each subclass must supply
	 * one that calls this with its title.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mHelper = new SlidingActivityHelper(this);
		mHelper.mSlidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
		mHelper.mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.content_frame, null));
		// The sliding menu, not a layout resource, is the root view, so subclasses fill their
		// screens through content_frame.
		setContentView(mHelper.mSlidingMenu);
	}

	public SlidingActivityHelper getmHelper() {
		return mHelper;
	}

	/**
	 * Opens the menu, or closes it when it is open.
	 */
	public void toggle() {
		mHelper.mSlidingMenu.toggle();
	}

	public void showContent() {
		mHelper.mSlidingMenu.showContent();
	}
}
