/*
 * Lays pages out one below another, each the pager's full size, and moves between them by
 * scrolling the pager itself, so page p sits at scroll y = p × height. mItems records the key and
 * position of each page that exists, and populate limits it to the current page and the offscreen
 * limit around it. A drag starts once vertical motion passes the touch slop, and it follows the
 * finger within the neighbouring pages. On release a page is picked from fling velocity or the
 * nearest offset, and setCurrentItemInternal animates there with a Scroller driven by posted
 * runnables, reporting to OnPageChangeListener.
 */
package com.rallevia.hremote.views.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A pager whose pages lie one below the other, each as large as the pager. A vertical drag moves
 * to the page above or below; pages more than the offscreen limit away from the current one are
 * destroyed.
 */
public class VerticalViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * These values are passed to onPageScrollStateChanged.
	 */
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	private static final int SCROLL_DURATION = 300;
	/**
	 * Delay between animation frames, about 60 frames per second.
	 */
	private static final int FRAME_MS = 16;

	private static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * The pages that exist now, in no set order, with at most one entry per position.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem = 0;
	/**
	 * Pages kept on each side of the current one.
	 */
	private int mOffscreenPageLimit = 1;
	private OnPageChangeListener mOnPageChangeListener;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private float mInitialMotionX, mInitialMotionY, mLastMotionY;
	private boolean mIsBeingDragged = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's pages are destroyed through that adapter before switching, so the new
		// adapter never sees them.
		if (mAdapter != null) {
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
		}
		mAdapter = adapter;
		// Any adapter change jumps back to page 0 without calling onPageSelected.
		mCurItem = 0;
		mScroller.abortAnimation();
		scrollTo(0, 0);
		populate();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, true);
	}

	/** 当前页上下各保留的页数, 至少1 */
	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		// Clamped to the adapter's range: with 5 pages, 7 becomes 4 and -1 becomes 0.
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = (item != mCurItem);
		mCurItem = item;
		// Pages are created before scrolling, so the target page exists when it comes into view.
		populate();
		int destY = item * getHeight();
		// Before layout the height is 0, so the position is set directly; onSizeChanged later
		// scrolls to mCurItem × height.
		if (smoothScroll && getHeight() > 0) {
			smoothScrollTo(destY);
		} else {
			mScroller.abortAnimation();
			scrollTo(0, destY);
		}
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	/** 创建当前页附近的页, 销毁其余的页 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		// With current page 3, limit 1 and 10 pages, pages 2 to 4 are kept and any others
		// destroyed.
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
		// Loops backward, so removing an entry does not skip the next one.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			boolean exists = false;
			for (ItemInfo ii : mItems) {
				// Scans all kept pages for this position.
				exists |= (ii.position == pos);
			}
			if (!exists) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent specs give and makes each child exactly that size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child with no matching key is left unpositioned.
			ItemInfo ii = infoForChild(child);
			if (ii != null) {
				// With height 800, page 2 is laid out from 1600 to 2400 and shown by scrolling to
				// 1600.
				int top = ii.position * height;
				child.layout(0, top, r - l, top + height);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.abortAnimation();
		// Snaps to the current page after a size change, since every page's top depends on the
		// height.
		scrollTo(0, mCurItem * h);
	}

	private void smoothScrollTo(int y) {
		int sy = getScrollY();
		// Drops any pending frame of an earlier animation, so only one runs at a time.
		removeCallbacks(mScrollStep);
		if (y == sy) {
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		// Scrolling from 500 to 800 moves 300 pixels over 300 ms.
		mScroller.startScroll(0, sy, 0, y - sy, SCROLL_DURATION);
		post(mScrollStep);
	}

	/** 滚动动画的一帧, 直到滚动结束 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Each frame also reports the offset through pageScrolled; after the last frame the
			// state goes to idle.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				pageScrolled(mScroller.getCurrY());
				postDelayed(this, FRAME_MS);
			} else if (mScrollState == SCROLL_STATE_SETTLING) {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private void pageScrolled(int scrollY) {
		int height = getHeight();
		if (height > 0 && mOnPageChangeListener != null) {
			// With height 800 and scroll 1000, this gives position 1, offset 200 pixels and
			// fraction 0.25.
			int position = scrollY / height;
			int offsetPixels = scrollY - position * height;
			mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
		}
	}

	/** 竖直方向移动超过触摸阈值且大于水平移动时开始拖动 */
	private boolean checkStartDrag(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - mInitialMotionY);
		// Vertical motion must pass the slop and exceed horizontal motion, so mostly horizontal
		// swipes stay with children or parents.
		if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialMotionX)) {
			mIsBeingDragged = true;
			mLastMotionY = ev.getY();
			setScrollState(SCROLL_STATE_DRAGGING);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = ev.getX();
			mInitialMotionY = mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once a drag starts, returning true takes the gesture from the children.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages, touches are not taken.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event goes into the tracker, so the release velocity covers the whole gesture.
		mVelocityTracker.addMovement(ev);
		int height = getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running animation where it is.
			mScroller.abortAnimation();
			mInitialMotionX = ev.getX();
			mInitialMotionY = mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged || checkStartDrag(ev)) {
				// 一次拖动最多到上一页或下一页, 这两页总是已创建
				int minY = Math.max(0, mCurItem - 1) * height;
				int maxY = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * height;
				// A finger moving up raises scroll y and shows the page below.
				int y = getScrollY() + (int) (mLastMotionY - ev.getY());
				mLastMotionY = ev.getY();
				// On page 0, minY is 0, so dragging down past the top stays at 0.
				scrollTo(0, Math.max(minY, Math.min(maxY, y)));
				pageScrolled(getScrollY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged && height > 0) {
				// Pixels per second; a negative y velocity means the finger moved up.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getYVelocity();
				int page = getScrollY() / height;
				float offset = (float) (getScrollY() - page * height) / height;
				int next;
				// With scroll 1000 and height 800 the page is 1, so a fast upward fling goes to
				// page 2 and a fast downward one to page 1.
				if (Math.abs(velocity) > mMinimumVelocity) {
					// 手指向上甩动时翻到下一页
					next = velocity < 0 ? page + 1 : page;
				} else {
					// A slow release goes to the nearer page: an offset of 0.25 from page 1 rounds
					// to 1, and 0.6 rounds to 2.
					next = Math.round(page + offset);
				}
				setCurrentItemInternal(next, true);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancelled drag returns to the current page.
				setCurrentItemInternal(mCurItem, true);
			}
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		// The tracker is recycled, so the next gesture obtains a fresh one.
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
