package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces the SlidingMenu library (not served): a menu view lies behind the content view.
 * Showing the menu moves the content to the right, so a strip of it stays on screen; a tap on
 * that strip shows the content again. While sliding is disabled the menu does not open.
 */
public class SlidingMenu extends ViewGroup {
	private View mMenu;
	private View mContent;
	private boolean mMenuShowing = false;
	private boolean mSlidingEnabled = true;
	/** Width of the content strip left visible beside the open menu. */
	private final int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		addView(mMenu, 0);
	}

	public void setContent(View content) {
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		addView(mContent);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (mSlidingEnabled)
			setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		if (mMenu != null)
			mMenu.setVisibility(showing ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null)
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY), h);
		if (mContent != null)
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mMenu != null)
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		if (mContent != null) {
			int left = mMenuShowing ? Math.max(width - mBehindOffset, 0) : 0;
			mContent.layout(left, 0, left + width, height);
		}
	}

	/** With the menu open, touches on the content strip are taken here and close the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && mContent != null && ev.getX() >= mContent.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMenuShowing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return true;
	}
}
