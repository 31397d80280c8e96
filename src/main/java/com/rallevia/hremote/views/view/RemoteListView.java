/*
 * ListView with an elastic edge. When a drag pulls above the top or past the last item, it scrolls
 * the list by half the drag instead of passing the move on. On release, run, posted to itself,
 * eases the offset back to zero in 10 ms steps that grow by 3 pixels each time.
 */
package com.rallevia.hremote.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class RemoteListView extends ListView implements Runnable {

	public RemoteListView(Context context) {
		super(context);
	}

	public RemoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A value of 0 also means "no drag recorded", so a touch at raw Y 0 is not tracked.
	 */
	private float mLastDownY = 0;
	private int mDistance = 0;
	private int mStep = 10;
	private boolean mPositive = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mLastDownY == 0 && mDistance == 0) {
				mLastDownY = ev.getRawY();
				Log.e("MO", mLastDownY + "");
			} else {
				result = super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDistance != 0) {
				mStep = 1;
				mPositive = mDistance >= 0;
				post(this);
			} else {
				mLastDownY = 0;
				mDistance = 0;
				result = super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastDownY != 0) {
				// Positive when the finger moves up; for example, an 80 px pull down at the top
				// gives -80, halved to -40.
				mDistance = (int) (mLastDownY - ev.getRawY());
				Log.e("MO1", mDistance + "");
				if (mDistance < 0
						&& getFirstVisiblePosition() == 0
						&& getChildAt(0) != null
						&& getChildAt(0).getTop() == 0) {
					mDistance = mDistance / 2;
					scrollTo(0, mDistance);
				} else if (mDistance >= 0
						&& getLastVisiblePosition() >= getCount() - 1) {
					mDistance = mDistance / 2;
					scrollTo(0, mDistance);
				} else {
					mDistance = 0;
					result = super.onTouchEvent(ev);
				}
			} else {
				mDistance = 0;
				result = super.onTouchEvent(ev);
			}
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}

	@Override
	public void run() {
		// Steps toward 0: releasing at -40 gives -39, -35, -28, -18, -5, then 11, and crossing 0
		// ends the bounce at 0.
		mDistance = mDistance + (mDistance > 5 ? -mStep : mStep);
		scrollTo(0, mDistance);
		if ((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0)) {
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
		} else {
			mStep += 3;
			postDelayed(this, 10);
		}
	}
}
