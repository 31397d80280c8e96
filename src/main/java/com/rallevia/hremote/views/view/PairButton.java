/*
 * Image button that, once long-pressed, calls its RepeatListener at once and then every interval
 * milliseconds (1000 by default) for as long as it stays pressed.
 */
package com.rallevia.hremote.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PairButton extends ImageView {

	private RepeatListener listener = null;
	private long interval = 1000;

	private Runnable longPressThread = new Runnable() {
		public void run() {
			if (listener != null)
				listener.onRepeat();
			// Reschedules itself only while pressed; ACTION_UP in onTouchEvent also removes any
			// pending run.
			if (isPressed())
				postDelayed(longPressThread, interval);
		}
	};

	public PairButton(Context context, AttributeSet attr) {
		super(context, attr);
		this.setLongClickable(true);
	}

	public void setRepeatListener(RepeatListener list, long inter) {
		listener = list;
		interval = inter;
	}

	@Override
	public boolean performLongClick() {
		// Consumes the long click and starts the repeat loop.
		this.post(longPressThread);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			this.removeCallbacks(longPressThread);
		return super.onTouchEvent(event);
	}

	public static interface RepeatListener {
		void onRepeat();
	}

}
